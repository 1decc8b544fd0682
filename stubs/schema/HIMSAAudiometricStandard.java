/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * The XML root: tone threshold and speech reception threshold audiograms.
 */
package schema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "HIMSAAudiometricStandard")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"version", "convertedFromDataStandard", "toneThresholdAudiogram", "speechReceptionThresholdAudiogram"})
public class HIMSAAudiometricStandard {

    @XmlElement(name = "Version")
    private BigInteger version;
    @XmlElement(name = "ConvertedFromDataStandard")
    private BigInteger convertedFromDataStandard;
    @XmlElement(name = "ToneThresholdAudiogram")
    private List<ToneThresholdAudiogram> toneThresholdAudiogram = new ArrayList<>();
    @XmlElement(name = "SpeechReceptionThresholdAudiogram")
    private List<SpeechReceptionThresholdAudiogram> speechReceptionThresholdAudiogram = new ArrayList<>();

    // In this stub version and convertedFromDataStandard have setters but no getters, unlike
    // classes generated by xjc, which give each field a getter; JAXB still writes both fields to
    // XML through field access.
    public void setVersion(BigInteger value) {
        version = value;
    }

    public void setConvertedFromDataStandard(BigInteger value) {
        convertedFromDataStandard = value;
    }

    /** The live list of tone audiograms, never null. */
    public List<ToneThresholdAudiogram> getToneThresholdAudiogram() {
        return toneThresholdAudiogram;
    }

    /** The live list of speech audiograms, never null. */
    public List<SpeechReceptionThresholdAudiogram> getSpeechReceptionThresholdAudiogram() {
        return speechReceptionThresholdAudiogram;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"audMeasurementConditions", "tonePoints"})
    public static class ToneThresholdAudiogram {

        @XmlElement(name = "AudMeasurementConditions")
        private AudioMetricMeasurementConditionsType audMeasurementConditions;
        @XmlElement(name = "TonePoints")
        private List<TonePointsType> tonePoints = new ArrayList<>();

        public AudioMetricMeasurementConditionsType getAudMeasurementConditions() {
            return audMeasurementConditions;
        }

        public void setAudMeasurementConditions(AudioMetricMeasurementConditionsType value) {
            audMeasurementConditions = value;
        }

        /** The live list of points, never null. */
        public List<TonePointsType> getTonePoints() {
            return tonePoints;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"audMeasurementConditions", "speechReceptionPoints"})
    public static class SpeechReceptionThresholdAudiogram {

        @XmlElement(name = "AudMeasurementConditions")
        private AudioMetricMeasurementConditionsType audMeasurementConditions;
        @XmlElement(name = "SpeechReceptionPoints")
        private List<SpeechScorePointType> speechReceptionPoints = new ArrayList<>();

        public AudioMetricMeasurementConditionsType getAudMeasurementConditions() {
            return audMeasurementConditions;
        }

        public void setAudMeasurementConditions(AudioMetricMeasurementConditionsType value) {
            audMeasurementConditions = value;
        }

        /** The live list of points, never null. */
        public List<SpeechScorePointType> getSpeechReceptionPoints() {
            return speechReceptionPoints;
        }
    }
}
