/*
 * When a session description is created, applies it as the call's local description on the peer
 * connection and then sends it through the call's signaling channel.
 */
package unnamed;

import dev.onvoid.webrtc.RTCSessionDescription;

final class LocalDescriptionObserver extends SessionDescriptionFuture {

	private CallPanel owner;

	LocalDescriptionObserver(CallPanel panel) {
		owner = panel;
	}

	@Override
	public final void onSuccess(RTCSessionDescription rtcSessionDescription) {
		super.onSuccess(rtcSessionDescription);

		owner.session.peerConnection.setLocalDescription(rtcSessionDescription, new SetSessionDescriptionFuture());
		owner.session.signaling.sendDescription(rtcSessionDescription);
	}
}
