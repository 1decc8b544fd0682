/*
 * Stand-in for the patient-side program of a tele-audiology call, an outside program. It joins the
 * device's room on the signalling server, answers the tester's offer (or makes the offer when the
 * tester was there first), opens its own data channel to the tester and tells it that its box is
 * ready ({"cmd":"box","state":true}). It has no camera, microphone or box: it keeps every
 * message of the tester's data channel ("box" commands, "playNoise", "test", ...) in `received`.
 * No media flows.
 *
 * Run: java -cp <classpath> tele.PatientSide <server name> <room> (tele.audiometer.example room1
 * for app/RemoteDevices.xml), with the same hosts file and trust store options as the program (see
 * SignalingServer). It prints what it sees and gets. A third argument "listen" keeps it from opening
 * its own channel: the program then starts no media and asks for no devices, and the call stays up.
 */
package tele;

import dev.onvoid.webrtc.CreateSessionDescriptionObserver;
import dev.onvoid.webrtc.PeerConnectionFactory;
import dev.onvoid.webrtc.PeerConnectionObserver;
import dev.onvoid.webrtc.RTCAnswerOptions;
import dev.onvoid.webrtc.RTCConfiguration;
import dev.onvoid.webrtc.RTCDataChannel;
import dev.onvoid.webrtc.RTCDataChannelBuffer;
import dev.onvoid.webrtc.RTCDataChannelInit;
import dev.onvoid.webrtc.RTCDataChannelObserver;
import dev.onvoid.webrtc.RTCIceCandidate;
import dev.onvoid.webrtc.RTCOfferOptions;
import dev.onvoid.webrtc.RTCPeerConnection;
import dev.onvoid.webrtc.RTCSdpType;
import dev.onvoid.webrtc.RTCSessionDescription;
import dev.onvoid.webrtc.SetSessionDescriptionObserver;
import dev.onvoid.webrtc.media.audio.AudioDeviceModule;
import dev.onvoid.webrtc.media.audio.AudioLayer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public final class PatientSide implements PeerConnectionObserver {

    /** The tester's data channel messages, as received. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Events seen: "created", "joined", "join", "offer", "answer", "candidate", "bye" from the
     * signalling server, "tester channel" when the tester's data channel opens, "channel open" when
     * this side's channel opens.
     */
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** Whether this side opens its own data channel to the tester; false leaves it listening only. */
    public volatile boolean opensChannel = true;

    private final PeerConnectionFactory factory = new PeerConnectionFactory(new AudioDeviceModule(AudioLayer.kDummyAudio));
    private final Socket socket;
    private RTCPeerConnection peer;
    private RTCDataChannel channel;

    public PatientSide(String serverName, String room) throws Exception {
        socket = IO.socket("https://" + serverName + ":8088");
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("create or join",
                new JSONObject().put("room", room).put("type", "patient").toString()));
        socket.on("created", args -> events.add("created"));
        socket.on("join", args -> events.add("join"));
        socket.on("joined", args -> {
            events.add("joined");
            peer().createOffer(new RTCOfferOptions(), (Described) this::describe);
        });
        socket.on("bye", args -> {
            events.add("bye");
            close();
        });
        socket.on("message", args -> {
            JSONObject data = (JSONObject) args[0];
            String type = data.optString("type").toLowerCase();
            events.add(type);
            if (type.equals("offer")) {
                peer().setRemoteDescription(new RTCSessionDescription(RTCSdpType.OFFER, data.getString("sdp")), (Done) () -> { });
                peer.createAnswer(new RTCAnswerOptions(), (Described) this::describe);
            } else if (type.equals("answer")) {
                peer.setRemoteDescription(new RTCSessionDescription(RTCSdpType.ANSWER, data.getString("sdp")), (Done) () -> { });
            } else if (type.equals("candidate") && peer != null) {
                peer.addIceCandidate(new RTCIceCandidate(data.getString("id"), data.getInt("label"), data.getString("candidate")));
            }
        });
        socket.connect();
    }

    private synchronized RTCPeerConnection peer() {
        if (peer == null) {
            peer = factory.createPeerConnection(new RTCConfiguration(), this);
            if (!opensChannel) return peer;
            channel = peer.createDataChannel("patient", new RTCDataChannelInit());
            channel.registerObserver(new Observer() {
                @Override
                public void onStateChange() {
                    if (channel != null && channel.getState().name().equals("OPEN")) {
                        events.add("channel open");
                        send(new JSONObject().put("cmd", "box").put("state", true));
                    }
                }
            });
        }
        return peer;
    }

    private void describe(RTCSessionDescription description) {
        peer.setLocalDescription(description, (Done) () -> { });
        socket.emit("message", new JSONObject().put("type", description.sdpType.name().toLowerCase()).put("sdp", description.sdp));
    }

    /** Sends a message to the tester over this side's data channel. */
    public void send(JSONObject message) {
        try {
            channel.send(new RTCDataChannelBuffer(ByteBuffer.wrap(message.toString().getBytes(StandardCharsets.UTF_8)), false));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void close() {
        if (channel != null) {
            channel.unregisterObserver();
            channel.close();
            channel.dispose();
            channel = null;
        }
        if (peer != null) {
            peer.close();
            peer = null;
        }
    }

    /** Leaves the room and ends the call. */
    public void stop() {
        socket.disconnect();
        close();
        factory.dispose();
    }

    @Override
    public void onIceCandidate(RTCIceCandidate candidate) {
        socket.emit("message", new JSONObject().put("type", "candidate").put("label", candidate.sdpMLineIndex)
                .put("id", candidate.sdpMid).put("candidate", candidate.sdp));
    }

    @Override
    public void onDataChannel(RTCDataChannel tester) {
        events.add("tester channel");
        tester.registerObserver(new Observer() {
            @Override
            public void onMessage(RTCDataChannelBuffer buffer) {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                received.add(new String(bytes, StandardCharsets.UTF_8));
            }
        });
    }

    private interface Observer extends RTCDataChannelObserver {
        default void onBufferedAmountChange(long amount) { }
        default void onStateChange() { }
        default void onMessage(RTCDataChannelBuffer buffer) { }
    }

    private interface Described extends CreateSessionDescriptionObserver {
        default void onFailure(String error) {
            System.err.println("patient side: " + error);
        }
    }

    private interface Done extends SetSessionDescriptionObserver {
        default void onFailure(String error) {
            System.err.println("patient side: " + error);
        }
    }

    public static void main(String[] args) throws Exception {
        PatientSide patient = new PatientSide(args[0], args[1]);
        patient.opensChannel = args.length < 3 || !args[2].equals("listen");
        Thread messages = new Thread(() -> {
            while (true) {
                try {
                    System.out.println("patient side got: " + patient.received.take());
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        messages.setDaemon(true);
        messages.start();
        while (true) {
            System.out.println("patient side: " + patient.events.take());
        }
    }
}
