/*
 * Marks the owning report panel's settings dialog as changed on any insert, removal or attribute
 * change in a text field's document. The same instance logic serves every field, since it ignores
 * the event and only sets the shared flag.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listener to handle any input changes in text documents
 */
final class DirtyDocumentListener implements DocumentListener
{
	private ReportSettingsPanel owner;
		
	DirtyDocumentListener(ReportSettingsPanel panel)
	{
		owner = panel;
	}
	
	public final void changedUpdate(DocumentEvent e) 
	{ 
		markDirty(); 
	}

	public final void removeUpdate(DocumentEvent e) 
	{ 
		markDirty(); 
	}

	public final void insertUpdate(DocumentEvent e) 
	{ 
		markDirty(); 
	}

	/**
	 * Mark settings as changed
	 */
	private void markDirty()
	{
		owner.settings.settingsChanged = true;
	}
}
