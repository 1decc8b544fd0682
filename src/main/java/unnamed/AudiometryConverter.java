/*
 * Converts hearing-test results between Patient2 and the HIMSA audiometric schema, in both
 * directions. fromStandard reads each tone and speech audiogram and classifies its stimulus output
 * with conductionType as air (1), free field (2) or bone (3). It then picks one of six slots and
 * fills a ThresholdSeries of Measurements. toStandard walks the six slots back and rebuilds
 * measurement conditions from each series' session through buildConditions and signalOutputFor.
 * Both directions share the slot layout: 0/1 air, 2/3 bone, 4/5 free field, with odd slots treated
 * as masked by isMaskedCondition.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import schema.AudioMetricMeasurementConditionsType;
import schema.DBweightingType;
import schema.HIMSAAudiometricStandard;
import schema.HIMSAAudiometricStandard.SpeechReceptionThresholdAudiogram;
import schema.HIMSAAudiometricStandard.ToneThresholdAudiogram;
import schema.HearingInstrumentConditionType;
import schema.PointStatusType;
import schema.PresentationType;
import schema.SignalOutputType;
import schema.SignalType;
import schema.SpeechScorePointType;
import schema.SpeechThresholdType;
import schema.TonePointsType;

/**
 * The static methods do all the conversion work. An instance only carries the constructor's code
 * and the three-entry parts array, and no conversion method reads either field.
 */
public final class AudiometryConverter {

    public int code;
    public int[] parts;

    /**
     * Creates a Patient2 instance from a deserialized HIMSAAudiometricStandard.
     */
    public static Patient2 fromStandard(HIMSAAudiometricStandard standard) {

        // A null input gives back an empty Patient2 rather than null.
        Patient2 patient = new Patient2();

        if (standard == null) {
            return patient;
        }

        // tone thresholds
        List<ToneThresholdAudiogram> toneAudiograms;
        // Null and empty lists are both skipped. Each audiogram's measurement conditions are
        // dereferenced below, so every audiogram must carry them.
        if ((toneAudiograms = standard.getToneThresholdAudiogram()) != null && !toneAudiograms.isEmpty()) {

            for (ToneThresholdAudiogram audiogram : toneAudiograms) {

                AudioMetricMeasurementConditionsType measurementConditions = audiogram.getAudMeasurementConditions();
                boolean isRight = isRightEar(measurementConditions);
                boolean masked = isRightEar(measurementConditions);

                // Bone (3) goes to slot 2 or 3, free field (2) to 4 or 5, and air or anything else
                // to 0 or 1, taking the odd slot when masked. A later audiogram that lands in the
                // same slot replaces the series stored by an earlier one.
                int arrIndex;
                switch (conductionType(measurementConditions.getStimulusSignalOutput())) {
                    case 3:
                        arrIndex = (!masked ? 2 : 3);
                        break;
                    case 2:
                        arrIndex = (!masked ? 4 : 5);
                        break;
                    default:
                        arrIndex = (!masked ? 0 : 1);
                        break;
                }

                // The conduction code is kept as the series session so toStandard can regenerate a
                // signal output. For example, INSERT_PHONE_RIGHT yields session 1 and is later
                // exported as AIR_CONDUCTOR_RIGHT.
                int sesh = conductionType(measurementConditions.getStimulusSignalOutput());

                final List<TonePointsType> tonePoints;
                if ((tonePoints = audiogram.getTonePoints()) != null && !tonePoints.isEmpty()) {

                    // Ears are coded 1 for left and 2 for right, the same coding
                    // HearingTestData.parseBands uses.
                    ThresholdSeries ab = new ThresholdSeries(isRight ? 2 : 1, sesh);

                    for (TonePointsType point : tonePoints) {
                        // intValue truncates fractional levels, so a stimulus level of 42.5 is
                        // stored as 42. The fixed level code 1 maps back to NORMAL on export.
                        int low = point.getStimulusFrequency().intValue();
                        int high = point.getStimulusLevel().intValue();
                        // Any status other than NO_RESPONSE, including null, counts as a response.
                        boolean answer = point.getTonePointStatus() != PointStatusType.NO_RESPONSE;
                        ab.addResult(new Measurement(new int[]{low, high}, 1, answer));

                    }

                    // Relies on Patient2 having allocated audiometryTests with at least six slots.
                    // An audiogram without points leaves its slot unchanged.
                    patient.audiometryTests[arrIndex] = ab;

                }

            }

        }

        // speech reception thresholds
        List<SpeechReceptionThresholdAudiogram> speechAudiograms;
        // Speech audiograms use the same slot and session rules as tone audiograms but fill
        // speechTests instead.
        if ((speechAudiograms = standard.getSpeechReceptionThresholdAudiogram()) != null && !speechAudiograms.isEmpty()) {

            for (SpeechReceptionThresholdAudiogram audiogram : speechAudiograms) {

                AudioMetricMeasurementConditionsType measurementConditions = audiogram.getAudMeasurementConditions();
                boolean isRight = isRightEar(measurementConditions);
                boolean masked = isRightEar(measurementConditions);

                int arrIndex;
                switch (conductionType(measurementConditions.getStimulusSignalOutput())) {
                    case 3:
                        arrIndex = (!masked ? 2 : 3);
                        break;
                    case 2:
                        arrIndex = (!masked ? 4 : 5);
                        break;
                    default:
                        arrIndex = (!masked ? 0 : 1);
                        break;
                }

                int sesh = conductionType(measurementConditions.getStimulusSignalOutput());

                List<SpeechScorePointType> speechPoints;
                if ((speechPoints = audiogram.getSpeechReceptionPoints()) != null && !speechPoints.isEmpty()) {

                    ThresholdSeries ab = new ThresholdSeries(isRight ? 2 : 1, sesh);
                    for (SpeechScorePointType point : speechPoints) {
                        int low = point.getStimulusLevel().intValue();
                        int high = point.getScorePercent().intValue();
                        // Speech points carry no status in this mapping, so each one is recorded
                        // as answered.
                        boolean answer = true;
                        // Stored as the speech chart draws them, {level, score}: low holds the
                        // stimulus level and high the score percent, matching addSpeechPoints.
                        ab.addResult(new Measurement(new int[]{low, high}, 1, answer));
                    }

                    // The same six-slot requirement applies as for audiometryTests. A later
                    // audiogram for the same slot overwrites the earlier series.
                    patient.speechTests[arrIndex] = ab;

                }

            }

        }

        return patient;

    }

    /**
     * Returns true unless the stimulus signal output is a left-ear one.
     */
    private static boolean isRightEar(AudioMetricMeasurementConditionsType conditions) {
        // Anything not listed counts as right, including right and binaural outputs and a null
        // output, because each check is a plain != comparison.
        return conditions.getStimulusSignalOutput() != SignalOutputType.AIR_CONDUCTOR_LEFT
                && conditions.getStimulusSignalOutput() != SignalOutputType.BONE_CONDUCTOR_LEFT
                && conditions.getStimulusSignalOutput() != SignalOutputType.FREE_FIELD_LEFT
                && conditions.getStimulusSignalOutput() != SignalOutputType.INSERT_PHONE_LEFT;
    }

    /**
     * Creates a HIMSAAudiometricStandard from a patient object containing test
     * data. Returned can be null if there's no data to save.
     */
    public static HIMSAAudiometricStandard toStandard(Patient2 patient) {

        // Null comes back only when both arrays are null. If either array exists, a standard is
        // built even when every series is empty.
        if (patient.audiometryTests == null && patient.speechTests == null) {
            return null;
        }

        HIMSAAudiometricStandard standard = new HIMSAAudiometricStandard();
        // Fixed version markers written into every export.
        standard.setVersion(BigInteger.valueOf(500));
        standard.setConvertedFromDataStandard(BigInteger.valueOf(200));

        // Save tone thresholds
        if (patient.audiometryTests != null) {

            // Each of the six slots must hold a series, possibly with no results, because results
            // is read without a null check. Empty series produce no audiogram.
            for (int i = 0; i < 6; i++) {

                ThresholdSeries ab;
                if (!(ab = patient.audiometryTests[i]).results.isEmpty()) {
                    ToneThresholdAudiogram audiogram = new ToneThresholdAudiogram();
                    // The audiogram is added to the standard's live list first and filled
                    // afterwards, so list order follows slot order 0 to 5.
                    standard.getToneThresholdAudiogram().add(audiogram);

                    boolean masked = isMaskedCondition(i);
                    // session carries the conduction code set on import, which buildConditions
                    // turns back into a signal output.
                    audiogram.setAudMeasurementConditions(buildConditions(ab.session, masked));

                    addTonePoints(patient, i, audiogram.getTonePoints());

                }

            }

        }

        // Save speech reception thresholds (uses same measurement conditions as corresp. tone thresholds)
        if (patient.speechTests != null) {

            // Speech slots follow the same layout. Their audiograms are appended after all tone
            // audiograms.
            for (int i = 0; i < 6; i++) {

                ThresholdSeries ms;
                if (!(ms = patient.speechTests[i]).results.isEmpty()) {
                    SpeechReceptionThresholdAudiogram audiogram = new SpeechReceptionThresholdAudiogram();
                    standard.getSpeechReceptionThresholdAudiogram().add(audiogram);

                    boolean masked = isMaskedCondition(i);
                    audiogram.setAudMeasurementConditions(buildConditions(ms.session, masked));

                    addSpeechPoints(patient, i, audiogram.getSpeechReceptionPoints());

                }

            }

        }

        return standard;

    }

    /**
     * Builds the AudioMetricMeasurementConditionsType for the given test type
     * (measurementId) and ear (isRightEar).
     */
    private static AudioMetricMeasurementConditionsType buildConditions(int measurementId, boolean isRightEar) {

        // Masking is routed to the other ear of the same transducer kind. For example,
        // measurementId 3 with isRightEar true gives stimulus BONE_CONDUCTOR_RIGHT and masking
        // BONE_CONDUCTOR_LEFT.
        AudioMetricMeasurementConditionsType conditions = new AudioMetricMeasurementConditionsType();

        // default values
        conditions.setStimulusSignalType(SignalType.PURE_TONE);
        conditions.setMaskingSignalType(SignalType.WHITE_NOISE);
        conditions.setStimulusSignalOutput(signalOutputFor(measurementId, isRightEar));
        conditions.setMaskingSignalOutput(signalOutputFor(measurementId, !isRightEar));
        conditions.setStimulusdBWeighting(DBweightingType.HL);
        conditions.setMaskingdBWeighting(DBweightingType.HL);
        conditions.setStimulusPresentationType(PresentationType.CONTINUOUS);
        conditions.setMaskingPresentationType(PresentationType.CONTINUOUS);
        conditions.setStimulusTransducerType(null);
        conditions.setMaskingTransducerType(null);
        conditions.setTransducerDescription(null);
        conditions.setStimulusTransducerCalibrationStandard(null);
        conditions.setMaskingTransducerCalibrationStandard(null);
        conditions.setHearingInstrument1Condition(HearingInstrumentConditionType.UN_AIDED);
        conditions.setHearingInstrument2Condition(null);
        conditions.setHearingInstrumentDescription(null);
        conditions.setStimulusAuxiliary(null);
        conditions.setMaskingAuxiliary(null);
        conditions.setWordListName(null);
        conditions.setAuxiliaryParameterDescription(null);

        // SRT is set for tone and speech audiograms alike. The empty word list name set here
        // replaces the null assigned above.
        conditions.setSpeechThresholdType(SpeechThresholdType.SRT);
        conditions.setWordListName("");

        return conditions;

    }

    /**
     * Adds tone points data for the given row to the given list.
     */
    private static void addTonePoints(Patient2 patient, int row, List<TonePointsType> points) {

        // Measurement low becomes the frequency and high the level, mirroring fromStandard.
        for (Measurement measurement : patient.audiometryTests[row].results) {
            TonePointsType point = new TonePointsType();
            point.setStimulusFrequency(BigInteger.valueOf(measurement.low));
            point.setStimulusLevel(BigDecimal.valueOf(measurement.high));

            // Levels 1 and 2 mark the point NORMAL, and other levels leave the status unset. A
            // point that is not ready becomes NO_RESPONSE whatever its level, so level 2 with
            // ready false exports as NO_RESPONSE.
            switch (measurement.level) {
                case 1:
                case 2:
                    point.setTonePointStatus(PointStatusType.NORMAL);
                    break;
            }
            if (!measurement.ready) {
                point.setTonePointStatus(PointStatusType.NO_RESPONSE);
            }

            points.add(point);

        }

    }

    /**
     * Adds speech points data to the given list.
     */
    private static void addSpeechPoints(Patient2 patient, int row, List<SpeechScorePointType> points) {

        // Writes low as the stimulus level and high as the score percent, the inverse of the
        // speech import, with no status set.
        for (Measurement measurement : patient.speechTests[row].results) {
            SpeechScorePointType point = new SpeechScorePointType();
            point.setStimulusLevel(BigDecimal.valueOf(measurement.low));
            point.setScorePercent(BigDecimal.valueOf(measurement.high));

            points.add(point);

        }

    }

    /**
     * Returns the appropriate signal output type for given measurement id and
     * given ear.
     */
    private static SignalOutputType signalOutputFor(int measurementId, boolean isRightEar) {

        // Codes 2 and 3 match conductionType's free field and bone codes. Every other code,
        // including 1, falls back to air conduction, so insert-phone outputs are never produced
        // here.
        switch (measurementId) {
            case 2:
                return isRightEar ? SignalOutputType.FREE_FIELD_RIGHT : SignalOutputType.FREE_FIELD_LEFT;
            case 3:
                return isRightEar ? SignalOutputType.BONE_CONDUCTOR_RIGHT : SignalOutputType.BONE_CONDUCTOR_LEFT;
            default:
                return isRightEar ? SignalOutputType.AIR_CONDUCTOR_RIGHT : SignalOutputType.AIR_CONDUCTOR_LEFT;
        }

    }

    /**
     * Returns the conduction type of the given stimulus signal output:
     * 1 for air (and anything unrecognised), 2 for free field, 3 for bone.
     */
    private static int conductionType(SignalOutputType stimulusSignalOutput) {

        // Binaural outputs map to the same code as their one-sided forms, and a null output
        // reaches the final fallback.
        if (stimulusSignalOutput == SignalOutputType.AIR_CONDUCTOR_RIGHT
                || stimulusSignalOutput == SignalOutputType.AIR_CONDUCTOR_LEFT
                || stimulusSignalOutput == SignalOutputType.INSERT_PHONE_LEFT
                || stimulusSignalOutput == SignalOutputType.INSERT_PHONE_RIGHT
                || stimulusSignalOutput == SignalOutputType.INSERT_PHONE_BINAURAL
                || stimulusSignalOutput == SignalOutputType.AIR_CONDUCTOR_BINAURAL) {
            return 1;
        } else if (stimulusSignalOutput == SignalOutputType.BONE_CONDUCTOR_RIGHT
                || stimulusSignalOutput == SignalOutputType.BONE_CONDUCTOR_LEFT
                || stimulusSignalOutput == SignalOutputType.BONE_CONDUCTOR_BINAURAL) {
            return 3;
        } else if (stimulusSignalOutput == SignalOutputType.FREE_FIELD_LEFT
                || stimulusSignalOutput == SignalOutputType.FREE_FIELD_RIGHT
                || stimulusSignalOutput == SignalOutputType.FREE_FIELD_BINAURAL) {
            return 2;
        }

        return 1;

    }

    /**
     * Returns true for the odd array indices 1, 3 and 5.
     */
    private static boolean isMaskedCondition(int arrayCode) {

        // The odd slots are the masked halves of the air, bone and free-field pairs that
        // fromStandard fills.
        switch (arrayCode) {
            case 1:
            case 3:
            case 5:
                return true;
            default:
                return false;
        }

    }

    /**
     * Stores the last three arguments in parts in argument order. For example, (1, 20, 25, 0)
     * gives code 1 and parts {20, 25, 0}.
     */
    public AudiometryConverter(int conductionCode, int leftThreshold, int rightThreshold, int floatyFloat) {
        parts = new int[3];
        this.code = conductionCode;
        this.parts[0] = leftThreshold;
        this.parts[1] = rightThreshold;
        this.parts[2] = floatyFloat;

    }

}
