/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * One tone threshold point: frequency (Hz), level (dB) and status.
 */
package schema;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TonePointsType", propOrder = {"stimulusFrequency", "stimulusLevel", "tonePointStatus"})
public class TonePointsType {

    @XmlElement(name = "StimulusFrequency")
    private BigInteger stimulusFrequency;
    @XmlElement(name = "StimulusLevel")
    private BigDecimal stimulusLevel;
    @XmlElement(name = "TonePointStatus")
    private PointStatusType tonePointStatus;

    public BigInteger getStimulusFrequency() {
        return stimulusFrequency;
    }

    public void setStimulusFrequency(BigInteger value) {
        stimulusFrequency = value;
    }

    public BigDecimal getStimulusLevel() {
        return stimulusLevel;
    }

    public void setStimulusLevel(BigDecimal value) {
        stimulusLevel = value;
    }

    public PointStatusType getTonePointStatus() {
        return tonePointStatus;
    }

    public void setTonePointStatus(PointStatusType value) {
        tonePointStatus = value;
    }
}
