/*
 * A single callback through which the otoscope preview reports both drags and wheel steps.
 */
package unnamed;

/**
 * Pan and zoom requests from the otoscope preview: pixel deltas of a drag, and the sign of a
 * wheel step (positive zooms in).
 */
public interface ZoomPanListener {
    void panZoom(int panX, int panY, int zoomDelta);
}
