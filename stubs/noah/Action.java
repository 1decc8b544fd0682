/*
 * Stand-in for the HIMSA NOAH host API (package noah), which no registry serves.
 * One NOAH action (a stored measurement): its id, creation date and data type.
 */
package noah;

public class Action {

    public int Id;
    /** Creation date, "dd/MM/yyyy HH:mm:ss". */
    public String CreateDate;
    public DataType DataType;
}
