/*
 * Loops a noise file from the "noise" folder, held whole in memory, over two audio lines that
 * alternate by pass: one full pass through the clip goes to one line, the next pass to the other.
 * start2 loads the file, opens and starts both lines and launches the thread running run, which
 * writes 512-byte chunks and reports each pass change to the PhaseListener. swapLine replaces an
 * idle line at once and leaves a playing one to the player thread.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class NoisePlayer implements Runnable
{
	private final String fileName;
	boolean    playing   ;
	SourceDataLine lineA;
	SourceDataLine lineB;
	
	private AudioFormat format; 
	private byte[]    audioData;
	private long      dataLength;
	
	/**
	 * True while the current pass is written to lineA, false while it goes to lineB; run toggles
	 * it at each pass start, so the first pass uses lineA.
	 */
	private boolean phaseA;
	PhaseListener listener;
	/**
	 * Set by swapLine for the playing line; run performs the swap after its next chunk and then
	 * clears the flag.
	 */
	private boolean pendingSwapA;
	private boolean pendingSwapB;
	private SourceDataLine pendingLineA;
	private SourceDataLine pendingLineB;

	public NoisePlayer( String fileName )
	{
		this.fileName  = fileName;
		this.playing   = false  ;
		this.lineA     = null   ;
		this.lineB     = null   ;
		this.phaseA    = false  ;
		this.pendingSwapA = false;
		this.pendingSwapB = false;
	}
	public final void start2( SourceDataLine line1, SourceDataLine line2 ) 
	{
		if ( !playing ) 
		{
			File folder = new File( "noise" );
			File file = new File( folder, this.fileName );
			// Canonical paths resolve ".." and links, so a name such as "../x.wav" that leads
			// outside the folder is refused and nothing plays.
			if ( !isInsideFolder( folder, file ) ) return;
			playing = true;
			this.lineA = line1;
			this.lineB = line2;
			
			try 
			{
				AudioInputStream stream = AudioSystem.getAudioInputStream( file );
				format = stream.getFormat();

				// Bytes per frame; for example, 16-bit stereo gives 2 × 2 = 4, so 1000 frames load
				// as 4000 bytes.
				int frameSize  = format.getChannels() * ( format.getSampleSizeInBits() / 8 );
				dataLength     = stream.getFrameLength() * frameSize;
				audioData      = new byte[ (int) dataLength ];
				int readAmount = stream.read( audioData );
				stream.close();

				if (readAmount != dataLength) 			throw new RuntimeException( "Read only " + readAmount + " of " + file + " out of " + dataLength + " sound bytes" );
				line1.open( format);
				line2.open( format);
				
			} catch (LineUnavailableException | UnsupportedAudioFileException | IOException e) { stop(); return; }

			line1.start();
			line2.start();
			new Thread( this ).start();
		}
	}
	/**
	 * Ends the loop: the player thread leaves at its next chunk, and both lines are stopped and
	 * closed, which also releases a write that is blocked on them. A later start2 plays again.
	 */
	public final void stop ()
	{
		if ( !playing ) return;
		playing = false;
		for ( SourceDataLine line : new SourceDataLine[] { this.lineA, this.lineB } )
		{
			if ( line != null )
			{
				line.stop();
				line.flush();
				line.close();
			}
		}
	}
	private static boolean isInsideFolder ( File folder, File file )
	{
		try
		{
			return file.getCanonicalFile().toPath().startsWith( folder.getCanonicalFile().toPath() );
		}
		catch ( IOException e ) { return false; }
	}
	public final void swapLine ( boolean isLineA, SourceDataLine newLine ) 
	{
		if ( isLineA ) 
		{
			// While phaseA is true lineA is the line being written, so swapping it here would cut
			// its audio off; the player thread swaps it instead.
			if ( this.phaseA ) 
			{
				this.pendingLineA = newLine;
				this.pendingSwapA = true;
				return;
			} 
			
			if ( this.lineA != null ) this.lineA.close();

			this.lineA = newLine;
			try {
				this.lineA.open( format );
			} catch (LineUnavailableException e) { stop(); return; }
			this.lineA.start();
		} 
		else 
		{
			if ( !this.phaseA ) 
			{
				this.pendingLineB = newLine;
				this.pendingSwapB = true;
				return;
			} 
			
			if ( this.lineB != null ) this.lineB.close();
			this.lineB = newLine;
			
			try {
				this.lineB.open( format );
			} catch (LineUnavailableException e) { stop(); return; }
			this.lineB.start();
		}
	}
	@Override public final void run()
	{
		int offset = 0;
		
		while ( !Thread.interrupted() && playing )
		{
			if ( offset == 0 ) 
			{
				this.phaseA = !this.phaseA;
				if ( this.listener != null ) 
				{ 
					listener.onPhaseA( this.phaseA ); 
					listener.onPhaseB( !this.phaseA ); 
				}
			}
			
			// The last chunk of a pass is whatever remains; for example, 1300 bytes go out as 512,
			// 512 and 276, and the short chunk resets offset to 0 so the next pass goes to the
			// other line.
			int bufferSize = (int) ( ( offset + 512 > dataLength ? dataLength - offset : 512 ) );
			if ( this.phaseA ) 
			{
				this.lineA.write(audioData, offset, bufferSize );
				offset = ( bufferSize != 512 ? 0 : offset + 512 );
				
				if ( this.pendingSwapA ) 
				{
					// The new line is opened and given the next chunk before it starts, and the
					// old line is drained first so its queued audio finishes before it is closed.
					SourceDataLine temp = this.pendingLineA;
					try {
						temp.open ( format );
					} catch (LineUnavailableException e) { stop(); return; }
					
					int writeSize    = (int)( ( offset + 512 > dataLength ? dataLength - offset : 512 ) );
					temp.write(audioData, offset, writeSize );
					offset = ( writeSize != 512 ? 0 : offset + 512 );
					
					this.lineA.drain();

					temp.start();
					this.lineA.close();
					this.lineA = temp;
					this.pendingSwapA = false;
				}
			} 
			else 
			{
				this.lineB.write( audioData, offset, bufferSize );
				offset = ( bufferSize != 512 ? 0 : offset + 512 );
				
				if ( this.pendingSwapB ) 
				{
					SourceDataLine temp = this.pendingLineB;
					try {
						temp.open( format );
					} catch (LineUnavailableException e) { stop(); return; }
					int writeSize = (int) ( ( offset + 512 > dataLength ? dataLength - offset : 512));
					temp.write( audioData, offset, writeSize );
					offset        = ( writeSize != 512 ? 0 : offset + 512 );

					this.lineB.drain();
					
					temp.start();
					this.lineB.close();
					this.lineB        = temp;
					this.pendingSwapB = false;
				}
			}
		}
	}
}
