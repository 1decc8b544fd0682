/*
 * Stops a channel's playback and reports it closed when its window closes. Both windowClosing and
 * windowClosed do this, so a window that fires both events sends channelStopped and channelClosed
 * twice.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener2 extends WindowAdapter {
    private ChannelWindow window;
    private int channel;

    WindowCloseListener2(ChannelWindow window, int channel) {
        this.window = window;
        this.channel = channel;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        this.window.stopPlayback();
        if (window.listener != null) window.listener.channelClosed(this.channel);
    }

    @Override
    public final void windowClosed(WindowEvent e) {
        super.windowClosed(e);
        this.window.stopPlayback();
        if (window.listener != null) window.listener.channelClosed(this.channel);
    }
}
