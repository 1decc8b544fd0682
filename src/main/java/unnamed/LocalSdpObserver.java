/*
 * Passes each successful local description to the base future, applies it as the peer connection's
 * local description, then sends it through signaling.
 */
package unnamed;

import dev.onvoid.webrtc.RTCSessionDescription;

final class LocalSdpObserver extends SessionDescriptionFuture 
{
	private CallPanel session;
	
	LocalSdpObserver ( CallPanel session ) 
	{
		super();
		this.session = session;
	}
	
	@Override
	public final void onSuccess ( RTCSessionDescription description ) 
	{
		super.onSuccess( description );
		this.session.session.peerConnection.setLocalDescription( description, new SetSessionDescriptionFuture() );
		this.session.session.signaling.sendDescription( description );
	}
}
