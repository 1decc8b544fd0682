/*
 * Shows a fixed-size dialog with no owner that lists the labels returned by
 * AppState.configuration.slots[i].findList(s, flag), under a bold heading showing s. The labels
 * sit in a white grid inside a scroll pane, and columnsFor picks the column count from the longest
 * label. The print button draws that grid onto one page. The close button and the window's close
 * box both dispose the dialog, the second through DialogCloser.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public final class ResultsDialog extends JDialog {
	// Short labels are laid out in five columns, long ones in a single column.
	private static int columnsFor(ArrayList tablecounts) {
		// The longest label decides the layout, and 15 characters is the cut-off: labels "Left"
		// and "Right ear" (longest 9) give five columns, while one 20-character label forces a
		// single column. An empty list keeps n at 0 and gives 5.
		int n = 0;
		for (LabeledValue tablecount : (ArrayList<LabeledValue>) tablecounts) {
			if (n < tablecount.label.length())
				n = tablecount.label.length();
		}
		if (n < 15)
			return 5;
		return 1;
	}

	public ResultsDialog(String s, int i, boolean flag) {
		// The cast picks the JDialog(Dialog) constructor, because a bare null would match several
		// overloads; the null owner leaves the dialog with no parent window.
		super((JDialog) null);
		addWindowListener(new DialogCloser(this));
		setForeground(SystemColor.control);
		setResizable(false);
		setBounds(100, 500, 600, 350);
		getContentPane().setLayout(new BorderLayout());
		JLabel jlabel;
		add(jlabel = new JLabel((new StringBuilder()).append(s).append(" ").toString()), "North");
		jlabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		ArrayList tablecounts = AppState.configuration.slots[i].findList(s, flag);
		JPanel jpanel = new JPanel();
		int numberOfColumns = columnsFor(tablecounts);
		// Zero rows lets GridLayout add as many rows as the labels need, filling each row across
		// the chosen columns.
		jpanel.setLayout(new GridLayout(0, numberOfColumns));
		jpanel.setBackground(Color.white);
		for (Iterator iterator = tablecounts.iterator(); iterator.hasNext();) {
			LabeledValue tablecount = (LabeledValue) iterator.next();
			JLabel jlabel1 = new JLabel(tablecount.label);
			// Grid cells are centred, while the single-column list is left-aligned and indented by
			// two leading spaces.
			if (numberOfColumns > 1)
				jlabel1.setHorizontalAlignment(SwingConstants.CENTER);
			else {
				jlabel1.setHorizontalAlignment(SwingConstants.LEFT);
				jlabel1.setText((new StringBuilder()).append("  ").append(tablecount.label).toString());
			}
			jlabel1.setFont(new Font("Tahoma", Font.BOLD, 12));
			jpanel.add(jlabel1);
		}
		add(new JScrollPane(jpanel), "Center");
		JPanel jpanel1;
		(jpanel1 = new JPanel()).setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(jpanel1, "South");
		JButton jbutton;
		jpanel1.add(jbutton = new ActionButton("print", 90, 25));
		jbutton.addActionListener(event -> {
			PrinterJob printerjob;
			(printerjob = PrinterJob.getPrinterJob()).setPrintable((graphics, pageformat, i1) -> {
				// Any page index above 0 returns NO_SUCH_PAGE (1), so only the first page is
				// printed; returning 0 is PAGE_EXISTS.
				if (i1 > 0)
					return 1;
				// The drawing is moved to the origin of the imageable area so the panel starts
				// inside the printer margins rather than being clipped by them.
				Graphics2D graphics2d;
				(graphics2d = (Graphics2D) graphics).translate(pageformat.getImageableX(), pageformat.getImageableY());
				jpanel.paint(graphics2d);
				return 0;
			});
			// Cancelling the print dialog returns without printing.
			if (!printerjob.printDialog())
				return;
			try {
				printerjob.print();
			} catch (PrinterException printerexception) {
			}
		});
		// Key code 67 is VK_C, which gives the close button C as its mnemonic.
		JButton jbutton1;
		(jbutton1 = new ActionButton("close", 90, 25)).setMnemonic(67);
		jpanel1.add(jbutton1);
		jbutton1.addActionListener(event -> dispose());
	}
}
