/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * Status of a tone threshold point.
 */
package schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PointStatusType")
@XmlEnum
public enum PointStatusType {
    @XmlEnumValue("Normal")
    NORMAL,
    @XmlEnumValue("NoResponse")
    NO_RESPONSE;
}
