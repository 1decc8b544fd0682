/*
 * Builds a vertical Swing panel of button groups for ear channel, conduction, signal type and
 * noise type, plus a response indicator, a VROA group (setup button, file list, level slider,
 * channel buttons) and a visualizer group of toggles. Each button calls a setter that marks one
 * button of its group active, stores the chosen integer id in a field and then notifies the
 * optional listener, which every event path checks for null. The groups depend on each other:
 * conduction id 2 enables and selects the both-channels option and disables the noise buttons, and
 * leaving it restores them and returns to the stored ear. The hearing-level and speech-sound
 * toggles exclude each other, and the visualizer group is shown in place of the signal group.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;

public final class AudioSettingsPanel extends JPanel{
  /**
   * Adds the groups in display order, then sets the starting selection by assigning the id fields
   * and active flags directly, so no listener call is made for the initial state; the listener
   * field is still null at that point anyway.
   */
  public AudioSettingsPanel(){
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(new EmptyBorder(0, 0, 0, 0));
    
    // Glue here and at the end of the constructor splits the spare height above and below, keeping
    // the groups vertically centred.
    add(Box.createVerticalGlue());
    add(createLabel("ear"));
    add(Box.createRigidArea(new Dimension(10, 3)));
    
    leftChannel = new LocalizedButton2("chan_left", 24, false);
    // Channel ids are 1 for left, 2 for right and 3 for both; setChannel and setConduction compare
    // against these values.
    leftChannel.addActionListener((var event) -> {
      setChannel(1);
    });
    add(leftChannel);
    add(Box.createRigidArea(new Dimension(10, 3)));
    
    rightChannel = new LocalizedButton2("chan_right", 24, false);
    rightChannel.addActionListener((var event) -> {
      setChannel(2);
    });
    add(rightChannel);
    add(Box.createRigidArea(new Dimension(10, 3)));
    
    bothChannels = new LocalizedButton2("chan_both", 24, false);
    bothChannels.addActionListener((var event) -> {
      setChannel(3);
    });
    add(bothChannels);
    add(Box.createRigidArea(new Dimension(10, 5)));
    
    add(createLabel("conduction"));
    add(Box.createRigidArea(new Dimension(10, 3)));
    
    // Conduction ids do not follow button order: air is 1, free field is 2 and bone is 3, and
    // setConduction treats id 2 specially.
    airConduction = new LocalizedButton2("cond_air", 24, false);
    airConduction.addActionListener((var event) -> {
      setConduction(1);
    });
    add(airConduction);
    add(Box.createRigidArea(new Dimension(10, 3)));
    
    boneConduction = new LocalizedButton2("cond_bone", 24, false);
    boneConduction.addActionListener((var event) -> {
      setConduction(3);
    });
    add(boneConduction);
    add(Box.createRigidArea(new Dimension(10, 3)));
    
    freeFieldConduction = new LocalizedButton2("cond_free_field", 24, false);
    freeFieldConduction.addActionListener((var event) -> {
      setConduction(2);
    });
    add(freeFieldConduction);
    add(Box.createRigidArea(new Dimension(10, 5)));
    
    signalPanel = new JPanel();
    signalPanel.setLayout(new BoxLayout(signalPanel, BoxLayout.Y_AXIS));
    signalPanel.add(createLabel("signal_type"));
    signalPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    steadySignal = new LocalizedButton2("signal_steady", 24, false);
    steadySignal.addActionListener((var event) -> {
      setSignalType(1);
    });
    signalPanel.add(steadySignal);
    signalPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    warbleSignal = new LocalizedButton2("signal_warble", 24, false);
    warbleSignal.addActionListener((var event) -> {
      setSignalType(2);
    });
    signalPanel.add(warbleSignal);
    signalPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    pulsedSignal = new LocalizedButton2("signal_pulsed", 24, false);
    pulsedSignal.addActionListener((var event) -> {
      setSignalType(3);
    });
    signalPanel.add(pulsedSignal);
    signalPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    // The signal group's narrow-band button shares the "noise_nbn" text key with the noise group's
    // first button, and both use id 4 in their own group.
    nbnSignal = new LocalizedButton2("noise_nbn", 24, false);
    nbnSignal.addActionListener((var event) -> {
      setSignalType(4);
    });
    signalPanel.add(nbnSignal);
    signalPanel.add(Box.createRigidArea(new Dimension(10, 5)));
    
    signalPanel.add(createLabel("noise_type"));
    signalPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    // Noise ids are 4, 5 and 6; the constructor starts noiseType at 4, so nbnNoise is the default.
    nbnNoise = new LocalizedButton2("noise_nbn", 24, false);
    nbnNoise.addActionListener((var event) -> {
      setNoiseType(4);
    });
    signalPanel.add(nbnNoise);
    signalPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    pinkNoise = new LocalizedButton2("noise_pink", 24, false);
    pinkNoise.addActionListener((var event) -> {
      setNoiseType(5);
    });
    signalPanel.add(pinkNoise);
    signalPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    whiteNoise = new LocalizedButton2("noise_white", 24, false);
    whiteNoise.addActionListener((var event) -> {
      setNoiseType(6);
    });
    signalPanel.add(whiteNoise);
    signalPanel.add(Box.createRigidArea(new Dimension(10, 5)));
    
    responsePanel = new JPanel();
    responsePanel.setLayout(new BoxLayout(responsePanel, BoxLayout.Y_AXIS));
    responsePanel.add(createLabel("response"));
    responsePanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    // The label takes a button's border to look like a button; its yellow background shows only
    // once setResponseOpaque(true) makes it opaque.
    responseLabel = new JLabel();
    responseLabel.setPreferredSize(new Dimension(110, 30));
    responseLabel.setMaximumSize(new Dimension(110, 30));
    responseLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    responseLabel.setBorder((new JButton()).getBorder());
    responseLabel.setBackground(Color.yellow);
    responsePanel.add(responseLabel);
    // The response group sits inside signalPanel, so setVisualization hides it together with the
    // signal and noise groups.
    signalPanel.add(responsePanel);
    
    vroaPanel = new JPanel();
    vroaPanel.setLayout(new BoxLayout(vroaPanel, BoxLayout.Y_AXIS));
    vroaPanel.add(createLabel("vroa"));
    vroaPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    vroaSetup = new LocalizedButton2("vroa_setup", 24, false);
    vroaSetup.setFocusable(false);
    vroaSetup.addActionListener((var event) -> {
      if(listener != null){
        // Screen coordinates of the button are passed so the listener can place whatever it opens
        // next to it; the button is showing when clicked, so getLocationOnScreen can be called
        // here.
        Point p = vroaSetup.getLocationOnScreen();
        listener.onVroaSetupRequested((int) p.getX(), (int) p.getY());
      }
    });
    vroaPanel.add(vroaSetup);
    vroaPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    fileComboBox = new JComboBox<>();
    fileComboBox.setPreferredSize(new Dimension(110, 24));
    fileComboBox.setMaximumSize(new Dimension(110, 24));
    fileComboBox.setBackground(Color.white);
    fileComboBox.setFocusable(false);
    // Filling the list needs only the combo box instance, so it can run before the box is added to
    // the panel.
    refreshFileList();
    vroaPanel.add(fileComboBox);
    vroaPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    // Level range is 0 to 15 starting at 7; the change listener fires on every value step,
    // including while the knob is dragged.
    levelSlider = new JSlider(0, 15, 7);
    levelSlider.setPreferredSize(new Dimension(110, 24));
    levelSlider.setFocusable(false);
    levelSlider.addChangeListener((var event) -> {
      if(listener != null){
        listener.onLevelChanged(levelSlider.getValue());
      }
    });
    vroaPanel.add(levelSlider);
    vroaPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    // VROA channel ids are 1 for left, 2 for right and 3 for centre, matching the main channel
    // ids; 0 in vroaChannel means none is selected.
    vroaLeft = new LocalizedButton2("chan_left", 24, false);
    vroaLeft.setFocusable(false);
    vroaLeft.addActionListener((var event) -> {
      setVroaChannel(1);
    });
    vroaPanel.add(vroaLeft);
    vroaPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    vroaCenter = new LocalizedButton2("chan_center", 24, false);
    vroaCenter.setFocusable(false);
    vroaCenter.addActionListener((var event) -> {
      setVroaChannel(3);
    });
    vroaPanel.add(vroaCenter);
    vroaPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    vroaRight = new LocalizedButton2("chan_right", 24, false);
    vroaRight.setFocusable(false);
    vroaRight.addActionListener((var event) -> {
      setVroaChannel(2);
    });
    vroaPanel.add(vroaRight);
    vroaPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    vroaPanel.setVisible(false);

    // Any audioMode other than 0 leaves the VROA channel buttons disabled for the life of the
    // panel, since nothing here enables them again.
    if(AppState.audioMode != 0){
      vroaLeft.setEnabled(false);
      vroaCenter.setEnabled(false);
      vroaRight.setEnabled(false);
    }
    
    // Nesting vroaPanel in signalPanel means setVroa only matters while visualization is off.
    signalPanel.add(vroaPanel);
    add(signalPanel);
    
    visualizerPanel = new JPanel();
    visualizerPanel.setLayout(new BoxLayout(visualizerPanel, BoxLayout.Y_AXIS));
    visualizerPanel.setVisible(false);
    visualizerPanel.add(createLabel("visualizer"));
    visualizerPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    showHearingLevels = new LocalizedButton2("visualizer_hearing_levels", 40, true);
    showHearingLevels.addActionListener((var event) -> {
      hearingLevelsOn = !hearingLevelsOn;
      showHearingLevels.setActive(hearingLevelsOn);
      
      // Switching hearing levels on turns speech sounds off first, so the listener gets
      // onSpeechSoundsToggled(false) before onHearingLevelsToggled(true).
      if(hearingLevelsOn && speechSoundsOn){
        showSpeechSounds.setActive(false);
        speechSoundsOn = false;
        if(listener != null)
          listener.onSpeechSoundsToggled(false);
      }
      
      if(listener != null)
        listener.onHearingLevelsToggled(hearingLevelsOn);
    });
    visualizerPanel.add(showHearingLevels);
    visualizerPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    showSpeechSounds = new LocalizedButton2("visualizer_speech_sounds", 40, true);
    showSpeechSounds.addActionListener((var event) -> {
      speechSoundsOn = !speechSoundsOn;
      showSpeechSounds.setActive(speechSoundsOn);
      
      // Mirror of the rule above: at most one of the two visualizer toggles is on after any click.
      if(speechSoundsOn && hearingLevelsOn){
        showHearingLevels.setActive(false);
        hearingLevelsOn = false;
        if(listener != null)
          listener.onHearingLevelsToggled(false);
      }
      
      if(listener != null)
        listener.onSpeechSoundsToggled(speechSoundsOn);
    });
    visualizerPanel.add(showSpeechSounds);
    visualizerPanel.add(Box.createRigidArea(new Dimension(10, 3)));
    
    highlightSelected = new LocalizedButton2("visualizer_highlight_selected", 40, true);
    highlightSelected.addActionListener((var event) -> {
      highlightOn = !highlightOn;
      highlightSelected.setActive(highlightOn);
      
      if(listener != null)
        listener.onHighlightToggled(highlightOn);
    });
    visualizerPanel.add(highlightSelected);
    // Highlight starts on without a listener call, unlike the other two toggles, which start off.
    highlightSelected.setActive(true);
    highlightOn = true;
    
    add(visualizerPanel);
    
    add(Box.createVerticalGlue());
    
    // An ear setting of 1 selects left; every other value selects right.
    if(AppState.settings.ear == 1){
      currentChannel = 1;
      leftChannel.setActive(true);
    }
    else{
      currentChannel = 2;
      rightChannel.setActive(true);
    }
    
    conduction = 1;
    signalType = 1;
    noiseType = 4;
    
    airConduction.setActive(true);
    steadySignal.setActive(true);
    nbnNoise.setActive(true);
    
    // Conduction starts as air, where the both-channels option is not offered; only setConduction
    // with id 2 enables it.
    bothChannels.setEnabled(false);
  }
  
  /**
   * Text comes from the shared message bundle and is upper-cased with the configured locale, so
   * case rules of that language apply; an unknown font family name makes Font fall back to a
   * default face.
   */
  private static JLabel createLabel(String key){
    AppConfig config;
    JLabel label;
    (
      label = new JLabel(
        (config = AppConfig.getInstance()).messages.getString(key).toUpperCase(config.locale)
      )
    )
    .setAlignmentX(Component.CENTER_ALIGNMENT);
    label.setFont(new Font("Segoe", Font.BOLD, 16));
    label.setForeground(UiConstants.textColor);
    return label;
  }
  
  /**
   * Selecting the already-current channel does nothing, so repeated clicks send no duplicate
   * events.
   */
  public final void setChannel(int channelId){
    if(currentChannel != channelId){
      leftChannel.setActive(channelId == 1);
      rightChannel.setActive(channelId == 2);
      bothChannels.setActive(channelId == 3);
      currentChannel = channelId;
      if(listener != null){
        listener.onChannelChanged(currentChannel);
      }
    }
  }
  
  /**
   * Example from air (1) to free field (2): both-channels is enabled, noise buttons are disabled,
   * setChannel(3) sends onChannelChanged(3), then onConductionChanged(2, 3). From free field to
   * bone (3): both-channels is disabled, noise is re-enabled and setChannel(ear) moves back, e.g.
   * to left for ear 1. From air to bone only both-channels is disabled and the channel is kept.
   */
  final void setConduction(int condType){
    if(conduction != condType){
      airConduction.setActive(condType == 1);
      boneConduction.setActive(condType == 3);
      freeFieldConduction.setActive(condType == 2);
      
      if(condType == 2){
        bothChannels.setEnabled(true);
        bothChannels.setActive(true);
        setNoiseEnabled(false);
        setChannel(3);
      }
      else{
        bothChannels.setEnabled(false);
        
        // This reads the previous conduction, so the assignment below must stay after this check
        // or leaving free field would not restore the channel.
        if(conduction == 2){
          setNoiseEnabled(true);
          setChannel(AppState.settings.ear);
        }
      }
      
      conduction = condType;
      if(listener != null){
        listener.onConductionChanged(conduction, currentChannel);
      }
    }
  }
  
  final void setSignalType(int signalId){
    if(signalType != signalId){
      steadySignal.setActive(signalId == 1);
      warbleSignal.setActive(signalId == 2);
      pulsedSignal.setActive(signalId == 3);
      nbnSignal.setActive(signalId == 4);
      
      signalType = signalId;
      if(listener != null)
        listener.onSignalTypeChanged(signalType);
    }
  }
  
  /**
   * Only changes whether the noise buttons can be clicked; noiseType and the active button are
   * left as they were.
   */
  private void setNoiseEnabled(boolean enabled){
    nbnNoise.setEnabled(enabled);
    pinkNoise.setEnabled(enabled);
    whiteNoise.setEnabled(enabled);
  }
  
  /**
   * JComboBox returns null here when the list is empty, e.g. when the vroa folder holds no files.
   */
  public final String getSelectedFile(){
    return (String) fileComboBox.getSelectedItem();
  }
  
  private void setNoiseType(int noiseId){
    if(noiseType != noiseId){
      nbnNoise.setActive(noiseId == 4);
      pinkNoise.setActive(noiseId == 5);
      whiteNoise.setActive(noiseId == 6);
      noiseType = noiseId;
      
      if(listener != null)
        listener.onNoiseTypeChanged(noiseType);
    }
  }
  
  /**
   * The narrow-band noise signal and the masking noise both play through the sound card, so the
   * signal is not offered while masking is on.
   */
  public final void setMaskingMode(boolean masking){
    nbnSignal.setEnabled(!masking);
  }
  
  /**
   * The visualizer group replaces the signal, noise, response and VROA groups while it is shown.
   */
  public final void setVisualization(boolean on){
    visualizerPanel.setVisible(on);
    signalPanel.setVisible(!on);
  }
  
  /**
   * Shows or hides the VROA group.
   */
  public final void setVroa(boolean vroa){
    vroaPanel.setVisible(vroa);
  }
  
  /**
   * Changing opacity does not repaint by itself, so the explicit repaint makes the yellow
   * background appear or vanish at once.
   */
  public final void setResponseOpaque(boolean opaque){
    responseLabel.setOpaque(opaque);
    responseLabel.repaint();
  }
  
  /**
   * Uses a "vroa" folder relative to the working directory and creates it if absent; if creation
   * fails, listFiles returns null and the list ends up empty.
   */
  public final void refreshFileList(){
    File dir;
    if(!(dir = new File("vroa")).exists() || !dir.isDirectory()){
      dir.mkdir();
    }
    
    File[] files = dir.listFiles();
    ArrayList<String> list = new ArrayList<>();
    
    if(files != null){
      File file;
      for(File currentFile : files){
        // Only regular files are listed; subfolders are skipped, and order is whatever listFiles
        // returns.
        if((file = currentFile).isFile()){
          list.add(file.getName());
        }
      }
    }
    
    // Clearing and refilling resets the selection; with the default model the first file added
    // becomes selected.
    fileComboBox.removeAllItems();
    
    String[] items;
    int len = (items = list.toArray(size -> new String[size])).length;
    for(int i = 0; i < len; ++i){
      String item;
      fileComboBox.addItem(item = items[i]);
    }
  }
  
  /**
   * The listener is told first, with selected true when the id differs from the current one.
   * Example: none selected, click left gives (1, true) and left becomes active; click left again
   * gives (1, false) and all are cleared; click right while left is on gives (2, true) and the
   * selection moves.
   */
  public final void setVroaChannel(int channelId){
    if(listener != null){
      listener.onVroaChannelSelected(channelId, vroaChannel != channelId);
    }
  
    // Повторное нажатие на выбранный канал снимает выбор
    if(vroaChannel == channelId){
      vroaLeft.setActive(false);
      vroaCenter.setActive(false);
      vroaRight.setActive(false);
      vroaChannel = 0;
    }
    else{
      vroaLeft.setActive(channelId == 1);
      vroaCenter.setActive(channelId == 3);
      vroaRight.setActive(channelId == 2);
      vroaChannel = channelId;
    }
  }
  
  private final LocalizedButton2 leftChannel;
  private final LocalizedButton2 rightChannel;
  private final LocalizedButton2 bothChannels;
  private final LocalizedButton2 airConduction;
  private final LocalizedButton2 boneConduction;
  private final LocalizedButton2 freeFieldConduction;
  private final LocalizedButton2 steadySignal;
  private final LocalizedButton2 warbleSignal;
  private final LocalizedButton2 pulsedSignal;
  final LocalizedButton2 nbnSignal;
  private final LocalizedButton2 nbnNoise;
  private final LocalizedButton2 pinkNoise;
  private final LocalizedButton2 whiteNoise;
  private final LocalizedButton2 showHearingLevels;
  private LocalizedButton2 showSpeechSounds;
  final LocalizedButton2 highlightSelected;
  private final LocalizedButton2 vroaSetup;
  final LocalizedButton2 vroaLeft;
  final LocalizedButton2 vroaCenter;
  final LocalizedButton2 vroaRight;
  private final JComboBox fileComboBox;
  private final JSlider levelSlider;
  private final JLabel responseLabel;
  /**
   * Hold the current ids of the channel, conduction, signal and noise groups; the setters compare
   * against them to skip unchanged selections.
   */
  int currentChannel;
  int conduction;
  int signalType;
  int noiseType;
  private int vroaChannel;
  private boolean hearingLevelsOn;
  private boolean speechSoundsOn;
  boolean highlightOn;
  /**
   * Package-private and null until set from elsewhere in the package; every event path checks it
   * before calling.
   */
  SettingsListener2 listener;
  /**
   * The panels are kept so the visibility setters can swap the signal, VROA and visualizer groups.
   */
  final JPanel signalPanel;
  final JPanel responsePanel;
  final JPanel vroaPanel;
  final JPanel visualizerPanel;
}
