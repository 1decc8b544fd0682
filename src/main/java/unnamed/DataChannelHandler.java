/*
 * Reacts to a WebRTC data channel for a CallPanel session. When the channel reaches OPEN it starts
 * local media, hides the dialog and, if media started, shows the stimulus. Each incoming message
 * is read as UTF-8 JSON whose "cmd" field picks an action, which is forwarded to the session's
 * experiment or status listener, mostly through the Swing event thread.
 */
package unnamed;

import dev.onvoid.webrtc.RTCDataChannel;
import dev.onvoid.webrtc.RTCDataChannelBuffer;
import dev.onvoid.webrtc.RTCDataChannelObserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

final class DataChannelHandler implements RTCDataChannelObserver 
{
	private RTCDataChannel channel;
	private CallPanel session;

	DataChannelHandler ( CallPanel session, RTCDataChannel channel ) 
	{
		this.session = session;
		this.channel = channel;
	}

	@Override
	public final void onBufferedAmountChange ( long arg0 )
	{
	}

	@Override
	public final void onStateChange() 
	{
		if ( this.channel.getState().name().equals( "OPEN" ) )
		{
			boolean started = this.session.startLocalMedia();
			this.session.hideDialog();
			// Only showStimulus is deferred to the Swing event thread. The two calls above run on
			// the callback thread. A call cancelled for want of devices has no test to show.
			if ( started ) SwingUtilities.invokeLater( () -> this.session.sessionListener.showStimulus() );
		}
	}

	@Override
	public final void onMessage ( RTCDataChannelBuffer buffer )
	{	
		ByteBuffer data = buffer.data;
		byte[] array = null;
		
		// A heap buffer's backing array is taken as it is; a direct buffer has no array, so its
		// bytes up to the limit are copied out.
		if ( data.hasArray() ) array = data.array();
		else { array = new byte[data.limit()]; data.get(array); }
		
		try
		{
			// A message that is not valid JSON or lacks "cmd" throws JSONException, which is
			// printed and the message dropped; unknown commands match no case and do nothing.
			JSONObject object = new JSONObject( new String( array, StandardCharsets.UTF_8 ) );
			String command = object.get( "cmd" ).toString();
			switch ( command )
			{
				case "usbCam": 
						System.out.println( "usbCam");
						AppConfig.getInstance();
						try 
						{
							Boolean.parseBoolean( object.get( "state" ).toString() );
						} 
						catch (JSONException e1) { e1.printStackTrace(); }
					break;
				
				case "box":
						try 
						{
							// Boolean.parseBoolean yields true only for "true" in any letter case,
							// so any other state value counts as closed.
							this.session.dialogOpen =  Boolean.parseBoolean( object.get( "state" ).toString() );
							System.out.println( "box: " + this.session.dialogOpen );
							
							// Runs on the callback thread, unlike the queued branches below.
							AppState.ready = this.session.dialogOpen;
							this.session.sessionListener.setBoxState( session.dialogOpen );
						} 
						catch (JSONException e1) { e1.printStackTrace(); }
					break;
					
				case "transducers":
					System.out.println( "transducers" );
					this.session.sessionListener.runTransducers();
					break;
					
				case "feedback":
					System.out.println( "feedback" );
					if ( this.session.sessionListener != null )
					{
						String state = object.get( "state" ).toString();
						// The state string is read here on the callback thread and only the
						// listener call is queued; "press" sends code 20, "release" sends 21, and
						// anything else sends nothing.
						SwingUtilities.invokeLater( () ->
						{
							if ( state.equals( "press" ) ) {
								this.session.sessionListener.sendFeedback( 20 );
							} else if ( state.equals( "release" ) ) {
								this.session.sessionListener.sendFeedback( 21 );
							}
						});
					}
					break;
					
				case "noise":
						String file = object.get( "state" ).toString();
						SwingUtilities.invokeLater( () ->
						{
							if ( this.session.sessionListener != null ) this.session.sessionListener.playNoise( file );
						});
					break;
				
				case "speechStatus":
						System.out.println( "speechStatus" );
						if ( this.session.statusListener != null )
						{
							boolean state = Boolean.parseBoolean( object.get( "state" ).toString() );
							SwingUtilities.invokeLater( () -> 
							{
								this.session.statusListener.onSpeechStatus( state );
							});
						}
						
						break;
			}
		} 
		catch (JSONException e) { e.printStackTrace(); }
	}
}
