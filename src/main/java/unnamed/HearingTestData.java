/*
 * Packs a patient's high-frequency and automatic band tests, remarks, two images and tympanometry
 * values into one '|'-delimited text, and unpacks that layout back into a Patient2. serialize
 * writes the sections in a fixed order and deserialize reads them by position, stripping each
 * label, so the two methods must change together. Band series pass through serializeBands and
 * parseBands, and images through Base64. Each section splits its ears at the first ';' into LEFT
 * and RIGHT parts. The instance side is separate: it holds a name, a note and a double array that
 * setValues replaces.
 */
package unnamed;

import java.util.Base64;

public final class HearingTestData {

    public final String name;
    public final String note;
    public double[] values;

    public static byte[] serialize(Patient2 patient) {

        // The layout is
        // HF:LEFT:bands;RIGHT:bands|AUTO:LEFT:bands;RIGHT:bands|COMMENTS:text|OTOSCOPY:LEFT:b64;RIGHT:b64|TYMPANOMETRY:LEFT:p:v:c:t;RIGHT:p:v:c:t|,
        // where the trailing '|' closes the last section for deserialize.
        String result = "" + "HF:";

        // Index 0 is written as LEFT and index 1 as RIGHT. A null ear leaves its part empty, which
        // parseEarBands reads as nothing to restore.
        if (patient.highFrequencyTests != null) {
            result += "LEFT:";
            if (patient.highFrequencyTests[0] != null) {
                result += serializeBands(patient.highFrequencyTests[0]);
            }
            result += ";RIGHT:";
            if (patient.highFrequencyTests[1] != null) {
                result += serializeBands(patient.highFrequencyTests[1]);
            }
        }

        result += "|AUTO:";
        if (patient.autoTests != null) {
            result += "LEFT:";
            if (patient.autoTests[0] != null) {
                result += serializeBands(patient.autoTests[0]);
            }
            result += ";RIGHT:";
            if (patient.autoTests[1] != null) {
                result += serializeBands(patient.autoTests[1]);
            }
        }

        // Save comments
        result += "|COMMENTS:";
        // remarks is appended verbatim, so a null value is written as the text null.
        result += patient.remarks;

        // Save otoscopy
        result += "|OTOSCOPY:";
        result += "LEFT:";
        System.out.println("b4 otoscopeLeft");

        // audiogramImage fills the LEFT slot and tympanogramImage the RIGHT slot of this section,
        // and deserialize restores them the same way.
        if (patient.audiogramImage != null) {
            System.out.println("save left oto");
            result += Base64.getEncoder().encodeToString(patient.audiogramImage);
        }
        result += ";RIGHT:";
        if (patient.tympanogramImage != null) {
            result += Base64.getEncoder().encodeToString(patient.tympanogramImage);
        }

        // Save tympanometry
        result += "|TYMPANOMETRY:";
        // Each ear is written when it has a type; an ear typed X (no seal) may have no values.
        if (!patient.leftType.isEmpty()) {
            result += "LEFT:";
            // Four values are joined by ':' with the type last. deserialize assigns an ear only
            // when it finds at least four fields, and leftType must be non-null for the isEmpty
            // check.
            result += patient.leftPressure;
            result += ":";
            result += patient.leftVolume;
            result += ":";
            result += patient.leftCompliance;
            result += ":";
            result += patient.leftType;
        }
        result += ";RIGHT:";
        if (!patient.rightType.isEmpty()) {
            result += patient.rightPressure;
            result += ":";
            result += patient.rightVolume;
            result += ":";
            result += patient.rightCompliance;
            result += ":";
            result += patient.rightType;
        }

        // End delimiter
        result += "|";

        // getBytes uses the platform default charset, so callers must decode with the same charset
        // before passing the String to deserialize.
        return result.getBytes();

    }

    /**
     * Each measurement becomes low:high:level:ready followed by a comma, so (1000, 20, 1, true)
     * gives 1000:20:1:true,. The trailing comma is harmless because String.split drops trailing
     * empty strings.
     */
    private static String serializeBands(ThresholdSeries bands) {

        StringBuilder sb = new StringBuilder();
        for (Measurement measurement : bands.results) {
            sb.append(measurement.low).append(":");
            sb.append(measurement.high).append(":");
            sb.append(measurement.level).append(":");
            sb.append(measurement.ready).append(",");
        }

        return sb.toString();

    }

    /**
     * Requires all five '|' delimiters: with one missing, indexOf returns -1 and substring throws.
     */
    public static void deserialize(String data, Patient2 patient) {

        // Sections separated by '|': HF, AUTO, COMMENTS, OTOSCOPY, TYMPANOMETRY
        int index = data.indexOf("|");
        // replace strips every occurrence of the label, not only the leading one.
        String bone = data.substring(0, index).replace("HF:", "");
        data = data.substring(index + 1);
        index = data.indexOf("|");
        String speech = data.substring(0, index).replace("AUTO:", "");
        data = data.substring(index + 1);
        index = data.indexOf("|");
        patient.remarks = data.substring(0, index).replace("COMMENTS:", "");
        data = data.substring(index + 1);
        index = data.indexOf("|");
        String otoscopy = data.substring(0, index).replace("OTOSCOPY:", "");
        data = data.substring(index + 1);
        index = data.indexOf("|");

        String tympanometry = data.substring(0, index).replace("TYMPANOMETRY:", "");

        // Series are stored into the patient's existing arrays, which must be non-null with room
        // for two ears. An empty ear keeps whatever series was already there.
        parseEarBands(bone, patient.highFrequencyTests);
        parseEarBands(speech, patient.autoTests);

        //parse otoscopy
        if ((index = otoscopy.indexOf(";")) != -1) {
            String strData;
            if (!(strData = otoscopy.substring(0, index).replace("LEFT:", "")).isEmpty()) {
                System.out.println("leftEarPrivateData available");
                System.out.println("leftEarPrivateData: " + strData.length());
                patient.audiogramImage = Base64.getDecoder().decode(strData);

            } else {
                System.out.println("leftEarPrivateData NOT available");
            }
            if (!(strData = otoscopy.substring(index + 1).replace("RIGHT:", "")).isEmpty()) {
                patient.tympanogramImage = Base64.getDecoder().decode(strData);
            }
        }
        //parse tympanometry
        System.out.println("before TYMPANOMETRY: " + tympanometry);
        if ((index = tympanometry.indexOf(";")) != -1) {
            String[] strData;
            // A left part written with an empty type arrives here empty and splits to one field,
            // so the left values stay unchanged. LEFT:-50:1.2:0.8:A yields four fields: -50, 1.2,
            // 0.8 and A.
            if ((strData = tympanometry.substring(0, index).replace("LEFT:", "").trim().split(":")).length >= 4) {
                patient.leftPressure = strData[0];
                patient.leftVolume = strData[1];
                patient.leftCompliance = strData[2];
                patient.leftType = strData[3];

            }
            String[] rightData = tympanometry.substring(index + 1).replace("RIGHT:", "").trim().split(":");
            if (rightData.length >= 4) {
                patient.rightPressure = rightData[0];
                patient.rightVolume = rightData[1];
                patient.rightCompliance = rightData[2];
                patient.rightType = rightData[3];

            }
        }

    }

    /**
     * data needs a ';'. Index 0 receives the left ear, coded 1, and index 1 the right, coded 2.
     */
    private static void parseEarBands(String data, ThresholdSeries[] abs) {

        int index = data.indexOf(";");
        String leftEarData = data.substring(0, index).replace("LEFT:", "");
        String rightEarData = data.substring(index + 1).replace("RIGHT:", "");

        if (!leftEarData.isEmpty()) {
            abs[0] = parseBands(leftEarData, 1);
        }
        if (!rightEarData.isEmpty()) {
            abs[1] = parseBands(rightEarData, 2);
        }

    }

    private static ThresholdSeries parseBands(String data, int ear) {

        // Each entry needs four ':'-separated fields. Integer.parseInt throws
        // NumberFormatException on a malformed number, while Boolean.parseBoolean turns anything
        // but true (ignoring case) into false. Every restored series gets session 1.
        String[] result = data.split(",");
        ThresholdSeries bands = new ThresholdSeries(ear, 1);

        for (String result1 : result) {
            String[] measurementData = result1.split(":");
            int from = Integer.parseInt(measurementData[0]);
            int to = Integer.parseInt(measurementData[1]);
            int level = Integer.parseInt(measurementData[2]);
            boolean isValid = Boolean.parseBoolean(measurementData[3]);

            bands.addResult(new Measurement(new int[]{from, to}, level, isValid));
        }

        return bands;

    }

    public HearingTestData(String name, String note) {
        this.name = name;
        this.note = note;
        // values starts as eleven zeros until setValues replaces it.
        values = new double[11];
    }

    public void setValues(String s) {
        String[] nums = s.split(",");
        // The array is resized to the number of comma-separated entries, so 1.5,2 gives {1.5,
        // 2.0}. A non-numeric entry throws NumberFormatException after values already points at
        // the new, partly filled array.
        values = new double[nums.length];
        for (int i = 0; i < nums.length; i++) {
            System.out.println(nums[i]);
            values[i] = Double.parseDouble(nums[i]);
        }
    }
}
