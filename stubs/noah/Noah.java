/*
 * Stand-in for the HIMSA NOAH host API (package noah), which no registry serves.
 * Written from the calls in MainWindow, CompareDialog and ControlToolBar, plus saveAction for the
 * save path. Instead of a NOAH host it keeps one current patient in a folder of files: the folder
 * is the system property "noah.dir" (default "noah" under the working directory) and holds
 *   patient.properties  FirstName, LastName, BirthDate, Email, Address1, Address2, MobileTelephone
 *   <Id>.properties     one per action: Id, CreateDate ("dd/MM/yyyy HH:mm:ss"), DataType (the code),
 *                       Session (the CreateDate of the session the action belongs to)
 *   <Id>.public         the action's public data, if any
 *   <Id>.private        the action's private data, if any
 * The action the module is started with is the system property "noah.action" (an action id).
 */
package noah;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Noah {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final File folder = new File(System.getProperty("noah.dir", "noah"));
    private boolean connected;
    /** CreateDate of the session that actions saved through this connection go into. */
    private String sessionDate;

    public Noah(Frame owner) {
    }

    /** Connects: fails when the folder or its patient.properties is missing. */
    public void init() throws IOException {
        if (!new File(folder, "patient.properties").isFile()) {
            throw new IOException("no NOAH patient in " + folder.getAbsolutePath());
        }
        sessionDate = LocalDateTime.now().format(DATE_TIME);
        connected = true;
    }

    public Patient getCurrentPatient() throws IOException {
        checkConnected();
        Properties p = load(new File(folder, "patient.properties"));
        Patient patient = new Patient();
        patient.FirstName = p.getProperty("FirstName", "");
        patient.LastName = p.getProperty("LastName", "");
        patient.BirthDate = p.getProperty("BirthDate", "");
        patient.Email = p.getProperty("Email", "");
        patient.Address1 = p.getProperty("Address1", "");
        patient.Address2 = p.getProperty("Address2", "");
        patient.MobileTelephone = p.getProperty("MobileTelephone", "");

        // group the actions by session, sessions oldest first
        Map<String, List<Action>> bySession = new LinkedHashMap<>();
        List<Properties> records = actionRecords();
        records.sort(Comparator.comparing((Properties r) -> when(r.getProperty("Session", "")))
                .thenComparingInt(r -> Integer.parseInt(r.getProperty("Id"))));
        for (Properties record : records) {
            bySession.computeIfAbsent(record.getProperty("Session", ""), k -> new ArrayList<>()).add(toAction(record));
        }
        List<Session> sessions = new ArrayList<>();
        for (Map.Entry<String, List<Action>> entry : bySession.entrySet()) {
            Session session = new Session();
            session.CreateDate = entry.getKey();
            session.Actions = entry.getValue().toArray(new Action[0]);
            sessions.add(session);
        }
        patient.Sessions = sessions.toArray(new Session[0]);
        return patient;
    }

    /** The action the module was started with (system property "noah.action"), or null. */
    public Action get_noahAction() throws IOException {
        checkConnected();
        String id = System.getProperty("noah.action");
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        for (Properties record : actionRecords()) {
            if (record.getProperty("Id").equals(id.trim())) {
                return toAction(record);
            }
        }
        throw new IOException("no NOAH action " + id);
    }

    /** The newest action with data type code 1 (audiogram), or null when there is none. */
    public Action GetLatestAudiogramActionForCurrentPatient() throws IOException {
        checkConnected();
        Action latest = null;
        for (Properties record : actionRecords()) {
            Action action = toAction(record);
            if (action.DataType.Code == 1 && (latest == null
                    || when(action.CreateDate).compareTo(when(latest.CreateDate)) > 0
                    || when(action.CreateDate).equals(when(latest.CreateDate)) && action.Id > latest.Id)) {
                latest = action;
            }
        }
        return latest;
    }

    /** The stored public data of the action, or null when it has none. */
    public byte[] getPublicDataForAction(int id) throws IOException {
        checkConnected();
        return readData(new File(folder, id + ".public"));
    }

    /** The stored private data of the action, or null when it has none. */
    public byte[] getPrivateDataForAction(int id) throws IOException {
        checkConnected();
        return readData(new File(folder, id + ".private"));
    }

    /**
     * Stores a new action in the session of this connection and returns its id. Null data is
     * not stored (the getter then returns null).
     */
    public int saveAction(int dataTypeCode, byte[] publicData, byte[] privateData) throws IOException {
        checkConnected();
        int id = 1;
        for (Properties record : actionRecords()) {
            id = Math.max(id, Integer.parseInt(record.getProperty("Id")) + 1);
        }
        if (publicData != null) {
            Files.write(new File(folder, id + ".public").toPath(), publicData);
        }
        if (privateData != null) {
            Files.write(new File(folder, id + ".private").toPath(), privateData);
        }
        Properties record = new Properties();
        record.setProperty("Id", String.valueOf(id));
        record.setProperty("CreateDate", LocalDateTime.now().format(DATE_TIME));
        record.setProperty("DataType", String.valueOf(dataTypeCode));
        record.setProperty("Session", sessionDate);
        try (Writer out = Files.newBufferedWriter(new File(folder, id + ".properties").toPath(), StandardCharsets.UTF_8)) {
            record.store(out, "NOAH action");
        }
        return id;
    }

    /** Ends the connection; later calls fail until init() is called again. */
    public void closeAll() {
        connected = false;
    }

    private void checkConnected() throws IOException {
        if (!connected) {
            throw new IOException("not connected to NOAH");
        }
    }

    /** The records of all actions: files named <number>.properties. */
    private List<Properties> actionRecords() throws IOException {
        List<Properties> records = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.matches("\\d+\\.properties"));
        if (files == null) {
            throw new IOException("cannot read " + folder.getAbsolutePath());
        }
        for (File file : files) {
            Properties record = load(file);
            record.setProperty("Id", file.getName().substring(0, file.getName().indexOf('.')));
            records.add(record);
        }
        return records;
    }

    private static Action toAction(Properties record) {
        Action action = new Action();
        action.Id = Integer.parseInt(record.getProperty("Id"));
        action.CreateDate = record.getProperty("CreateDate", "");
        action.DataType = new DataType();
        action.DataType.Code = Integer.parseInt(record.getProperty("DataType", "0").trim());
        return action;
    }

    /** Parses "dd/MM/yyyy HH:mm:ss" or "dd/MM/yyyy"; anything else sorts first. */
    private static LocalDateTime when(String date) {
        try {
            return LocalDateTime.parse(date.trim(), DATE_TIME);
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(date.trim(), DATE).atStartOfDay();
            } catch (DateTimeParseException e2) {
                return LocalDateTime.MIN;
            }
        }
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }

    private static byte[] readData(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
}
