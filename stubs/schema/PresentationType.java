/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * How a signal is presented.
 */
package schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PresentationType")
@XmlEnum
public enum PresentationType {
    @XmlEnumValue("Continuous")
    CONTINUOUS;
}
