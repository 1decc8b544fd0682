/*
 * Tabbed pane styled as FlatLaf card tabs with close buttons and mouse-driven tab reordering. The
 * drag fields are state shared by three classes: TabDragListener fills them while the mouse moves,
 * paintComponent draws the captured tab image at the pointer, and TabReleaseListener clears them
 * on release. Closing a tab is forwarded to closeListener, which the owner must assign.
 */
package unnamed;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.util.function.IntConsumer;

import javax.swing.JTabbedPane;

// tab pane with FlatLaf's card tab type and support for tab dragging
public final class ClosableTabPane extends JTabbedPane
{
	public boolean dragging;
	public boolean drawingDragImage;
	/**
	 * Set when a press cannot start a drag, so later motion events of that press are ignored until
	 * release resets it.
	 */
	boolean dragIgnored = false;
	
	Image dragImage;
	Point dragPoint;
	int dragTabIndex;
	int dragLimit;
	int dragOffsetX;
	int dragSnap;
	
	TabCloseListener closeListener;
	CardTabbedPaneUI ui;
	
	public ClosableTabPane(int margin, String closeToolTip)
	{
		super();

		putClientProperty(FlatClientProperties.STYLE, "tabType: card; cardTabSelectionHeight: 0");
		putClientProperty(FlatClientProperties.TABBED_PANE_SHOW_TAB_SEPARATORS, true);
		putClientProperty(FlatClientProperties.TABBED_PANE_SHOW_CONTENT_SEPARATOR, true);
		putClientProperty(FlatClientProperties.TABBED_PANE_TAB_AREA_INSETS, new Insets(0, 10, 0, 10));
		putClientProperty(FlatClientProperties.TABBED_PANE_TAB_CLOSABLE, true);
		// FlatLaf passes the tab index to closeTab when a tab's close button is pressed.
		putClientProperty(FlatClientProperties.TABBED_PANE_TAB_CLOSE_CALLBACK, (IntConsumer) this::closeTab);
		
		putClientProperty(FlatClientProperties.TABBED_PANE_TAB_CLOSE_TOOLTIPTEXT, closeToolTip);
		
		addMouseMotionListener(new TabDragListener(this, margin));
		addMouseListener(new TabReleaseListener(this));
	}
	
	@Override
	public final void updateUI()
	{
		// keep a reference to the UI delegate for its close button hit areas
		ui = new CardTabbedPaneUI();
		setUI(ui);
	}
	
	@Override
	protected final void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);

		// The image's left edge sits at pointer x minus dragOffsetX, keeping the grab point under
		// the cursor, and it is drawn at y 0 along the tab row.
		if (drawingDragImage)
			graphics.drawImage(dragImage, dragPoint.x - dragOffsetX, 0, this);
	}

	private void closeTab(int index)
	{
		// busy-waits until closeListener is set
		while (closeListener == null);
		closeListener.onRemoveTab(index);
	}
}
