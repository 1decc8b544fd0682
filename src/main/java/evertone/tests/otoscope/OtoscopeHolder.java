/*
 * Holds one otoscope picture, its ear and two flags as plain public fields with no checks. Default
 * Java serialization writes exactly these fields, so their names and types fix the stored form.
 */
package evertone.tests.otoscope;

import java.io.Serializable;

/**
 * One otoscope picture of a session. NOAH keeps a session's otoscopy as a serialized list of
 * holders, so the class keeps this package and name.
 */
public class OtoscopeHolder implements Serializable {

    /**
     * Kept fixed so stored lists still read back; changing it makes deserializing earlier holders
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The picture as JPEG bytes.
     */
    public byte[] image;

    /**
     * The ear: 1 left, 2 right.
     */
    public int channel;

    /**
     * The picture chosen for its ear; at most one per ear.
     */
    public boolean selected;

    /**
     * The picture goes into the report.
     */
    public boolean report;
}
