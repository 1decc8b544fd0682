/*
 * Hosts the test screens as tabs under a control toolbar and keeps the selected tab's TestPanel as
 * currentPanel. On each selection change, the old panel is paused and its keys unhooked before the
 * new one is resumed and hooked, so only one panel's key dispatcher is active. With teleaudiology
 * on, a tab's content is a horizontal split pane with the TestPanel on the left and a CallPanel on
 * the right. getTabPanel and convertPanel wrap or unwrap a tab lazily to match the current mode.
 * Tabs are found by localized title, and the ExperimentListener callbacks are forwarded to
 * currentPanel.
 */
package unnamed;

import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

public final class TestTabsPanel extends JPanel implements ExperimentListener {

	final ClosableTabPane tabs;
	public final ControlToolBar toolBar;
	private final MainWindow appContext;
	private boolean teleaudiologyEnabled = false;
	/**
	 * Null when no tab is selected or the selected tab has no TestPanel. The ExperimentListener
	 * callbacks below call it without a check, so they expect a test tab to be selected.
	 */
	private TestPanel currentPanel;

	public TestTabsPanel(final MainWindow appContext) {

		super();

		setOpaque(false);

		this.appContext = appContext;
		toolBar = new ControlToolBar(appContext);
		add(toolBar);

		// Color of the tabs
		UIManager.put("TabbedPane.selectedBackground", UiConstants.backgroundColor);
		// Both puts change the application-wide defaults and run before the tab pane is created,
		// so its UI picks up these colors.
		UIManager.put("TabbedPane.background", UiConstants.paleColor);

		tabs = new ClosableTabPane(toolBar.getPreferredSize().width, AppConfig.getInstance().messages.getString("close_tab"));
        // The close button goes through a confirmation dialog instead of removing the tab
        // directly.
        tabs.closeListener = this::confirmCloseTab;
		tabs.setFocusable(false);
		tabs.addChangeListener(e -> {

			if (currentPanel != null) {
				currentPanel.unregisterKeys();
				currentPanel.pauseTest();
			}

			// May rewrap or unwrap the newly selected tab's content as a side effect. An index of
			// -1, after the last tab is removed, gives null.
			TestPanel panel = getTabPanel(tabs.getSelectedIndex());

			if (panel != null) {

				currentPanel = panel;
				currentPanel.registerKeys();
				currentPanel.resumeTest();
			} else {
				currentPanel = null;
			}
		});
		add(tabs);

		// Only the toolbar's right edge is pinned; the tab pane is stretched to all four edges of
		// this panel.
		SpringLayout layout = new SpringLayout();
		layout.putConstraint(SpringLayout.EAST, toolBar, 0, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.NORTH, tabs, 0, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.SOUTH, tabs, 0, SpringLayout.SOUTH, this);
		layout.putConstraint(SpringLayout.WEST, tabs, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.EAST, tabs, 0, SpringLayout.EAST, this);
		setLayout(layout);

	}

	public final void resumeCurrent() {

		if (currentPanel != null) {
			currentPanel.resumeTest();
		}

	}

	/**
	 * Unlike setTabsRunning, this also attaches or detaches the keyboard dispatcher along with
	 * resuming or pausing.
	 */
	public final void setCurrentRunning(boolean state) {

		if (currentPanel != null) {

			if (!state) {
				currentPanel.unregisterKeys();
				currentPanel.pauseTest();
			} else {
				currentPanel.registerKeys();
				currentPanel.resumeTest();
			}
		}

	}

	public final void pauseCurrent() {

		if (currentPanel != null) {
			currentPanel.pauseTest();
		}

	}

	public final void refreshTabs() {

		int count = tabs.getTabCount();
		
		for (var i = 0; i < count; i++) {
			
			// Checks each tab's component directly, so only a CalibrationTable2 held as the tab
			// itself is refreshed.
			if (tabs.getComponentAt(i) instanceof CalibrationTable2) {
				
				CalibrationTable2 panel = (CalibrationTable2) tabs.getComponentAt(i);
				panel.bottomBar.updateButtonAvailability();
				panel.revalidate();
				panel.repaint();
			}
		}
	}

	public final void openTab(final String resourceKey) {

		// resourceKey is a message key; the tab title is its localized text, matched
		// case-insensitively.
		String tabKey = AppConfig.getInstance().messages.getString(resourceKey);

		int index = findTab(tabKey);

		// A new tab is appended, so the old tab count becomes its index after the add.
		if (index == -1) {

			// If the tab doesn't exist, update the tabs and select the new tab
			index = tabs.getTabCount();

			JPanel panel;

			// Add a new tab for a new test
			switch (resourceKey) {

				case "test_audiometry": {
					panel = new CalibrationTable2(appContext);
					break;
				}

				case "test_speech": {
					panel = new SpeechTestPanel(appContext);
					break;
				}

				case "test_high_frequency": {
					panel = new HearingTestPanel(appContext);
					break;
				}

				case "test_auto": {
					// The automatic test opens its own frame and returns before any tab is added
					// or selected.
					new AutoTestFrame(appContext);
					return;
				}
				case "otoscope": {
					panel = new CameraController(appContext);
					break;
				}
				default: {
					// Any other key gets an empty placeholder panel.
					panel = new JPanel();
					break;
				}
			}

			if (teleaudiologyEnabled) {

				CallPanel teleaudiologyPanel = new CallPanel();
				teleaudiologyPanel.sessionListener = this;

				System.out.println("TeleaudiologyPanel created: addOrSelectTab");
				JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, teleaudiologyPanel);
				// The divider sits at the TestPanel's preferred width of 1230.
				splitPane.setDividerLocation(1230);
				tabs.add(tabKey, splitPane);

			} else tabs.add(tabKey, panel);

		} else {

			if (teleaudiologyEnabled) {
				// Reopening a wrapped tab rebinds its CallPanel's session listener to this panel.
				if (tabs.getComponentAt(index) instanceof JSplitPane) {
					JSplitPane pane = (JSplitPane) tabs.getComponentAt(index);
					CallPanel teleaudiologyPanel = (CallPanel) pane.getRightComponent();
					teleaudiologyPanel.sessionListener = this;
				}
			}

		}

		// Selecting triggers the change listener only if the index differs from the current
		// selection.
		tabs.setSelectedIndex(index);
	}

	public final void setTeleaudiology(boolean state) {

		// The flag is set first so that the conversion, and any callbacks it triggers, see the new
		// mode. If turning it on fails the connectivity check, convertPanel calls back into this
		// method with false, which unwraps the tab again and leaves the flag false.
		teleaudiologyEnabled = state;
		System.out.println("teleaudiology before: " + teleaudiologyEnabled);
		convertPanel(state, tabs.getSelectedIndex());
		System.out.println("teleaudiology after: " + teleaudiologyEnabled);

	}

	/**
	 * Always appends a new results tab, even if one with this title already exists, and selects
	 * it.
	 */
	public final void openAutoTest() {
		String tabKey = AppConfig.getInstance().messages.getString("test_auto");
		tabs.add(tabKey, new ResultsPanel(this));
		tabs.setSelectedIndex(tabs.getTabCount() - 1);
	}

	public final void selectFirstTab() {

		if (tabs.getTabCount() > 0) tabs.setSelectedIndex(0);
	}

	public final void updateTabs() {

		int count = tabs.getTabCount();

		for (var i = 0; i < count; i++) {

			TestPanel panel = getTabPanel(i);

			if (panel != null) {
				// This method calls startTest and restartTabs calls stopTest; both visit every
				// tab, not just the selected one.
				panel.startTest();
				panel.revalidate();
				panel.repaint();
			}
		}

	}

	public final void restartTabs() {

		int count = tabs.getTabCount();

		for (var i = 0; i < count; i++) {

			TestPanel panel = getTabPanel(i);

			if (panel != null) {
				panel.stopTest();
				panel.revalidate();
				panel.repaint();
			}
		}

	}

	public final void closeTab(final String title) {

		int count = tabs.getTabCount();

		for (var i = 0; i < count; i++) {

			// Only the first tab whose title matches is paused and removed, with no confirmation;
			// if nothing matches, nothing happens.
			if (title.equalsIgnoreCase(tabs.getTitleAt(i))) {
				getTabPanel(i).pauseTest();
				tabs.remove(i);
				break;
			}

		}
	}

	public final void setTabsRunning(final boolean state) {

		if (currentPanel != null) {
			currentPanel.setRunning(state);
		}
	}

	/**
	 * Searches for a tab title in the tabbed pane. If a tab with the given title
	 * exists, returns its index; otherwise returns -1.
	 *
	 * @param title the title to search for
	 * @return the index of the tab with the given title, or -1 if not found
	 */
	private int findTab(final String title) {

		int index = -1;

		for (var i = 0; i < tabs.getTabCount(); i++) {

			if (title.equalsIgnoreCase(tabs.getTitleAt(i))) {
				// There is no break, so with duplicate titles, such as openAutoTest can create,
				// the last matching index is returned.
				index = i;
			}
		}

		return index;
	}

	public final CallPanel getTeleaudiologyPanel() {

		// Expects the selected tab to be a split pane; otherwise the cast throws.
		JSplitPane pane = (JSplitPane) tabs.getSelectedComponent();
		return (CallPanel) pane.getRightComponent();
	}

	private TestPanel getTabPanel(final int index) {

		TestPanel panel = null;

		// Returns null for -1. Otherwise the tab's component is first brought in line with the
		// current mode, so reading a panel can replace the tab's content.
		if (index != -1) {

			if (teleaudiologyEnabled) {

				System.out.println("TeleaudiologyPanel selected: getTabPanel");
				if (tabs.getComponentAt(index) instanceof JSplitPane) {
					JSplitPane pane = (JSplitPane) tabs.getComponentAt(index);
					pane.getRightComponent();
					panel = (TestPanel) pane.getLeftComponent();
				} else panel = convertPanel(true, index);

			} else {
				if (tabs.getComponentAt(index) instanceof TestPanel) panel = (TestPanel) tabs.getComponentAt(index);
				else panel = convertPanel(false, index);
			}
		}

		return panel;
	}

	private TestPanel convertPanel(boolean enabled, final int index) {

		TestPanel panel = null;

		if (index != -1) {

			System.out.println("convert panel index != -1 ");

			if (enabled) {

				System.out.println("convert panel teleaudiology");
				// Expects a bare TestPanel at this index. A placeholder goes in first, so the
				// TestPanel leaves the tab pane before the split pane takes it as a child.
				panel = (TestPanel) tabs.getComponentAt(index);
				tabs.setComponentAt(index, new JPanel());
				CallPanel teleaudiologyPanel = new CallPanel();
				teleaudiologyPanel.sessionListener = this;
				System.out.println("TeleaudiologyPanel created: convertPanel");
				JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, teleaudiologyPanel);
				splitPane.setDividerLocation(1229);
				tabs.setComponentAt(index, splitPane);
				
				// A failed connectivity check turns the toolbar's teleaudiology control and the
				// mode back off, which unwraps this tab again.
				if (!teleaudiologyPanel.checkConnectivity()) {
					toolBar.resetTeleaudiology();
					setTeleaudiology(false);
				}
				
			} else {

				System.out.println("convert panel NOT teleaudiology");

				// Disconnects the call before putting the TestPanel back as the tab's content; a
				// tab that is already bare is returned as it is.
				if (tabs.getComponentAt(index) instanceof JSplitPane) {
					JSplitPane pane = (JSplitPane) tabs.getComponentAt(index);
					CallPanel teleaudiologyPanel = (CallPanel) pane.getRightComponent();
					if (teleaudiologyPanel != null) {
						System.out.println("teleaudiologyPanel NOT null before");
						teleaudiologyPanel.disconnect();
						System.out.println("teleaudiologyPanel NOT null after");
					}
					panel = (TestPanel) pane.getLeftComponent();
					tabs.setComponentAt(index, panel);
				} else panel = (TestPanel) tabs.getComponentAt(index);
			}

		}

		return panel;
	}

	private void confirmCloseTab(final int index) {

		final var title = tabs.getTitleAt(index);
	    
	    final var msg = AppConfig.getInstance().messages;
	    
	    ThresholdSeries[] results;
	    
	    // The results array is chosen by the tab's localized title; tabs that match none of the
	    // test titles get null.
	    if (title.equalsIgnoreCase(msg.getString("test_audiometry"))) {
	        results = AppState.testRegistry.audiometryTests;
	    } else if (title.equalsIgnoreCase(msg.getString("test_high_frequency"))) {
	        results = AppState.testRegistry.highFrequencyTests;
	    } else if (title.equalsIgnoreCase(msg.getString("test_speech"))) {
	        results = AppState.testRegistry.speechTests;
	    } else if (title.equalsIgnoreCase(msg.getString("test_auto"))) {
	        results = AppState.testRegistry.autoTests;
	    } else if (title.equalsIgnoreCase(msg.getString("otoscope"))) {
	        results = null;
	    } else {
	        results = null; //all non-test tabs default here (otoscope, etc.)
	    }
	    
	    // hasData is true when at least one series in the array has results.
	    boolean hasData = false;
	    if(results != null) {
	    	for(ThresholdSeries r : results) {
	    		if(!r.results.isEmpty()) {
	    			hasData =  true;
	    			break;
	    		}
	    	}
	    }
		
		final var message = MessageFormat.format(msg.getString("tab_remove"), title);

		final String[] options;
		// With data there are three buttons (cancel, keep, remove), and without it two (cancel,
		// close), so index 1 means keep or close in either case.
		if (hasData) {
		   options = new String[] {msg.getString("cancel"), msg.getString("session_keep"), msg.getString("session_remove")};
		} else {
		   options = new String[] {msg.getString("cancel"), msg.getString("close")};
		}
				
		final var retVal = JOptionPane.showOptionDialog(null, message, msg.getString("auris"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		// retVal 1 closes the tab and leaves the results. Index 0, or -1 when the dialog is
		// dismissed, does nothing.
		if (retVal == 1) {
			getTabPanel(index).pauseTest();
			tabs.remove(index); //keep log of this test, discard test panel
			
		} else if ( retVal == 2 ) {
			// retVal 2 only exists when data is present; every series in the array is cleared
			// before the tab is removed.
			if(results!= null) {
				for(ThresholdSeries r : results) {
				    r.clearResults();
				}
			}
			getTabPanel(index).pauseTest();
			tabs.remove(index);
			// The session now differs from what was stored.
			AppState.testRegistry.markDirty();
			
		}
		
	}

	@Override
	public void setLevel(int level) {

		// A level of 2 switches teleaudiology off and resets the toolbar before the current test
		// is refreshed.
		if (level == 2) {
			toolBar.resetTeleaudiology();
			setTeleaudiology(false);
		}

		currentPanel.refreshTest();

	}

	@Override
	public void sendFeedback(int step) {

		currentPanel.setStep(step);
	}

	@Override
	public void playNoise(final String duration) {

		double time = Double.parseDouble(duration);
		// Durations of 10 or less become 5: "8" gives 5, "10" gives 5 and "12" stays 12. A
		// non-numeric string throws NumberFormatException.
		time = time > 10 ? time : 5;

		// The calibration index is 2 when the peltor option is set and 0 otherwise; it is passed
		// with the current test's level to CalibrationTable.getValue.
		int calibration = AppConfig.getInstance().peltor ? 2 : 0;
		int level = CalibrationTable.getValue(currentPanel.getLevel(), calibration);

		if (teleaudiologyEnabled) {

			// The meter is updated only when teleaudiology is on and the selected tab is wrapped;
			// otherwise nothing is shown.
			if (tabs.getSelectedComponent() instanceof JSplitPane) {

				JSplitPane pane = (JSplitPane) tabs.getSelectedComponent();
				CallPanel receiverPanel = (CallPanel) pane.getRightComponent();

				if (receiverPanel != null) {
					receiverPanel.audioMeter.level = time;
					receiverPanel.audioMeter.threshold = level;
					receiverPanel.audioMeter.repaint();
				}
			}
		}
	}

	@Override
	public void showStimulus() {

		// Forwards to finishTest. This and the remaining callbacks each map onto a TestPanel
		// method with a different name.
		currentPanel.finishTest();

	}

	@Override
	public void setBoxState(boolean muted) {

		currentPanel.setMuted(muted);

	}

	@Override
	public void runTransducers() {

		currentPanel.onShow();

	}

	@Override
	public void stop() {

		currentPanel.onHide();

	}
}
