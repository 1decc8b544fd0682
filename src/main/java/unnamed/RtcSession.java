/*
 * Holds one shared WebRTC session in public fields that other code fills in and reads: the peer
 * connection factory, connection, data and file channels, media tracks, chosen and available audio
 * and video devices, and a SignalingClient. getInstance builds the object on first call and checks
 * again inside a lock on the class, so only one instance is ever created. setSignalingListener
 * stores the listener in the signaling client, whose socket handlers call it.
 */
package unnamed;

import dev.onvoid.webrtc.PeerConnectionFactory;
import dev.onvoid.webrtc.RTCDataChannel;
import dev.onvoid.webrtc.RTCPeerConnection;
import dev.onvoid.webrtc.media.audio.AudioDevice;
import dev.onvoid.webrtc.media.audio.AudioDeviceModule;
import dev.onvoid.webrtc.media.audio.AudioTrack;
import dev.onvoid.webrtc.media.video.VideoDevice;
import dev.onvoid.webrtc.media.video.VideoDeviceSource;
import dev.onvoid.webrtc.media.video.VideoTrack;

import java.util.List;

public class RtcSession {
    public final SignalingClient signaling = new SignalingClient();

    public PeerConnectionFactory factory;
    public AudioDeviceModule audioModule;
    public RTCPeerConnection peerConnection;
    public RTCDataChannel dataChannel;
    public RTCDataChannel fileChannel;
    public VideoDeviceSource videoSource;
    public VideoDevice videoDevice;
    public AudioDevice audioInput;
    public AudioDevice audioOutput;
    public List<AudioDevice> captureDevices;
    public List<AudioDevice> renderDevices;
    public List<VideoDevice> videoDevices;
    public List audioSinks;
    public List videoSinks;
    public List candidates;
    public AudioTrack audioTrack;
    public VideoTrack localVideoTrack;
    public VideoTrack remoteVideoTrack;

    private static RtcSession instance;

    public static RtcSession getInstance() {
        if (instance == null) {
            synchronized (RtcSession.class) {
                if (instance == null) {
                    instance = new RtcSession();
                }
            }
        }

        return instance;
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain a session.
     */
    private RtcSession() {
    }

    public final void setSignalingListener(SignalingListener signalingListener) {
        this.signaling.listener = signalingListener;
    }
}
