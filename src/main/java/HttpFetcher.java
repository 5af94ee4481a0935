/*
 * Reads an HTTP response body into a string on its own thread, logs the exchange and raises
 * finished once done. Any exception closes whatever streams were opened, sets response to null and
 * logs the failure, so finished becomes true on success and failure alike. A static helper splits
 * text on one separator character.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable
{
	// control variables
	public boolean finished;

	private String response;

	// internal variables
	private HttpConnection connection;
	private InputStream input;
	private ByteArrayOutputStream buffer;

	// public methods
	public final void run()
	{
		// Cleared first so a poller sees false until this run ends.
		finished = false;

		try
		{
			// connect to address
			connection = (HttpConnection) Connector.open( null );
			input = connection.openInputStream();

			// open buffer stream
			buffer = new ByteArrayOutputStream ();
			GameState.appendLog( "networkConnector: sent = " + null );

			// check connection
			if ( ( connection == null ) || ( input == null ) || ( buffer == null ) ) throw ( new Exception() );

			// read output bytes
			int n = 0;
			while ( ( n = input.read() ) != -1 ) buffer.write( n );
			response = buffer.toString();
			buffer.toByteArray();

			// close connection
			if ( buffer != null ) buffer.close();
			if ( input != null ) input.close();
			if ( connection != null ) connection.close();

			GameState.appendLog( "networkConnector: received = " + response );
		}
		catch ( Exception e )
		{
			// error handling
			try
			{
				if ( buffer != null ) buffer.close();
				if ( input != null ) input.close();
				if ( connection != null ) connection.close();
			}
			catch ( Exception ee ){}

			response = null;

			GameState.appendLog( "networkConnector: fail " + e );
		}

		finished = true;
	}

	static public String[] split( String text, char separator )
	{
		if ( text != null )
		{
			// get number of required fields
			int count = 1;
			// The field count is one more than the number of separators, so "a,b" with ',' gives
			// 2.
			for ( int n = 0; n < text.length(); n++ ) if ( text.charAt( n ) == separator ) count++;

			// create array
			String res[] = new String[ count ];

			// fill with stuff
			for ( int n = 0; n < res.length; n++ ) res[ n ] = "";
			int pos = 0;
			// A separator at index 0 does not advance pos and newlines are dropped, so ",a" gives
			// ["a", ""].
			for ( int n = 0; n < text.length(); n++ )
			{
				// split here
				if ( text.charAt( n ) == separator ) { if ( n != 0 ) pos++; }
				else if ( text.charAt( n ) != '\n' ) res[ pos ] += "" + text.charAt( n );
			}

			// return all
			return res;
		}
		else return null;
	}
}
