import java.util.Vector;

import javax.microedition.midlet.MIDlet;

// Stand-in for the ad service's client library, which this build does not have. It always answers
// "no ad" (null) at once and never touches the network, so midlet.run takes its own fallback.
public final class AdManager
{
	public static Vector load( MIDlet midlet, String appId )
	{
		return null;
	}
}
