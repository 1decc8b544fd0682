package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class LabelDialog extends javax.swing.JDialog {

    public LabelDialog() {
        super((JDialog) null);
        setIconImages(AudiogramUtil.getIcons());
        getContentPane().setLayout(new BorderLayout());

        ResourceBundle messages = AppConfig.getInstance().messages;
        setTitle(messages.getString("auris"));

        addWindowListener(new LabelDialogCloser(this));

        // image
        Image logo = AudiogramHelper.loadIcon("label.jpg");
        // Fixed item code; it goes into both the encoded barcode and the readable line below it,
        // so both must change together.
        String itemCode = "93090005910084";
        String serialNumber = AppState.serialNumber;
        String passcode = AppState.passcode;

        BufferedImage barcode = null;
        // Falls back to the raw serial number, so the label still shows something when the serial
        // does not parse as a date.
        String dateStr = serialNumber;

        SimpleDateFormat sdfBirthDate = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat sdfBirthDate2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Reads the leading six characters as yyMMdd and reformats them as yyyy-MM-dd; on a
            // ParseException dateStr keeps the raw serial.
            Date date = sdfBirthDate.parse(serialNumber);
            dateStr = sdfBirthDate2.format(date);
        } catch (ParseException ignore) {
        }

        try {
            String barcodeText = "" + '\u00F1' + "01" + itemCode + "11" + serialNumber + "21" + passcode;
            MultiFormatWriter writer = new MultiFormatWriter();
            // Encodes at 250 by 30 pixels; if encoding throws, barcode stays null and the panel is
            // still built.
            BitMatrix matrix = writer.encode(barcodeText, BarcodeFormat.CODE_128, 250, 30);
            barcode = MatrixToImageWriter.toBufferedImage(matrix);
        } catch (WriterException ignore) {
        }

        // Readable form of the same three fields, with each identifier in parentheses, drawn under
        // the barcode.
        String barcodeText2 = "(01) " + itemCode + " (11) " + serialNumber + " (21) " + passcode;

        // LabelPanel takes logo, barcode, barcode text, snText and passcode in that order, so the
        // passcode here becomes the bold string under the barcode text and dateStr the string
        // drawn to its right.
        JPanel imgPanel = new LabelPanel(logo, barcode, barcodeText2, passcode, dateStr);
        // LabelPanel draws at absolute pixel positions, so this fixed size has to match those
        // coordinates.
        imgPanel.setSize(new Dimension(387, 489));
        imgPanel.setPreferredSize(new Dimension(387, 489));
        getContentPane().add(imgPanel, BorderLayout.NORTH);

        // content
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(new EmptyBorder(0, 20, 20, 20));
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        contentPanel.add(Box.createRigidArea(new Dimension(10, 20)));
        contentPanel.add(new JLabel(messages.getString("version") + ": 3.00.02"));
        contentPanel.add(Box.createRigidArea(new Dimension(10, 20)));
        contentPanel.add(new JLabel(messages.getString("firmware_version") + ": 3.30"));
        contentPanel.add(Box.createRigidArea(new Dimension(10, 20)));
        contentPanel.add(new JLabel(messages.getString("serial_otoscope") + ": " + AppState.deviceVersion));

        // footer
        JPanel footerPanel = new JPanel();
        footerPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        getContentPane().add(footerPanel, BorderLayout.SOUTH);
        footerPanel.add(new JLabel(messages.getString("copyright")));
        
        
        //pack - dialog window
        this.pack();
        setModal(true);
        setResizable(false);
        // The close button does nothing by itself; LabelDialogCloser disposes the dialog instead.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(null);
        // Because the dialog is modal, this call does not return until the dialog is closed.
        this.setVisible(true);
    }

}
