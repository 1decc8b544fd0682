/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * One speech point: stimulus level (dB) and score (percent).
 */
package schema;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SpeechScorePointType", propOrder = {"stimulusLevel", "scorePercent"})
public class SpeechScorePointType {

    @XmlElement(name = "StimulusLevel")
    private BigDecimal stimulusLevel;
    @XmlElement(name = "ScorePercent")
    private BigDecimal scorePercent;

    public BigDecimal getStimulusLevel() {
        return stimulusLevel;
    }

    public void setStimulusLevel(BigDecimal value) {
        stimulusLevel = value;
    }

    public BigDecimal getScorePercent() {
        return scorePercent;
    }

    public void setScorePercent(BigDecimal value) {
        scorePercent = value;
    }
}
