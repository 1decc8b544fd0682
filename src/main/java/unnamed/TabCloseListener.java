package unnamed;

// Single method interface notified when a closable tab is to be removed.
public interface TabCloseListener
{
	/**
	 * index is the tab's position at the time of the close click.
	 */
	void onRemoveTab(int index);
}
