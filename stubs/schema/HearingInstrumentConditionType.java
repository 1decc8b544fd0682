/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * Whether a hearing instrument was worn.
 */
package schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HearingInstrumentConditionType")
@XmlEnum
public enum HearingInstrumentConditionType {
    @XmlEnumValue("UnAided")
    UN_AIDED;
}
