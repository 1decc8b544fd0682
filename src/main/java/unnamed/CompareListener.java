/*
 * Callback that receives the air and bone checkbox states whenever the comparison selection
 * changes.
 */
package unnamed;

public interface CompareListener {
    void onCompare(boolean air, boolean bone);
}
