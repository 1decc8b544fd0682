/*
 * Single callback that receives the decoded image of an otoscope thumbnail.
 */
package unnamed;

import java.awt.Image;

public interface ImageViewListener {
    void onView(Image image);
}
