/*
 * A plain enum with no behaviour; the chosen constant alone decides the scaling.
 */
package unnamed;

/**
 * How VideoPanel2 scales a video frame into the panel: whole frame with borders, filled and cut,
 * or stretched.
 */
public enum ScaleMode {
    FIT, CROP, STRETCH
}
