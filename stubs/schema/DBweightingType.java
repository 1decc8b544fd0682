/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * dB scale of a level.
 */
package schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DBweightingType")
@XmlEnum
public enum DBweightingType {
    @XmlEnumValue("HL")
    HL;
}
