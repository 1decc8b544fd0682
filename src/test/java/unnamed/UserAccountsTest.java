/*
 * Drives Settings ▸ Security on the shared main window, with the tests run in @Order because each
 * one starts from the accounts the one before left. The settings dialog and page are static and
 * reused; the third test opens them again because the second closes the dialog. enter fills the
 * user and password rows and returns the page's status text. header reads the first bytes of the
 * database file to tell a plain SQLite file from a keyed one. The stored accounts are checked in
 * Preferences as a JSON list of key/value pairs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;

/** Settings ▸ Security: the accounts, the password rule and the database key. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(TestApp.FreshData.class)
class UserAccountsTest {

    static SettingsDialog settings;

    static UserAccountsPanel page;

    @BeforeAll
    static void start() throws Exception {
        securityPage();
    }

    static void securityPage() throws Exception {
        // openSettings clicks the menu item later and waits, because the dialog is modal; the
        // Security button then switches to the page.
        settings = TestApp.openSettings(TestApp.mainWindow());
        TestApp.click(TestApp.findButton(settings, "Security"));
        page = settings.usersPanel;
    }

    /** Types the user (null: keep) and password, clicks the save button and returns the message. */
    static String enter(String user, String password) throws Exception {
        return TestApp.onEdt(() -> {
            // the user name row comes before the password row
            JTextField userField = TestApp.findComponent(page, JTextField.class);
            if (user != null) {
                userField.setText(user);
            }
            // The field's parent is its row and the row's parent holds all the rows, so the
            // password row is the next sibling; the lookup depends on that layout.
            Container rows = userField.getParent().getParent();
            int passwordRow = List.of(rows.getComponents()).indexOf(userField.getParent()) + 1;
            TestApp.findComponent((Container) rows.getComponent(passwordRow), JTextField.class).setText(password);
            // A null user edits the selected account with Update; a name creates a new one with
            // Create.
            TestApp.findButton(page, user == null ? "Update" : "Create").doClick();
            return TestApp.findComponent(page, JTextArea.class).getText();
        });
    }

    static String header() throws Exception {
        // A plain SQLite file begins with the text "SQLite format 3", which is these 15 bytes; a
        // keyed file begins otherwise.
        byte[] header = new byte[15];
        try (FileInputStream in = new FileInputStream("../Auris Data/auris.db")) {
            in.read(header);
        }
        return new String(header, StandardCharsets.US_ASCII);
    }

    static void selectUser(int index) throws Exception {
        TestApp.onEdt(() -> {
            // Index 0 is admin, the first account in the stored list.
            TestApp.findComponent(page, JList.class).setSelectedIndex(index);
            return null;
        });
    }

    @Test
    @Order(1)
    void passwordsNeedEightCharactersWithUpperLowerDigitAndSymbolAndNoSpace() throws Exception {
        selectUser(0);
        String rule = "The password needs at least 8 characters,\nwith upper and lower case letters, a digit\nand a symbol, and no spaces.";
        // Each fails one rule: 7 characters, no upper case, no lower case, no digit, no symbol,
        // and a space.
        for (String weak : new String[] {"Ab1#xyz", "abcd#123", "ABCD#123", "Abcd#xyz", "Abcd1234", "Abc #1234"}) {
            assertEquals(rule, enter(null, weak), weak);
        }
        assertEquals("The password was changed.", enter(null, "Abcd#123"));
        // An empty password is accepted but turns security off, and it leaves admin without a
        // password for the next test.
        assertEquals("Security is off while the admin\nhas no password.", enter(null, ""));
    }

    @Test
    @Order(2)
    void accountsAreSavedAndTheDatabaseKeyFollowsTheAdminPassword() throws Exception {
        selectUser(0);
        assertEquals("The password was changed.", enter(null, "Secret#2024"));
        // New clears the form, so the enter below uses Create.
        TestApp.click(TestApp.findButton(page, "New"));
        assertEquals("The user was created.", enter("nurse", "Nurse#2024"));
        // The duplicate check ignores case: NURSE matches nurse.
        assertEquals("This user already exists.", enter("NURSE", "Nurse#2024"));
        Patient3 patient = new Patient3();
        patient.lastName = "Keyed";
        // The patient is stored before saving, so the row must survive the database being keyed.
        PatientDatabase.insertPatient(patient);

        // clickLater, because Save shows a modal message.
        TestApp.clickLater(TestApp.findButton(settings, "Save"));
        assertEquals("The settings were saved.", TestApp.answer(0));
        TestApp.clickLater(TestApp.findButton(settings, "Close"));

        String admin = UserAccountsPanel.hashPassword("Secret#2024", "[B@471c8686");
        // Accounts are stored in list order, admin then nurse, with each password hashed with the
        // same constant.
        assertEquals("[{\"key\":\"admin\",\"value\":\"" + admin + "\"},{\"key\":\"nurse\",\"value\":\""
                + UserAccountsPanel.hashPassword("Nurse#2024", "[B@471c8686") + "\"}]",
                Preferences.userNodeForPackage(MainWindow.class).get("users", null));
        assertNotEquals("SQLite format 3", header(), "encrypted");
        // the next start opens the database with the admin's stored password
        PatientDatabase.connection.close();
        assertThrows(Exception.class, () -> PatientDatabase.openDatabase(""));
        PatientDatabase.openDatabase(admin);
        assertEquals(List.of("Keyed"), List.of(((Patient3) PatientDatabase.getAllPatients().get(0)).lastName));
    }

    @Test
    @Order(3)
    void anAdminWithoutPasswordTurnsSecurityOffAndTheDatabaseKeyOff() throws Exception {
        securityPage();
        selectUser(0);
        assertEquals("Security is off while the admin\nhas no password.", enter(null, ""));
        TestApp.clickLater(TestApp.findButton(settings, "Save"));
        assertEquals("The settings were saved.", TestApp.answer(0));
        TestApp.clickLater(TestApp.findButton(settings, "Close"));
        // With the admin's password removed, the saved file is plain SQLite again, and admin is
        // stored with an empty hash.
        assertEquals("SQLite format 3", header());
        assertTrue(Preferences.userNodeForPackage(MainWindow.class).get("users", null).startsWith("[{\"key\":\"admin\",\"value\":\"\"}"));
    }
}
