/*
 * Callbacks for restarting the live preview or showing a stored picture.
 */
package unnamed;

import java.awt.Image;

public interface CaptureListener {
    void restartPreview();

    void onImageCaptured(Image image, int channel);
}
