/*
 * Callbacks a channel window uses to report that its playback stopped or it closed.
 */
package unnamed;

public interface ChannelListener {
    void channelClosed(int channel);

    void channelStopped(int channel);
}
