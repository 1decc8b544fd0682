/*
 * Round-trips a patient's test data through the two forms a host action carries.
 * AudiometryConverter maps a Patient2 to HIMSAAudiometricStandard, AudiogramUtil marshals that to
 * XML and back, and fromStandard rebuilds a Patient2. HearingTestData.serialize and deserialize
 * carry what the standard leaves out: high-frequency and automatic series, remarks, images and
 * tympanometry. describe flattens a series into one string, so two series compare with a single
 * assertEquals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import schema.HIMSAAudiometricStandard;
import schema.SpeechScorePointType;

/**
 * The data a NOAH action carries: the audiogram standard's XML (public) and the program's own
 * sections (private).
 */
class NoahDataTest {

    /**
     * Writes ear/session, then low:high:level:ready for each result. A series with ear 1 and
     * session 1 holding one point {1000, 10} at level 1, ready, gives "1/1 1000:10:1:true".
     */
    static String describe(ThresholdSeries series) {
        StringBuilder text = new StringBuilder(series.ear + "/" + series.session);
        for (Object o : series.results) {
            // Results are held untyped, so each one is cast to Measurement.
            Measurement m = (Measurement) o;
            text.append(' ').append(m.low).append(':').append(m.high).append(':').append(m.level).append(':').append(m.ready);
        }
        return text.toString();
    }

    @Test
    void audiogramStandardCarriesEverySeriesBothWaysThroughItsXml() throws Exception {
        Patient2 patient = new Patient2();
        // Each of the six air slots gets points at 1000 and 4000 with distinct values; slot 2, for
        // example, has 20 and 25. The 4000 point of slot 1 is not ready, so the ready flag is
        // tested too.
        for (int i = 0; i < 6; i++) {
            patient.audiometryTests[i].addResult(new Measurement(new int[]{1000, 10 * i}, 1, true));
            patient.audiometryTests[i].addResult(new Measurement(new int[]{4000, 10 * i + 5}, 1, i != 1));
        }
        // speech points as the speech chart keeps them: {level, score}
        patient.speechTests[0].addResult(new Measurement(new int[]{40, 80}, 1, true));
        patient.speechTests[1].addResult(new Measurement(new int[]{55, 95}, 1, true));

        // Before the XML pass, the first speech point is checked in the standard: 40 must land in
        // StimulusLevel and 80 in ScorePercent, which fixes the {level, score} order.
        HIMSAAudiometricStandard standard = AudiometryConverter.toStandard(patient);
        SpeechScorePointType speech = standard.getSpeechReceptionThresholdAudiogram().get(0).getSpeechReceptionPoints().get(0);
        assertEquals(40, speech.getStimulusLevel().intValue());
        assertEquals(80, speech.getScorePercent().intValue());

        String xml = AudiogramUtil.marshalStandard(standard);
        // The XML is read back from its UTF-8 bytes, the same path a file would take.
        Patient2 back = AudiometryConverter.fromStandard(
                AudiogramUtil.unmarshalStandard(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        for (int i = 0; i < 6; i++) {
            assertEquals(describe(patient.audiometryTests[i]), describe(back.audiometryTests[i]), "air slot " + i);
        }
        for (int i = 0; i < 2; i++) {
            assertEquals(describe(patient.speechTests[i]), describe(back.speechTests[i]), "speech slot " + i);
        }
    }

    @Test
    void privateDataBringsBackWhatTheStandardLeavesOut() {
        Patient2 patient = new Patient2();
        // A level of 2 and a point that is not ready check that both flags survive the private
        // data.
        patient.highFrequencyTests[0].addResult(new Measurement(new int[]{10000, 40}, 2, true));
        patient.highFrequencyTests[1].addResult(new Measurement(new int[]{12500, 55}, 1, false));
        patient.autoTests[1].addResult(new Measurement(new int[]{2000, 30}, 1, true));
        patient.remarks = "Follow-up in six months";
        patient.audiogramImage = new byte[]{1, 2, 3};
        patient.tympanogramImage = new byte[]{4, 5};
        // tympanometry: left ear measured, right ear typed X (no seal) without values
        patient.leftPressure = "-20";
        patient.leftVolume = "1.1";
        patient.leftCompliance = "0.8";
        patient.leftType = "A";
        patient.rightType = "X (no seal)";

        Patient2 back = new Patient2();
        // serialize returns bytes; they are turned into a String with the default charset before
        // deserialize fills the empty patient.
        HearingTestData.deserialize(new String(HearingTestData.serialize(patient)), back);

        for (int i = 0; i < 2; i++) {
            assertEquals(describe(patient.highFrequencyTests[i]), describe(back.highFrequencyTests[i]), "high frequency " + i);
            assertEquals(describe(patient.autoTests[i]), describe(back.autoTests[i]), "auto " + i);
        }
        assertEquals(patient.remarks, back.remarks);
        assertArrayEquals(patient.audiogramImage, back.audiogramImage);
        assertArrayEquals(patient.tympanogramImage, back.tympanogramImage);
        // The right ear's pressure, volume and compliance were never set, yet they come back as
        // empty strings, while its type comes back as typed.
        assertArrayEquals(new String[]{"-20", "1.1", "0.8", "A", "", "", "", "X (no seal)"}, new String[]{back.leftPressure,
                back.leftVolume, back.leftCompliance, back.leftType, back.rightPressure, back.rightVolume, back.rightCompliance, back.rightType});
    }

    @Test
    void tympanometryOfOneEarAloneComesBack() {
        Patient2 left = new Patient2();
        left.leftPressure = "-20";
        left.leftVolume = "1.1";
        left.leftCompliance = "0.8";
        left.leftType = "A";
        Patient2 back = new Patient2();
        HearingTestData.deserialize(new String(HearingTestData.serialize(left)), back);
        assertArrayEquals(new String[]{"-20", "1.1", "0.8", "A", ""}, new String[]{back.leftPressure, back.leftVolume, back.leftCompliance,
                back.leftType, back.rightType});

        Patient2 right = new Patient2();
        right.rightPressure = "-50";
        right.rightVolume = "0.9";
        right.rightCompliance = "1.2";
        right.rightType = "C";
        back = new Patient2();
        HearingTestData.deserialize(new String(HearingTestData.serialize(right)), back);
        assertArrayEquals(new String[]{"", "-50", "0.9", "1.2", "C"}, new String[]{back.leftType, back.rightPressure,
                back.rightVolume, back.rightCompliance, back.rightType});
    }
}
