/*
 * Plays sounds through Java Sound clips opened on a mixer whose name contains the configured sound
 * card name, falling back to the system default clip. playFile and play each open a new clip and
 * pass it to start. start places the clip in one of two slots, the one-shot clip or the looped
 * clip, closing whatever that slot held before. Slot changes go through the synchronized start,
 * stopLoop and stopAll of the single shared instance, while opening a clip happens before that
 * lock is taken.
 */
package unnamed;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

/**
 * Plays WAV files and sample data through the box's sound card (AppConfig.soundCardName), or the
 * default output when there is none. It holds one clip played once (a speech list) and one looped
 * clip (a noise).
 */
public final class AudioPlayer {

    private static AudioPlayer instance;

    /**
     * The clip played once; SpeechTestPanel pauses and resumes it.
     */
    public Clip clip;

    /**
     * Where the paused clip stopped, in microseconds.
     */
    public long framePosition;

    private Clip loopClip;

    /**
     * Lazily creates the one instance; synchronized so two threads asking at once still share it.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) instance = new AudioPlayer();
        return instance;
    }

    private AudioPlayer() {
    }

    /**
     * Plays a WAV file; exclusive stops every other sound first, and loop repeats it until
     * stopLoop or stopAll (a new looped sound replaces the old one).
     */
    public void playFile(String fileName, boolean exclusive, boolean loop) throws Exception {
        // Clip.open reads the stream's data, so the stream can be closed by try-with-resources
        // once the clip has it.
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(fileName))) {
            Clip c = newClip();
            c.open(in);
            start(c, exclusive, loop);
        }
    }

    public void play(AudioFormat format, byte[] data, boolean exclusive, boolean loop) throws Exception {
        Clip c = newClip();
        c.open(format, data, 0, data.length);
        start(c, exclusive, loop);
    }

    public synchronized void stopLoop() {
        close(loopClip);
        loopClip = null;
    }

    public synchronized void stopAll() {
        stopLoop();
        close(clip);
        clip = null;
        framePosition = 0;
    }

    private synchronized void start(Clip c, boolean exclusive, boolean loop) {
        // stopAll runs before the new clip is stored, so an exclusive sound clears both slots,
        // including a running loop.
        if (exclusive) stopAll();
        if (loop) {
            // Only one loop plays at a time: the previous looped clip is stopped and closed before
            // this one takes its place.
            stopLoop();
            loopClip = c;
            c.loop(Clip.LOOP_CONTINUOUSLY);
        } else {
            // The previous one-shot clip is closed and framePosition reset, so a pause position
            // never carries over to a new clip.
            close(clip);
            clip = c;
            framePosition = 0;
            c.start();
        }
    }

    private static Clip newClip() throws LineUnavailableException {
        String card = AppConfig.getInstance().soundCardName;
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            // Several mixers can match one card; getClip throws IllegalArgumentException on those
            // without clip support, and the loop moves on.
            if (info.getName().contains(card)) {
                try {
                    return AudioSystem.getClip(info);
                } catch (IllegalArgumentException e) {
                    // this mixer of the card has no clips; try the next one
                }
            }
        }
        return AudioSystem.getClip();
    }

    private static void close(Clip c) {
        if (c != null) {
            // Stops before closing so playback ends at once, then close frees the audio line.
            c.stop();
            c.close();
        }
    }
}
