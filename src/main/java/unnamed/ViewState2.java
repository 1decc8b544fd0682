/*
 * Four states with no behaviour; the preview switches between them as the camera's condition
 * changes.
 */
package unnamed;

/**
 * What the otoscope preview (OtoscopePanel2) shows: a status screen while the camera starts, after
 * an error or with no camera, or the live picture.
 */
public enum ViewState2 {
    INIT, ERROR, NO_CAM, ACTIVE
}
