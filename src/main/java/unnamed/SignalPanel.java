package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The vertical container for the test signal selection widgets.
 */
public final class SignalPanel extends JPanel
{
   private final LocalizedButton2 leftButton;
   private final LocalizedButton2 rightButton;
   private final LocalizedButton2 steadyButton;
   private final LocalizedButton2 warbleButton;
   private final LocalizedButton2 pulsedButton;
   private final LocalizedButton2 noiseButton;
   private final JLabel           responseLabel;

   /**
    * 1 is left, 2 is right.
    */
   int  channel;
   /**
    * 1 steady, 2 warble, 3 pulsed, 4 the noise_nbn button.
    */
   int  signalType;
   SignalListener listener;


   /**
    * Constructor.
    */
   public SignalPanel()
   {
      /* top-to-middle container */

      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(Box.createVerticalGlue());
      this.add(createHeader("ear"));
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.leftButton = new LocalizedButton2("chan_left", 24, false);
      this.leftButton.addActionListener(event -> this.setChannel(1));
      this.add(this.leftButton);
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.rightButton = new LocalizedButton2("chan_right", 24, false);
      this.rightButton.addActionListener(event -> this.setChannel(2));
      this.add(this.rightButton);
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.add(createHeader("signal_type"));
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.steadyButton = new LocalizedButton2("signal_steady", 24, false);
      this.steadyButton.addActionListener(event -> this.setSignal(1));
      this.add(this.steadyButton);
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.warbleButton = new LocalizedButton2("signal_warble", 24, false);
      this.warbleButton.addActionListener(event -> this.setSignal(2));
      this.add(this.warbleButton);
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.pulsedButton = new LocalizedButton2("signal_pulsed", 24, false);
      this.pulsedButton.addActionListener(event -> this.setSignal(3));
      this.add(this.pulsedButton);
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.noiseButton = new LocalizedButton2("noise_nbn", 24, false);
      this.noiseButton.addActionListener(event -> this.setSignal(4));
      this.add(this.noiseButton);
      this.add(Box.createRigidArea(new Dimension(10, 5)));

      this.add(createHeader("response"));
      this.add(Box.createRigidArea(new Dimension(10, 3)));

      this.responseLabel = new JLabel();
      this.responseLabel.setPreferredSize(new Dimension(110, 30));
      // The maximum size keeps BoxLayout from stretching the label across the column.
      this.responseLabel.setMaximumSize(new Dimension(110, 30));
      this.responseLabel.setAlignmentX(0.5f);
      // Borrows a plain button's border so the label matches the buttons above it.
      this.responseLabel.setBorder(new JButton().getBorder());
      // The yellow shows only while the label is opaque; see setResponseHighlighted.
      this.responseLabel.setBackground(Color.yellow);

      this.add(this.responseLabel);
      this.add(Box.createVerticalGlue());

      /* initial channel and signal type */

      if(AppState.settings.ear == 1)
      {
         // The initial state comes from the settings with no listener call. Any ear value other
         // than 1 starts on the right.
         this.channel = 1;
         this.leftButton.setActive(true);
      }
      else
      {
         this.channel = 2;
         this.rightButton.setActive(true);
      }

      this.signalType = 1;
      this.steadyButton.setActive(true);
   }


   /**
    * Invoked internally or by the parent container to change the channel for which the test will be run.
    *
    * @param channel  front-end-encoded channel id .
    */
   public final void setChannel(int channel)
   {
      /* only do this if there is a genuine channel change */

      if(this.channel != channel)
      {
         this.leftButton.setActive(channel == 1);
         this.rightButton.setActive(channel == 2);

         // The listener runs before this.channel is updated, so reading channel inside it still
         // gives the old value. Repeating the current channel does nothing.
         if(this.listener != null)
            this.listener.channelChanged(channel);

         this.channel = channel;
      }
   }


   /**
    * Change the output signal type and notify the listener.
    *
    * @param signalType   programmatic name of the signal type to output
    */
   private void setSignal(int signalType)
   {
      /* do this on a signal type change only */

      if(this.signalType != signalType)
      {
         this.steadyButton.setActive(signalType == 1);
         this.warbleButton.setActive(signalType == 2);
         this.pulsedButton.setActive(signalType == 3);
         this.noiseButton.setActive(signalType == 4);

         // Unlike setChannel, the field is updated before the listener runs. Repeating the current
         // type does nothing.
         this.signalType = signalType;

         if(this.listener != null)
            this.listener.signalChanged(this.signalType);
      }
   }


   /**
    * Specify whether or not to show some visual indication that a response to a tone has been pressed.
    *
    * @param isResponse   true if had a response, false otherwise
    */
   public final void setResponseHighlighted(boolean isResponse)
   {
      // Highlighting works through opacity alone, because a non-opaque label does not paint its
      // background.
      this.responseLabel.setOpaque(isResponse);
      this.responseLabel.repaint();
   }


   /**
    * Create an upper-case section header label.
    *
    * @param id  the message key of the header text.
    */

   private static JLabel createHeader(String id)
   {
      AppConfig config = AppConfig.getInstance();
      // Upper-casing uses the configured locale, so case rules follow the interface language
      // rather than the JVM default.
      JLabel label = new JLabel(config.messages.getString(id).toUpperCase(config.locale));
      label.setAlignmentX(0.5f);

      label.setFont(new Font("Segoe", Font.BOLD, 16));
      label.setForeground(UiConstants.textColor);

      return label;
   }
}
