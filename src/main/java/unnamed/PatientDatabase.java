/*
 * Keeps patient records in an encrypted SQLite file and converts between its rows and the
 * program's patient and test objects. openDatabase must run first. It derives a key from the
 * password, opens the shared static connection, creates any missing tables and brings the schema
 * up to version 9. Every other method then reads or writes through that connection, and changeKey
 * re-encrypts the file under a new password. Each test session is one PATIENT_TEST row:
 * insertPatientTest writes it and getPatientTests reads it back in the same column-to-slot layout.
 * computeCurve is a separate numeric helper that maps a list of points through per-position
 * logistic curves.
 */
package unnamed;

import evertone.tests.otoscope.OtoscopeHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;

import org.sqlite.mc.SQLiteMCSqlCipherConfig;

public final class PatientDatabase
{
    /**
     * The one connection every method shares. It is null until openDatabase succeeds and is
     * replaced by each later call.
     */
    public static Connection connection;

    /**
     * Opens the file with a key derived from password, creates missing tables and runs schema
     * upgrades. An empty password skips hashing and passes the key string on unchanged. Any
     * failure, checked or not, leaves through sneakyThrow as the original exception, so a caller
     * can receive SQLException or IOException even though only SQLiteException is declared.
     */
    public static void openDatabase(String password) throws org.sqlite.SQLiteException
    {
        try
        {
            String key = "";

            if (!password.isEmpty())
            {
                // The password is hashed with a fixed second argument, and changeKey passes the
                // same one. Both must stay equal, or a file rekeyed by changeKey can no longer be
                // opened with its password.
                key = UserAccountsPanel.hashPassword(password, "[B@471c8686");
            }

            // The path is relative, so the file is looked up from the process working directory.
            connection = SQLiteMCSqlCipherConfig.getDefault().withKey(key).build().createConnection("jdbc:sqlite:../Auris Data/auris.db");

            // The names of all existing tables are collected once, so each creation step below can
            // check them without another query.
            ArrayList tables = new ArrayList();

            Statement stmt = connection.createStatement();

            ResultSet rs = stmt.executeQuery("SELECT name FROM sqlite_master WHERE type='table'");

            while (rs.next())
            {
                tables.add(rs.getString(1));
            }

            stmt.close();

            // In debug mode PATIENT and PATIENT_TEST are not created; DEVICES and VERSION are
            // handled in either mode.
            if (!AppState.debugMode)
            {
                //create the patient table if it doesn't exist
                if (!tableExists("PATIENT", tables))
                {
                    stmt = connection.createStatement();
                    // TINNITUS holds the text T or F written by insertPatient and updatePatient.
                    // SUBURB, STATE and POSTCODE are added later by the version 3 step.
                    stmt.executeUpdate("CREATE TABLE PATIENT (ID INTEGER PRIMARY KEY AUTOINCREMENT, LAST_NAME VARCHAR NOT NULL, FIRST_NAME VARCHAR, SEX INT, DATE_OF_BIRTH VARCHAR, TELEPHONE VARCHAR, EMAIL VARCHAR, ADDRESS_LINE1 VARCHAR, ADDRESS_LINE2 VARCHAR, TINNITUS VARCHAR, TINNITUS_EAR INT, TINNITUS_OCCURANCE INT )");
                    stmt.close();
                }

                //create the patient test table if it doesn't exist
                if (!tableExists("PATIENT_TEST", tables))
                {
                    stmt = connection.createStatement();
                    // Each audiometry, HF, SRT and AUTO column holds one series as the text
                    // produced by AudiogramUtil.serializeSeries. The otoscopy and tympanometry
                    // columns are added by the version 2 step.
                    stmt.executeUpdate("CREATE TABLE PATIENT_TEST (ID INTEGER PRIMARY KEY AUTOINCREMENT, PATIENT_ID INTEGER, DATE VARCHAR, AUDIOMETRY_HEADPHONE_LEFT_EAR TEXT, AUDIOMETRY_HEADPHONE_RIGHT_EAR TEXT, AUDIOMETRY_BONE_LEFT_EAR TEXT, AUDIOMETRY_BONE_RIGHT_EAR TEXT, AUDIOMETRY_FREE_FIELD_LEFT_EAR TEXT, AUDIOMETRY_FREE_FIELD_RIGHT_EAR TEXT, HF_HEADPHONE_LEFT_EAR TEXT, HF_HEADPHONE_RIGHT_EAR TEXT, SRT_HEADPHONE_LEFT_EAR TEXT, SRT_HEADPHONE_RIGHT_EAR TEXT, SRT_BONE_LEFT_EAR TEXT, SRT_BONE_RIGHT_EAR TEXT, SRT_FREE_FIELD_LEFT_EAR TEXT, SRT_FREE_FIELD_RIGHT_EAR TEXT, AUTO_HEADPHONE_LEFT_EAR TEXT, AUTO_HEADPHONE_RIGHT_EAR TEXT)");
                    stmt.close();
                }
            }

            //create the devices table if it doesn't exist
            if (!tableExists("DEVICES", tables))
            {
                stmt = connection.createStatement();
                // LABEL and CODE are each UNIQUE, so inserting a device whose label or code is
                // already present fails.
                stmt.executeUpdate("CREATE TABLE DEVICES (ID INTEGER PRIMARY KEY AUTOINCREMENT, LABEL VARCHAR UNIQUE NOT NULL, CODE VARCHAR UNIQUE NOT NULL) ");
                stmt.close();
            }

            // This is the schema version of the file. A freshly created VERSION table counts as 0,
            // which runs every upgrade step below.
            int version = 0;

            if (!tableExists("VERSION", tables))
            {
                stmt = connection.createStatement();
                stmt.executeUpdate("CREATE TABLE VERSION (ID INTEGER PRIMARY KEY AUTOINCREMENT, VERSION INTEGER UNIQUE NOT NULL) ");
                // The single version row gets ID 1 from AUTOINCREMENT, and that is the row read
                // back and updated below.
                stmt.executeUpdate("INSERT INTO VERSION (VERSION) VALUES (0)");
                stmt.close();
            }
            else
            {
                stmt = connection.createStatement();

                // Only row ID 1 holds the version number.
                rs = stmt.executeQuery("SELECT * FROM VERSION WHERE ID = 1");

                rs.next();

                version = rs.getInt("VERSION");

                stmt.close();
            }

            // The upgrade steps are cumulative and tested in ascending order, so a file at any
            // older version runs every later step in turn. Version 0 runs the 2, 3 and 9 steps,
            // version 5 runs only the 9 step, and version 9 skips the whole block.
            if (version < 9)
            {
                stmt = connection.createStatement();

                // Version 2 adds the PATIENT_TEST columns that insertPatientTest fills with the
                // two Base64 pictures and the two tympanometry strings.
                if (version < 2)
                {
                    System.out.println("update DB to version 2 ...");

                    stmt.executeUpdate("ALTER TABLE PATIENT_TEST ADD COLUMN OTOSCOPY_LEFT BLOB");
                    stmt.executeUpdate("ALTER TABLE PATIENT_TEST ADD COLUMN OTOSCOPY_RIGHT BLOB");

                    stmt.executeUpdate("ALTER TABLE PATIENT_TEST ADD COLUMN TYMP_LEFT VARCHAR");
                    stmt.executeUpdate("ALTER TABLE PATIENT_TEST ADD COLUMN TYMP_RIGHT VARCHAR");
                }

                // Version 3 adds the address columns that insertPatient, updatePatient and the two
                // patient readers use.
                if (version < 3)
                {
                    System.out.println("update DB to version 3 ...");

                    stmt.executeUpdate("ALTER TABLE PATIENT ADD COLUMN SUBURB VARCHAR AFTER ADDRESS_LINE2");
                    stmt.executeUpdate("ALTER TABLE PATIENT ADD COLUMN STATE VARCHAR AFTER SUBURB");
                    stmt.executeUpdate("ALTER TABLE PATIENT ADD COLUMN POSTCODE VARCHAR AFTER POSTCODE");
                }

                if (version < 9)
                {
                    System.out.println("update DB to version 9 ...");

                    // IF EXISTS keeps this step from failing on files that never had a SETTINGS
                    // table.
                    stmt.execute("DROP TABLE IF EXISTS SETTINGS");

                    stmt.close();
                }

                // Records 9 in row 1, so the next open skips the whole upgrade block.
                stmt.executeUpdate("UPDATE VERSION SET VERSION = " + 9 + " WHERE ID = 1");

                stmt.close();

                System.out.println("DB update complete");
            }
        }
        catch (Throwable ex)
        {
            // The throw keyword lets the compiler treat this branch as ending; sneakyThrow itself
            // never returns.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Re-encrypts the open file under a key derived from newPassword exactly as openDatabase
     * derives it, so the next openDatabase must be given newPassword. The connection must already
     * be open. SQL errors come back wrapped in RuntimeException.
     */
    public static void changeKey(String newPassword)
    {
        try
        {
            String key = "";

            if (!newPassword.isEmpty())
            {
                key = UserAccountsPanel.hashPassword(newPassword, "[B@471c8686");
            }

            connection.createStatement().executeQuery("PRAGMA rekey='" + escapeSql(key) + "'");

        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * A case-insensitive linear search of the names read from sqlite_master. An empty list gives
     * false, so every table is then created.
     */
    private static boolean tableExists(String name, ArrayList tables)
    {
        for (String nextTable : (ArrayList<String>) tables)
        {
            if (name.equalsIgnoreCase(nextTable))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The stored picture of an ear (only the selected one of each ear is stored) as it comes back
     * into the session's picture list: selected, and so in the report.
     */
    private static OtoscopeHolder storedPicture(byte[] image, int channel)
    {
        OtoscopeHolder holder = new OtoscopeHolder();
        holder.image = image;
        holder.channel = channel;
        holder.selected = true;
        holder.report = true;
        return holder;
    }

    /**
     * Doubles each single quote so text can sit inside a '...' SQL literal; O'Neil becomes
     * O''Neil. A null argument returns null, and a caller that concatenates it gets the four
     * letters null in the statement.
     */
    private static String escapeSql(String text)
    {
        if (text != null)
        {
            return text.replace("'", "''");
        }

        return null;
    }

    /**
     * Deletes the patient's PATIENT_TEST rows first and then the PATIENT row with the same ID.
     * Only patient.id is used.
     */
    public static void deletePatient(Patient3 patient) throws SQLException
    {
        String query = "DELETE FROM PATIENT_TEST WHERE PATIENT_ID = " + patient.id;

        Statement stmt = connection.createStatement();
        stmt.executeUpdate(query);
        stmt.close();

        query = "DELETE FROM PATIENT WHERE ID=" + patient.id;

        stmt = connection.createStatement();
        stmt.executeUpdate(query);
        stmt.close();
    }

    /**
     * Removes one test row by its own ID, the value that getPatientTests and insertPatientTest
     * keep in patientNumber.
     */
    public static void deletePatientTest(int id) throws SQLException
    {
        String query = "DELETE FROM PATIENT_TEST WHERE ID=" + id;

        Statement stmt = connection.createStatement();
        stmt.executeUpdate(query);
        stmt.close();
    }

    /**
     * Builds one Patient2 per stored test of the patient, newest first, since each insert gets a
     * larger ID. An unknown patientId gives an empty list.
     */
    public static ArrayList getPatientTests(int patientId) throws SQLException
    {
        ArrayList tests = new ArrayList();

        String query = "SELECT * FROM PATIENT_TEST WHERE PATIENT_ID = " + patientId;

        query += " ORDER BY ID DESC";

        Statement stmt = connection.createStatement();

        ResultSet rs = stmt.executeQuery(query);

        while (rs.next())
        {
            Patient2 newTest = new Patient2();

            tests.add(newTest);

            // Here patientNumber carries the PATIENT_TEST row ID, not the patient's ID.
            newTest.patientNumber = rs.getInt("ID");

            String date = rs.getString("DATE");

            // insertPatientTest stores sortKey and remarks in DATE joined by a space, and
            // splitting at the first space reverses that. "K1 left only" gives sortKey K1 and
            // remarks "left only". Text with no space becomes sortKey and leaves remarks
            // untouched. A sortKey that itself contains a space is split at that space instead.
            int index = date.indexOf(' ');

            if (index == -1)
            {
                newTest.sortKey = date;
            }
            else
            {
                newTest.sortKey = date.substring(0, index).trim();
                newTest.remarks = date.substring(index + 1).trim();
            }

            // ear: 1 = left, 2 = right; transducer: 1 = headphone, 2 = free field, 3 = bone
            newTest.audiometryTests[0] = AudiogramUtil.parseSeries(rs.getString("AUDIOMETRY_HEADPHONE_LEFT_EAR"), 1, 1);
            // Slot layout: even indexes hold the left ear and odd indexes the right. In
            // audiometryTests, slots 0–1 are headphone, 2–3 bone and 4–5 free field, and
            // speechTests uses the same order.
            newTest.audiometryTests[1] = AudiogramUtil.parseSeries(rs.getString("AUDIOMETRY_HEADPHONE_RIGHT_EAR"), 2, 1);
            newTest.audiometryTests[2] = AudiogramUtil.parseSeries(rs.getString("AUDIOMETRY_BONE_LEFT_EAR"), 1, 3);
            newTest.audiometryTests[3] = AudiogramUtil.parseSeries(rs.getString("AUDIOMETRY_BONE_RIGHT_EAR"), 2, 3);
            newTest.audiometryTests[4] = AudiogramUtil.parseSeries(rs.getString("AUDIOMETRY_FREE_FIELD_LEFT_EAR"), 1, 2);
            newTest.audiometryTests[5] = AudiogramUtil.parseSeries(rs.getString("AUDIOMETRY_FREE_FIELD_RIGHT_EAR"), 2, 2);

            newTest.highFrequencyTests[0] = AudiogramUtil.parseSeries(rs.getString("HF_HEADPHONE_LEFT_EAR"), 1, 1);
            newTest.highFrequencyTests[1] = AudiogramUtil.parseSeries(rs.getString("HF_HEADPHONE_RIGHT_EAR"), 2, 1);

            newTest.speechTests[0] = AudiogramUtil.parseSeries(rs.getString("SRT_HEADPHONE_LEFT_EAR"), 1, 1);
            newTest.speechTests[1] = AudiogramUtil.parseSeries(rs.getString("SRT_HEADPHONE_RIGHT_EAR"), 2, 1);

            newTest.speechTests[2] = AudiogramUtil.parseSeries(rs.getString("SRT_BONE_LEFT_EAR"), 1, 3);
            newTest.speechTests[3] = AudiogramUtil.parseSeries(rs.getString("SRT_BONE_RIGHT_EAR"), 2, 3);

            newTest.speechTests[4] = AudiogramUtil.parseSeries(rs.getString("SRT_FREE_FIELD_LEFT_EAR"), 1, 2);
            newTest.speechTests[5] = AudiogramUtil.parseSeries(rs.getString("SRT_FREE_FIELD_RIGHT_EAR"), 2, 2);

            newTest.autoTests[0] = AudiogramUtil.parseSeries(rs.getString("AUTO_HEADPHONE_LEFT_EAR"), 1, 1);
            newTest.autoTests[1] = AudiogramUtil.parseSeries(rs.getString("AUTO_HEADPHONE_RIGHT_EAR"), 2, 1);

            // OTOSCOPY_LEFT holds audiogramImage as Base64. A stored picture is also added to
            // notes as channel 1 through storedPicture, so it comes back selected and in the
            // report. Empty text, which insertPatientTest writes when there is no image, adds
            // nothing.
            String text = rs.getString("OTOSCOPY_LEFT");

            if (text != null && !text.isEmpty())
            {
                newTest.audiogramImage = Base64.getDecoder().decode(text);
                newTest.notes.add(storedPicture(newTest.audiogramImage, 1));
            }

            // The same steps for the right side: tympanogramImage goes to notes as channel 2.
            text = rs.getString("OTOSCOPY_RIGHT");

            if (text != null && !text.isEmpty())
            {
                newTest.tympanogramImage = Base64.getDecoder().decode(text);
                newTest.notes.add(storedPicture(newTest.tympanogramImage, 2));
            }

            if (rs.getString("TYMP_LEFT") != null)
            {
                // The limit -1 keeps trailing empty fields, so "-5:1.2::" still splits into four
                // values, the last two empty, and is accepted. With fewer than four fields, that
                // ear's tympanometry fields stay as they were.
                String[] fields = rs.getString("TYMP_LEFT").trim().split(":", -1);

                if (fields.length >= 4)
                {
                    newTest.leftPressure = fields[0];
                    newTest.leftVolume = fields[1];
                    newTest.leftCompliance = fields[2];
                    newTest.leftType = fields[3];
                }
            }

            if (rs.getString("TYMP_RIGHT") != null)
            {
                String[] fields = rs.getString("TYMP_RIGHT").trim().split(":", -1);

                if (fields.length >= 4)
                {
                    newTest.rightPressure = fields[0];
                    newTest.rightVolume = fields[1];
                    newTest.rightCompliance = fields[2];
                    newTest.rightType = fields[3];
                }
            }
        }

        stmt.close();

        return tests;
    }

    /**
     * Writes one Patient2 as a new PATIENT_TEST row for patientId, in the layout getPatientTests
     * reads. It always inserts and never updates an existing row.
     */
    public static void insertPatientTest(Patient2 newTest, int patientId) throws IOException, SQLException
    {
        // Joined with a space so that getPatientTests can split the text back at the first space.
        String date = newTest.sortKey + " " + newTest.remarks;
        String airLeftHeadphone = AudiogramUtil.serializeSeries(newTest.audiometryTests[0]);
        String airRightHeadphone = AudiogramUtil.serializeSeries(newTest.audiometryTests[1]);
        String airLeftBone = AudiogramUtil.serializeSeries(newTest.audiometryTests[2]);
        String airRightBone = AudiogramUtil.serializeSeries(newTest.audiometryTests[3]);
        String airLeftFreeField = AudiogramUtil.serializeSeries(newTest.audiometryTests[4]);
        String airRightFreeField = AudiogramUtil.serializeSeries(newTest.audiometryTests[5]);
        String boneLeftHeadphone = AudiogramUtil.serializeSeries(newTest.highFrequencyTests[0]);
        String boneRightHeadphone = AudiogramUtil.serializeSeries(newTest.highFrequencyTests[1]);
        String hfLeftHeadphone = AudiogramUtil.serializeSeries(newTest.autoTests[0]);
        String hfRightHeadphone = AudiogramUtil.serializeSeries(newTest.autoTests[1]);
        String srtLeftHeadphone = AudiogramUtil.serializeSeries(newTest.speechTests[0]);
        String srtRightHeadphone = AudiogramUtil.serializeSeries(newTest.speechTests[1]);
        String srtLeftBone = AudiogramUtil.serializeSeries(newTest.speechTests[2]);
        String srtRightBone = AudiogramUtil.serializeSeries(newTest.speechTests[3]);
        String srtLeftFreeField = AudiogramUtil.serializeSeries(newTest.speechTests[4]);
        String srtRightFreeField = AudiogramUtil.serializeSeries(newTest.speechTests[5]);

        String b64OtoscopyLeft = "";

        if (newTest.audiogramImage != null)
        {
            final ByteArrayOutputStream pngbos = new ByteArrayOutputStream();

            // Encoded as Base64 text; getPatientTests decodes it back to the same bytes.
            b64OtoscopyLeft = Base64.getEncoder().encodeToString(newTest.audiogramImage);

            pngbos.close();
        }

        String b64OtoscopyRight = "";

        if (newTest.tympanogramImage != null)
        {
            final ByteArrayOutputStream pngbos = new ByteArrayOutputStream();

            b64OtoscopyRight = Base64.getEncoder().encodeToString(newTest.tympanogramImage);

            pngbos.close();
        }

        // tympanometry pressure:volume:compliance:type of each ear (see Patient2)
        String tymLeft = newTest.leftPressure + ":" + newTest.leftVolume + ":" + newTest.leftCompliance + ":" + newTest.leftType;
        String tymRight = newTest.rightPressure + ":" + newTest.rightVolume + ":" + newTest.rightCompliance + ":" + newTest.rightType;

        String query = "INSERT INTO PATIENT_TEST (PATIENT_ID, DATE, "
                + "AUDIOMETRY_HEADPHONE_LEFT_EAR, AUDIOMETRY_HEADPHONE_RIGHT_EAR, AUDIOMETRY_BONE_LEFT_EAR, AUDIOMETRY_BONE_RIGHT_EAR, AUDIOMETRY_FREE_FIELD_LEFT_EAR, AUDIOMETRY_FREE_FIELD_RIGHT_EAR, "
                + "HF_HEADPHONE_LEFT_EAR, HF_HEADPHONE_RIGHT_EAR, SRT_HEADPHONE_LEFT_EAR, SRT_HEADPHONE_RIGHT_EAR, SRT_BONE_LEFT_EAR, SRT_BONE_RIGHT_EAR, SRT_FREE_FIELD_LEFT_EAR, SRT_FREE_FIELD_RIGHT_EAR, AUTO_HEADPHONE_LEFT_EAR, AUTO_HEADPHONE_RIGHT_EAR, OTOSCOPY_LEFT, OTOSCOPY_RIGHT, TYMP_LEFT, TYMP_RIGHT) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Parameters follow the column order of the query: 3–8 take audiometryTests 0–5, 9–10
        // highFrequencyTests into the HF columns, 11–16 speechTests 0–5 into the SRT columns, and
        // 17–18 autoTests into the AUTO columns. Positions 19–20 take the Base64 pictures (empty
        // text when absent) and 21–22 the tympanometry strings. Values are bound rather than
        // concatenated, so no quoting is needed here.
        PreparedStatement stmt = connection.prepareStatement(query);
        stmt.setInt(1, patientId);
        stmt.setString(2, date);
        stmt.setString(3, airLeftHeadphone);
        stmt.setString(4, airRightHeadphone);
        stmt.setString(5, airLeftBone);
        stmt.setString(6, airRightBone);
        stmt.setString(7, airLeftFreeField);
        stmt.setString(8, airRightFreeField);
        stmt.setString(9, boneLeftHeadphone);
        stmt.setString(10, boneRightHeadphone);
        stmt.setString(11, srtLeftHeadphone);
        stmt.setString(12, srtRightHeadphone);
        stmt.setString(13, srtLeftBone);
        stmt.setString(14, srtRightBone);
        stmt.setString(15, srtLeftFreeField);
        stmt.setString(16, srtRightFreeField);
        stmt.setString(17, hfLeftHeadphone);
        stmt.setString(18, hfRightHeadphone);
        stmt.setString(19, b64OtoscopyLeft);
        stmt.setString(20, b64OtoscopyRight);
        stmt.setString(21, tymLeft);
        stmt.setString(22, tymRight);
        stmt.executeUpdate();

        // the stored record's id, so that a later save of the same session replaces it
        ResultSet keys = stmt.getGeneratedKeys();
        if (keys.next())
        {
            newTest.patientNumber = keys.getInt(1);
        }
        stmt.close();
    }

    /**
     * Inserts a new PATIENT row and stores its ID back in newPatient.id. tinnitus becomes the text
     * T or F, and TINNITUS_EAR and TINNITUS_OCCURANCE are always written as 1 and 0. Text fields
     * pass through escapeSql before being quoted.
     */
    public static void insertPatient(Patient3 newPatient) throws SQLException
    {
        String tinnitus = newPatient.tinnitus ? "T" : "F";

        Statement stmt = connection.createStatement();

        stmt.executeUpdate("INSERT INTO PATIENT (LAST_NAME, FIRST_NAME, SEX, DATE_OF_BIRTH, TELEPHONE, EMAIL, ADDRESS_LINE1, ADDRESS_LINE2, SUBURB, STATE, POSTCODE, TINNITUS, TINNITUS_EAR, TINNITUS_OCCURANCE) "
                + "VALUES ('" + escapeSql(newPatient.lastName) + "','" + escapeSql(newPatient.firstName) + "','" + newPatient.gender + "','" + escapeSql(newPatient.dateOfBirth) + "','" + escapeSql(newPatient.telephone) + "','" + escapeSql(newPatient.email) + "','" + escapeSql(newPatient.addressLine1) + "','" + escapeSql(newPatient.addressLine2) + "','" + escapeSql(newPatient.suburb) + "','" + escapeSql(newPatient.state) + "','" + escapeSql(newPatient.postcode) + "','" + tinnitus + "'," + 1 + "," + 0 + ")");

        // The new row's ID is taken as the largest ID in PATIENT, because AUTOINCREMENT gives each
        // insert a larger ID than any before it.
        ResultSet rs = stmt.executeQuery("SELECT MAX(ID) AS LAST FROM PATIENT");

        newPatient.id = rs.getInt("LAST");

        stmt.close();
    }

    /**
     * Overwrites every column of the row whose ID is patient.id with the object's values; if no
     * row has that ID, nothing changes. It uses the same T/F and constant encodings as
     * insertPatient.
     */
    public static void updatePatient(Patient3 patient) throws SQLException
    {
        String tinnitus = patient.tinnitus ? "T" : "F";

        Statement stmt = connection.createStatement();

        stmt.executeUpdate("UPDATE PATIENT SET LAST_NAME = '" + escapeSql(patient.lastName) + "',FIRST_NAME = '" + escapeSql(patient.firstName) + "',SEX = '" + patient.gender + "',DATE_OF_BIRTH = '" + escapeSql(patient.dateOfBirth) + "',TELEPHONE = '" + escapeSql(patient.telephone) + "',EMAIL = '" + escapeSql(patient.email) + "',ADDRESS_LINE1 = '" + escapeSql(patient.addressLine1) + "',ADDRESS_LINE2 = '" + escapeSql(patient.addressLine2) + "',SUBURB = '" + escapeSql(patient.suburb) + "',STATE = '" + escapeSql(patient.state) + "',POSTCODE = '" + escapeSql(patient.postcode) + "',TINNITUS = '" + tinnitus + "',TINNITUS_EAR=" + 1 + ",TINNITUS_OCCURANCE=" + 0 + " WHERE ID = " + patient.id);

        stmt.close();
    }

    /**
     * Returns every patient as a Patient3, sorted by last name. An empty table gives an empty
     * list.
     */
    public static ArrayList getAllPatients() throws SQLException
    {
        ArrayList patients = new ArrayList();

        Statement stmt = connection.createStatement();

        ResultSet rs = stmt.executeQuery("SELECT * FROM PATIENT ORDER BY LAST_NAME ASC");

        while (rs.next())
        {
            Patient3 newPatient = new Patient3();

            patients.add(newPatient);

            newPatient.id = rs.getInt("ID");
            newPatient.lastName = rs.getString("LAST_NAME");
            newPatient.firstName = rs.getString("FIRST_NAME");
            newPatient.dateOfBirth = rs.getString("DATE_OF_BIRTH");
            newPatient.telephone = rs.getString("TELEPHONE");
            newPatient.email = rs.getString("EMAIL");
            newPatient.addressLine1 = rs.getString("ADDRESS_LINE1");
            newPatient.addressLine2 = rs.getString("ADDRESS_LINE2");
            newPatient.suburb = rs.getString("SUBURB");
            newPatient.state = rs.getString("STATE");
            newPatient.postcode = rs.getString("POSTCODE");
            // Any TINNITUS text other than T, in either case, reads as false.
            newPatient.tinnitus = rs.getString("TINNITUS").equalsIgnoreCase("T");
            newPatient.gender = rs.getInt("SEX");
        }

        return patients;
    }

    /**
     * Looks up a stored patient by exact last name, first name and date of birth, ignoring the
     * argument's other fields. No match returns null. With several matches, the last row the query
     * yields is returned, since each row replaces match. The result is a new object, not the
     * argument.
     */
    public static Patient3 findPatient(Patient3 patient) throws SQLException
    {
        Patient3 match = null;

        String query = "SELECT * FROM PATIENT WHERE LAST_NAME ='" + escapeSql(patient.lastName) + "'AND FIRST_NAME ='" + escapeSql(patient.firstName) + "'AND DATE_OF_BIRTH ='" + escapeSql(patient.dateOfBirth) + "'";

        Statement stmt = connection.createStatement();

        ResultSet rs = stmt.executeQuery(query);

        while (rs.next())
        {
            match = new Patient3();

            match.id = rs.getInt("ID");
            match.lastName = rs.getString("LAST_NAME");
            match.firstName = rs.getString("FIRST_NAME");
            match.dateOfBirth = rs.getString("DATE_OF_BIRTH");
            match.telephone = rs.getString("TELEPHONE");
            match.email = rs.getString("EMAIL");
            match.addressLine1 = rs.getString("ADDRESS_LINE1");
            match.addressLine2 = rs.getString("ADDRESS_LINE2");
            match.suburb = rs.getString("SUBURB");
            match.state = rs.getString("STATE");
            match.postcode = rs.getString("POSTCODE");
            match.gender = rs.getInt("SEX");
            match.tinnitus = rs.getString("TINNITUS").equalsIgnoreCase("T");
        }

        return match;
    }

    /**
     * Maps each DeviceCommands in points to a new one with the same kind, startTime and endTime,
     * plus an amplitude computed from one of its times. type 0 picks startTime and any other type
     * picks endTime. The point's position in the list chooses the first argument passed to
     * AudiogramUtil.getCoefficient: 500, 1000, 1500, 2000, 3000, 4000, 6000, then 8000 for
     * positions 0 to 7. inverse is passed through unchanged. An empty list gives an empty list.
     */
    public static ArrayList computeCurve(ArrayList points, boolean inverse, int type)
    {
        ArrayList results = new ArrayList();

        int i = 0;

        for (DeviceCommands point : (ArrayList<DeviceCommands>) points)
        {
            DeviceCommands result = new DeviceCommands(point.kind, point.startTime, point.endTime);

            double value = type == 0 ? point.startTime : point.endTime;
            // Scales the chosen time so that 0 maps to -1, 50 to 0 and 100 to 1; for example, 75
            // gives 1.5 - 1 = 0.5.
            double x = (value * 2) * 0.01 - 1;

            if (i == 0)
            {
                double d = AudiogramUtil.getCoefficient(500, "d", inverse);
                double e = AudiogramUtil.getCoefficient(500, "e", inverse);
                double f = AudiogramUtil.getCoefficient(500, "f", inverse);
                double k = AudiogramUtil.getCoefficient(500, "K", inverse);
                double g = AudiogramUtil.getCoefficient(500, "g", inverse);

                // A logistic curve with a cubic exponent: y = K / (1 + exp(d·x³ + e·x² + f·x +
                // g)). With x = 0.5 the exponent is d·0.125 + e·0.25 + f·0.5 + g.
                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                // NaN is kept as NaN because Math.round(NaN) returns 0, which would turn an
                // undefined result into 0.
                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    // Rounds to one decimal place: 12.34 becomes 123.4, rounds to 123, then
                    // divides back to 12.3.
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            // The same steps as position 0; this branch and each later one differ only in the
            // first argument to getCoefficient.
            if (i == 1)
            {
                double d = AudiogramUtil.getCoefficient(1000, "d", inverse);
                double e = AudiogramUtil.getCoefficient(1000, "e", inverse);
                double f = AudiogramUtil.getCoefficient(1000, "f", inverse);
                double k = AudiogramUtil.getCoefficient(1000, "K", inverse);
                double g = AudiogramUtil.getCoefficient(1000, "g", inverse);

                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            if (i == 2)
            {
                double d = AudiogramUtil.getCoefficient(1500, "d", inverse);
                double e = AudiogramUtil.getCoefficient(1500, "e", inverse);
                double f = AudiogramUtil.getCoefficient(1500, "f", inverse);
                double k = AudiogramUtil.getCoefficient(1500, "K", inverse);
                double g = AudiogramUtil.getCoefficient(1500, "g", inverse);

                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            if (i == 3)
            {
                double d = AudiogramUtil.getCoefficient(2000, "d", inverse);
                double e = AudiogramUtil.getCoefficient(2000, "e", inverse);
                double f = AudiogramUtil.getCoefficient(2000, "f", inverse);
                double k = AudiogramUtil.getCoefficient(2000, "K", inverse);
                double g = AudiogramUtil.getCoefficient(2000, "g", inverse);

                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            if (i == 4)
            {
                double d = AudiogramUtil.getCoefficient(3000, "d", inverse);
                double e = AudiogramUtil.getCoefficient(3000, "e", inverse);
                double f = AudiogramUtil.getCoefficient(3000, "f", inverse);
                double k = AudiogramUtil.getCoefficient(3000, "K", inverse);
                double g = AudiogramUtil.getCoefficient(3000, "g", inverse);

                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            if (i == 5)
            {
                double d = AudiogramUtil.getCoefficient(4000, "d", inverse);
                double e = AudiogramUtil.getCoefficient(4000, "e", inverse);
                double f = AudiogramUtil.getCoefficient(4000, "f", inverse);
                double k = AudiogramUtil.getCoefficient(4000, "K", inverse);
                double g = AudiogramUtil.getCoefficient(4000, "g", inverse);

                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            if (i == 6)
            {
                double d = AudiogramUtil.getCoefficient(6000, "d", inverse);
                double e = AudiogramUtil.getCoefficient(6000, "e", inverse);
                double f = AudiogramUtil.getCoefficient(6000, "f", inverse);
                double k = AudiogramUtil.getCoefficient(6000, "K", inverse);
                double g = AudiogramUtil.getCoefficient(6000, "g", inverse);

                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            if (i == 7)
            {
                double d = AudiogramUtil.getCoefficient(8000, "d", inverse);
                double e = AudiogramUtil.getCoefficient(8000, "e", inverse);
                double f = AudiogramUtil.getCoefficient(8000, "f", inverse);
                double k = AudiogramUtil.getCoefficient(8000, "K", inverse);
                double g = AudiogramUtil.getCoefficient(8000, "g", inverse);

                double y = k / (1 + Math.exp((d * (x * x * x)) + (e * (x * x)) + (f * x) + g));

                if (Double.isNaN(y))
                {
                    y = Double.NaN;
                }
                else
                {
                    y = Math.round(y * Math.pow(10, 1)) / Math.pow(10, 1);
                }

                value = y;
            }

            // A point past position 7 reaches here with value still holding the raw chosen time.
            result.amplitude = value;

            results.add(result);

            ++i;
        }

        return results;
    }

    // rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to the type variable is erased, so no check happens at run time and the
        // throwable leaves as itself. Callers infer T as RuntimeException, so no throws clause is
        // forced on them.
        throw (T) thrown;
    }
}
