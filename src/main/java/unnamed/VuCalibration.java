package unnamed;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JOptionPane;

/**
 * Calibrates VU meter display range based on reference noise level.
 */
public final class VuCalibration {
  /**
   * Kept as the level when the reference file can't be opened or yields no bytes.
   */
  public double level = 30;

  private byte[] buffer;

  public VuCalibration() {
    try {
      InputStream stream = new FileInputStream(AudiogramHelper.noiseFilePath(7, 0));
      // One second of 16-bit audio: channels × rate × 2, so stereo at 44100 Hz gives 176400 bytes.
      // If the format can't be read the size is 0. The format is read from a second stream of the
      // file, because reading it closes that stream.
      buffer = new byte[readBytesPerSecond(new FileInputStream(AudiogramHelper.noiseFilePath(7, 0)))];
      LevelCalculator calculator = new LevelCalculator();

      try {
        int read = stream.read(buffer, 0, buffer.length);

        // A zero or negative read leaves the default level in place.
        if (read > 0)
          level = calculator.computeDb(buffer, read);
      } catch (Exception e) {
        System.out.println("VUCalibration: " + e.getMessage());
      }
    } catch (Exception e) {
      AppConfig app = AppConfig.getInstance();
      ResourceBundle messages = app.messages;
      JOptionPane.showMessageDialog(null, e.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  private static int readBytesPerSecond(InputStream inputStream) {
    int bytesPerSecond = 0;

    try {
      BufferedInputStream buffered = new BufferedInputStream(inputStream);
      AudioInputStream stream = AudioSystem.getAudioInputStream(buffered);
      AudioFormat format = stream.getFormat();
      int channels = format.getChannels(), sampleRate = (int) format.getSampleRate();
      stream.close();
      buffered.close();
      // The factor 2 assumes 2 bytes per sample, matching the 16-bit decoding in LevelCalculator.
      bytesPerSecond = channels * sampleRate * 2;
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }

    return bytesPerSecond;
  }

  public final double getScale() {
    // Level 30 gives 120 / 60 = 2.0. A higher reference level gives a smaller scale.
    return 120d / (2 * level);
  }
}
