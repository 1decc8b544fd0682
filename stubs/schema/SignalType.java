/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * Kind of stimulus or masking signal.
 */
package schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SignalType")
@XmlEnum
public enum SignalType {
    @XmlEnumValue("PureTone")
    PURE_TONE,
    @XmlEnumValue("WhiteNoise")
    WHITE_NOISE;
}
