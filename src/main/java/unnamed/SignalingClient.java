/*
 * Connects to a socket.io signaling server over HTTPS on port 8088, joins a room as a tester, and
 * turns socket events into SignalingListener calls. connect registers every handler on the new
 * socket. On "connect" it notifies the listener and emits "create or join" with the room, and
 * incoming "message" events are routed by type to the offer, answer or candidate callbacks.
 * sendDescription sends a local description back as a "message" event, and disconnect detaches the
 * handlers before closing.
 */
package unnamed;

import dev.onvoid.webrtc.RTCSessionDescription;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignalingClient {
    Socket socket;

    SignalingListener listener;

    /**
     * A URISyntaxException from building the address is printed, not rethrown.
     */
    public final void connect(String serverName, String room) {
        try {
            socket = IO.socket("https://" + serverName + ":8088");
            socket.connect();
            socket.open();
            System.out.println(socket.connected());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        socket.on("connecting", args -> {
            System.out.println("connecting event");
        });
        socket.on("connect_error", args -> {
            System.out.println("connect event error");
            System.out.println(Arrays.toString(args));
        });
        socket.on("connect", args -> {
            System.out.println("connect event");

            if (listener != null) {
                listener.onConnected();
            }

            // The field is read again here because disconnect sets it to null.
            if (socket != null) {
                JSONObject data = new JSONObject();

                try {
                    data.put("room", room);
                    data.put("type", "tester");
                } catch (JSONException e) {
                }

                System.out.println("create or join");
                socket.emit("create or join", data.toString());
            }
        }).on("error", args -> {
            System.out.println("event error");
            System.out.println(Arrays.toString(args));
            if (listener != null) {
                listener.onConnectionLost(true);
            }
        }).on("reconnect_failed", args -> {
            if (listener != null) {
                listener.onConnectionLost(true);
            }
        }).on("disconnect", args -> {
            if (listener != null) {
                listener.onConnectionLost(false);
            }
        });

        socket.on("join", args -> {
            listener.onPeerJoined();
        });

        socket.on("joined", args -> {
            listener.onJoined();
        });

        socket.on("bye", args -> {
            listener.onPeerLeft();
        });

        // Only a JSONObject as the first argument is handled. Its type is compared without regard
        // to case, so OFFER and offer both reach onOffer; any other type is dropped without a
        // message.
        socket.on("message", args -> {
            Object json = args[0];
            if (json instanceof JSONObject) {
                JSONObject data = (JSONObject) json;
                String event = data.optString("type");

                if ("offer".equalsIgnoreCase(event)) {
                    listener.onOffer(data);
                } else if ("answer".equalsIgnoreCase(event)) {
                    listener.onAnswer(data);
                } else if ("candidate".equalsIgnoreCase(event)) {
                    listener.onCandidate(data);
                }
            } else {
                System.out.println("message is not a json object: " + json);
            }
        });
    }

    public final void disconnect() {
        if (socket != null) {
            // A disconnect asked for here is no connection loss: its "disconnect" event would
            // tear the call down a second time, on the socket's thread, while the caller does.
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    public final void sendDescription(RTCSessionDescription sessionDescription) {
        JSONObject jsonObject = new JSONObject();

        try {
            // sdpType.name() gives the enum constant's name, not a lowercase string; the message
            // handler above accepts either because it ignores case.
            jsonObject.put("type", sessionDescription.sdpType.name());
            jsonObject.put("sdp", sessionDescription.sdp);
            // The description is emitted as a JSONObject, unlike the join request, which is sent
            // as a string.
            socket.emit("message", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
