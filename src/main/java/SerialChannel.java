import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Communication channel that exchanges length-prefixed packets with a server over a pair of blocking streams.
 */
public final class SerialChannel extends Channel {
	
	/**
	 * Class constructor.
	 * @param stateRef Reference to current session object.
	 */
	public SerialChannel( Session stateRef, InputStream input, OutputStream output ) {
		super( stateRef );  
		
		// store streams
		this.input = input; this.output = output;
		
		// finish initial handshake
		handshake();
		
		if ( !stateRef.isAuthenticated() ) onAuthFailed();	// check if authentication succeded
		else {
			byte errCode = -1;	// check if client and server protocol versions match each other
			if ( protocolVersion != 0 ) {
				if ( protocolVersion < 4 ) errCode = 9;
				else if ( protocolVersion > 4 ) errCode = 10;
			
				if ( errCode != -1 ) {
					send( new byte[] { 111, errCode } );
					
					try{ this.flushQueue(); }
					catch ( IOException ioEx ){}
					
					this.shutdown();
				}
			}
		}
		stateRef.setState( "c" );
		
	}

	/**
	 * Performs channel closure.
	 */
	public final void close() {
		// cancel any send or receive subroutine
		running = false;
		
		// close i/o streams
		try{ input.close(); }
		catch ( Exception e ){}
		try{ output.close(); }
		catch ( Exception e ){}
	}
	
	/**
	 * Class variables.
	 */
	private InputStream input;	// input stream
	private OutputStream output;	// output stream
	private boolean reading = false;	// packet read mutex
	
	/**
	 * Flushes the send queue.
	 * @throws IOException Network error.
	 */
	protected final void flushQueue() throws IOException {		
		// prepare data for transmission
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		
		// get all values in the queue
		while ( sendQueue.size() > 0 ) {
			// get first element of queue
			byte[] ip = ( byte[] ) this.sendQueue.elementAt( 0 );
			sendQueue.removeElementAt( 0 );
			
			// transform this array into buffer bytes and send them
			if ( ip.length > 0 ) {
				dataStream.write( GameState.intToBytes( ip.length ) );
				dataStream.write( ip );
			}
		}
		
		// send packets in one block
		if ( dataStream.size() > 0 ) {
			this.output.write( dataStream.toByteArray() );
			this.output.flush();
		}
		
	}
	
	/**
	 * Reads an entire packet from the network connection.
	 * The packet data is then passed to <code>onPacket( data )</code>.
	 */
	protected final void readPacket() throws IOException {	
		if ( this.reading ) return;
		this.reading = true;
		
		// ok, at this point we can read the packet
		byte dH[] = new byte[ 4 ]; this.readFully( dH );
		int arrayLength = GameState.bytesToInt( dH );
		if ( arrayLength < 0 ) throw new IOException( "invalid packet length: " + arrayLength );
		
		// cycle input to read entire data packet, growing the buffer as data arrives
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		byte chunk[] = new byte[ 1024 ];
		int remaining = arrayLength;
		while ( remaining > 0 ) {
			int b = this.input.read( chunk, 0, Math.min( remaining, chunk.length ) );
			if ( b < 0 ) throw new IOException( "connection closed" );
			packet.write( chunk, 0, b );
			remaining -= b;
		}
		byte data[] = packet.toByteArray();
		
		// forward entire array to callback function
		onPacket( data ); this.reading = false;
	}
	
	private void readFully( byte[] buf ) throws IOException {
		// read stream until the buffer is full
		int b = 0, n = 0;
		while ( n < buf.length ) {
			if ( ( b = this.input.read( buf, n, buf.length - n ) ) < 0 ) throw new IOException( "connection closed" );
			n += b;
		}		
	}
}
