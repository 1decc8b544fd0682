/*
 * Stand-in for the HIMSA NOAH host API (package noah), which no registry serves.
 * The data type of an action; the program knows code 1 (audiogram) and 23/24 (otoscopy).
 */
package noah;

public class DataType {

    public int Code;
}
