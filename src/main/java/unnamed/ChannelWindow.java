/*
 * Shows one channel's video in an undecorated frame and plays a file's video and audio on a
 * background thread, looping until stopped. startPlayback stores the file and output line, sets
 * the volatile playing flag and starts a thread on run. run sends images to the VideoPanel2 and
 * volume-scaled samples to the line, then calls startPlayback again at end of file if the flag is
 * still set. stopPlayback clears the flag, which the decode loop tests on every iteration.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ResourceBundle;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public final class ChannelWindow extends JFrame implements Runnable {

    private final VideoPanel2 panel;
    private final int channel;
    private SourceDataLine line;
    /**
     * Gain in fifteenths applied to each audio sample; the default 7 gives about 0.47.
     */
    int volume = 7;
    private String fileName = "";
    private volatile boolean playing = false; // используем volatile
    ChannelListener listener;

    public ChannelWindow(int channel) {
        ResourceBundle bundle = AppConfig.getInstance().messages;
        String index = "";
        // Channel 1 is left, 3 is center and 2 is right; any other number leaves the label empty
        // for both the title and the test text.
        if (channel == 1) {
            index = bundle.getString("chan_left").toUpperCase();
        } else if (channel == 3) {
            index = bundle.getString("chan_center").toUpperCase();
        } else if (channel == 2) {
            index = bundle.getString("chan_right").toUpperCase();
        }

        this.setTitle(bundle.getString("vroa") + " " + index);
        this.channel = channel;
        this.panel = new VideoPanel2(index);
        JPanel gp = new JPanel();
        gp.setLayout(new OverlayLayout(gp));

        // Because it sits on a transparent glass pane with an OverlayLayout, the button floats
        // over the video at the top right instead of taking layout space.
        JButton close = new JButton("✕");
        close.setAlignmentX(Component.RIGHT_ALIGNMENT);
        close.setAlignmentY(Component.TOP_ALIGNMENT);
        close.setForeground(new Color(0x33FFFFFF, true));
        close.setBackground(new Color(0x66000000, true));
        close.addMouseListener(new ButtonHoverListener(close));
        close.setFont(new Font("Ariel", Font.PLAIN, 40));
        close.setBorder(null);
        close.setFocusable(false);
        // dispose fires windowClosed, which makes WindowCloseListener2 stop playback and notify
        // the listener.
        close.addActionListener(e -> {
            this.dispose();
        });

        gp.add(close);
        this.setGlassPane(gp);
        gp.setVisible(true);
        gp.setOpaque(false);
        this.add(panel);
        // Must come before pack and setVisible, because decoration can only change while the frame
        // is not yet displayable.
        this.setUndecorated(true);

        this.pack();
        this.setVisible(true);
        this.addWindowListener(new WindowCloseListener2(this, channel));
    }

    public final void setTestMode(boolean display) {
        if (display)
            this.panel.showTestPattern();
        else
            this.panel.setState(ViewState.NO_IMAGE);
    }

    public final void startPlayback(String fn, SourceDataLine line) {
        this.fileName = fn;
        this.line = line;
        playing = true;
        // Each call starts a new thread, so looping runs as a chain of threads, one per pass
        // through the file.
        new Thread(this).start();
    }

    public final void stopPlayback() {
        try {
            this.playing = false;
            if (listener != null) listener.channelStopped(this.channel);
        } catch (Exception ignore) {
        }
    }


    @Override
    public final void run() {
        avutil.av_log_set_level(avutil.AV_LOG_QUIET);
        try {
            // A stop that arrives before the thread gets here ends it without opening the file.
            if (!this.playing) return;
            FrameGrabber srcFile = new FFmpegFrameGrabber("vroa//" + this.fileName);
            srcFile.start();
            panel.setState(ViewState.ACTIVE);

            if (srcFile.getAudioChannels() > 0) {
                // 16-bit signed big-endian PCM at the file's rate and channel count, matching
                // ByteBuffer's default big-endian order used below.
                AudioFormat s = new AudioFormat(srcFile.getSampleRate(), 16, srcFile.getAudioChannels(), true, true);

                try {
                    if (line != null) {
                        line.open(s);
                        line.start();
                    }
                } catch (LineUnavailableException ignore) {
                }
            }

            Frame frame;
            // grabAtFrameRate waits to keep real-time pace, which also paces the audio writes.
            while (!Thread.interrupted() && this.playing && (frame = srcFile.grabAtFrameRate()) != null) {
                if (frame.image != null) {
                    panel.setFrame(frame);
                } else if (frame.samples != null) {
                    // Only the first sample buffer is read, as 16-bit shorts, and each short
                    // becomes two output bytes. Example at volume 7: sample 1000 becomes 466.7,
                    // truncated to 466.
                    ShortBuffer channelSamplesFloatBuffer = (ShortBuffer) frame.samples[0];
                    channelSamplesFloatBuffer.rewind();
                    ByteBuffer outBuffer = ByteBuffer.allocate(channelSamplesFloatBuffer.capacity() << 1);
                    for (int i = 0; i < channelSamplesFloatBuffer.capacity(); i++) {
                        short valD = channelSamplesFloatBuffer.get(i);
                        float val = valD * ((float) volume / 15);

                        outBuffer.putShort((short) val);
                    }
                    if (line != null)
                        line.write(outBuffer.array(), 0, outBuffer.capacity());
                    outBuffer.clear();
                }

            }
            // The line is closed after each pass and reopened by the next pass's open call.
            srcFile.stop();
            srcFile.release();
            if (line != null) {
                line.stop();
                line.flush();
                line.close();
            }

            // Still playing here means the file ran out rather than being stopped, so it is played
            // again; otherwise the panel is cleared to its 1x1 placeholder.
            if (!Thread.interrupted() && playing) {
                startPlayback(this.fileName, line);
            } else {
                panel.setFrame((Frame) null);
            }

        } catch (Exception e) {
            // Any failure while opening or decoding the file exits the whole application with
            // status 1.
            System.exit(1);
        }

    }

    public final void setHighlight(boolean heighlighted) {
        this.panel.setTestHighlight(heighlighted);
    }


}
