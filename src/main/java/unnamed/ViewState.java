/*
 * Five display states with no behaviour; the panel draws according to the current one.
 */
package unnamed;

/**
 * What a VROA channel panel (VideoPanel2) shows: a status screen, the scaled placeholder, the test
 * label, or the video.
 */
public enum ViewState {
    INIT, ERROR, NO_IMAGE, TEST, ACTIVE
}
