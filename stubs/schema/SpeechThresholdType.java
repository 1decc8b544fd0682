/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * Kind of speech threshold.
 */
package schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SpeechThresholdType")
@XmlEnum
public enum SpeechThresholdType {
    @XmlEnumValue("SRT")
    SRT;
}
