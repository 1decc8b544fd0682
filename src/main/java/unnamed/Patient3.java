/*
 * Holds one patient as plain public fields that callers read and write directly. Every text field
 * starts as an empty string rather than null and tests starts as an empty list, so code that reads
 * them needs no null check unless a caller stores null.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A patient: the database record, the import file record and the current patient (AppState.session).
 */
public class Patient3 {

    /**
     * Database id (PATIENT.ID); the import file carries the id of the exporting database.
     */
    public int id;

    public String firstName = "";

    public String lastName = "";

    /**
     * Date of birth, dd/MM/yyyy.
     */
    public String dateOfBirth = "";

    /**
     * 2 male, 1 female, 0 not given.
     */
    public int gender;

    public String telephone = "";

    public String email = "";

    public String addressLine1 = "";

    public String addressLine2 = "";

    public String suburb = "";

    public String state = "";

    public String postcode = "";

    public boolean tinnitus;

    /**
     * The tests (sessions) read with the patient from an import file.
     */
    public ArrayList<Patient2> tests = new ArrayList<>();
}
