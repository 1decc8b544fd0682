/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * The conditions an audiogram was measured under. The transducer, calibration-standard and
 * auxiliary values are only ever set to null by the callers, so they are plain text here.
 */
package schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioMetricMeasurementConditionsType", propOrder = {
        "stimulusSignalType", "stimulusSignalOutput", "stimulusdBWeighting", "stimulusPresentationType",
        "stimulusTransducerType", "stimulusTransducerCalibrationStandard", "stimulusAuxiliary", "maskingSignalType",
        "maskingSignalOutput", "maskingdBWeighting", "maskingPresentationType", "maskingTransducerType",
        "maskingTransducerCalibrationStandard", "maskingAuxiliary", "transducerDescription",
        "hearingInstrument1Condition", "hearingInstrument2Condition", "hearingInstrumentDescription",
        "speechThresholdType", "wordListName", "auxiliaryParameterDescription"})
public class AudioMetricMeasurementConditionsType {

    @XmlElement(name = "StimulusSignalType")
    private SignalType stimulusSignalType;
    @XmlElement(name = "StimulusSignalOutput")
    private SignalOutputType stimulusSignalOutput;
    @XmlElement(name = "StimulusdBWeighting")
    private DBweightingType stimulusdBWeighting;
    @XmlElement(name = "StimulusPresentationType")
    private PresentationType stimulusPresentationType;
    @XmlElement(name = "StimulusTransducerType")
    private String stimulusTransducerType;
    @XmlElement(name = "StimulusTransducerCalibrationStandard")
    private String stimulusTransducerCalibrationStandard;
    @XmlElement(name = "StimulusAuxiliary")
    private String stimulusAuxiliary;
    @XmlElement(name = "MaskingSignalType")
    private SignalType maskingSignalType;
    @XmlElement(name = "MaskingSignalOutput")
    private SignalOutputType maskingSignalOutput;
    @XmlElement(name = "MaskingdBWeighting")
    private DBweightingType maskingdBWeighting;
    @XmlElement(name = "MaskingPresentationType")
    private PresentationType maskingPresentationType;
    @XmlElement(name = "MaskingTransducerType")
    private String maskingTransducerType;
    @XmlElement(name = "MaskingTransducerCalibrationStandard")
    private String maskingTransducerCalibrationStandard;
    @XmlElement(name = "MaskingAuxiliary")
    private String maskingAuxiliary;
    @XmlElement(name = "TransducerDescription")
    private String transducerDescription;
    @XmlElement(name = "HearingInstrument1Condition")
    private HearingInstrumentConditionType hearingInstrument1Condition;
    @XmlElement(name = "HearingInstrument2Condition")
    private HearingInstrumentConditionType hearingInstrument2Condition;
    @XmlElement(name = "HearingInstrumentDescription")
    private String hearingInstrumentDescription;
    @XmlElement(name = "SpeechThresholdType")
    private SpeechThresholdType speechThresholdType;
    @XmlElement(name = "WordListName")
    private String wordListName;
    @XmlElement(name = "AuxiliaryParameterDescription")
    private String auxiliaryParameterDescription;

    // In this stub only stimulusSignalOutput has a getter, so the other twenty fields can be set
    // but not read back from Java, though JAXB still marshals all of them through field access;
    // classes generated by xjc give every field a getter.
    public SignalOutputType getStimulusSignalOutput() {
        return stimulusSignalOutput;
    }

    public void setStimulusSignalType(SignalType value) {
        stimulusSignalType = value;
    }

    public void setStimulusSignalOutput(SignalOutputType value) {
        stimulusSignalOutput = value;
    }

    public void setStimulusdBWeighting(DBweightingType value) {
        stimulusdBWeighting = value;
    }

    public void setStimulusPresentationType(PresentationType value) {
        stimulusPresentationType = value;
    }

    public void setStimulusTransducerType(String value) {
        stimulusTransducerType = value;
    }

    public void setStimulusTransducerCalibrationStandard(String value) {
        stimulusTransducerCalibrationStandard = value;
    }

    public void setStimulusAuxiliary(String value) {
        stimulusAuxiliary = value;
    }

    public void setMaskingSignalType(SignalType value) {
        maskingSignalType = value;
    }

    public void setMaskingSignalOutput(SignalOutputType value) {
        maskingSignalOutput = value;
    }

    public void setMaskingdBWeighting(DBweightingType value) {
        maskingdBWeighting = value;
    }

    public void setMaskingPresentationType(PresentationType value) {
        maskingPresentationType = value;
    }

    public void setMaskingTransducerType(String value) {
        maskingTransducerType = value;
    }

    public void setMaskingTransducerCalibrationStandard(String value) {
        maskingTransducerCalibrationStandard = value;
    }

    public void setMaskingAuxiliary(String value) {
        maskingAuxiliary = value;
    }

    public void setTransducerDescription(String value) {
        transducerDescription = value;
    }

    public void setHearingInstrument1Condition(HearingInstrumentConditionType value) {
        hearingInstrument1Condition = value;
    }

    public void setHearingInstrument2Condition(HearingInstrumentConditionType value) {
        hearingInstrument2Condition = value;
    }

    public void setHearingInstrumentDescription(String value) {
        hearingInstrumentDescription = value;
    }

    public void setSpeechThresholdType(SpeechThresholdType value) {
        speechThresholdType = value;
    }

    public void setWordListName(String value) {
        wordListName = value;
    }

    public void setAuxiliaryParameterDescription(String value) {
        auxiliaryParameterDescription = value;
    }
}
