/*
 * Callbacks that SignalingClient makes as socket events arrive; onConnectionLost gets true for
 * error and reconnect_failed, and false for disconnect.
 */
package unnamed;

import org.json.JSONObject;

public interface SignalingListener {
    void onConnected();
    void onConnectionLost(boolean retry);
    void onJoined();
    void onPeerJoined();
    void onOffer(JSONObject data);
    void onAnswer(JSONObject data);
    void onCandidate(JSONObject data);
    void onPeerLeft();
}
