/*
 * Stand-in for the HIMSA NOAH host API (package noah), which no registry serves.
 * The current NOAH patient, with the capitalised public fields the callers read.
 */
package noah;

public class Patient {

    public String FirstName;
    public String LastName;
    public String BirthDate;
    public String Email;
    public String Address1;
    public String Address2;
    public String MobileTelephone;
    /** The patient's sessions, oldest first; empty when there are none. */
    public Session[] Sessions;
}
