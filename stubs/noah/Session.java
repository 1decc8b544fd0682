/*
 * Stand-in for the HIMSA NOAH host API (package noah), which no registry serves.
 * One NOAH session of the patient: its creation date and its actions.
 */
package noah;

public class Session {

    public String CreateDate;
    public Action[] Actions;
}
