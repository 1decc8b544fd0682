/*
 * Callback contract for curve-editor events: item state changes with the owning panel and a source
 * flag, item index changes, general item changes, position updates carrying a level and threshold,
 * and exclusion-region updates with an enabled flag.
 */
package unnamed;

public interface ComponentListener {

    public void onItemStateChanged(CurveEditorPanel owner, boolean curveIsSource, LevelPair measurement);

    public void onItemIndexChanged(LevelPair measurement, int index);

    public void onItemChanged(CurveEditorPanel owner);

    public void onPositionChanged(Measurement measurement, int level, int threshold);

    public void onRegionChanged(int exclLeft, int exclTop, int exclRight, int exclBottom, boolean enabled);

}
