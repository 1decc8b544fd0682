/*
 * Lists picture scaling modes; FIT is the only mode defined.
 */
package unnamed;

/**
 * How OtoscopePanel2 scales the picture into the panel: whole picture, centred.
 */
public enum FitMode {
    FIT
}
