// Stands in for the ad service's entry point (initialisation) (the ad SDK is not served here;
// a plain stand-in that serves no ad). Initialising has nothing to set up and completes at once.
package c2;

import android.content.Context;

public class l_2
{
	/** initialize: reports completion to the listener straight away. */
	public static void a (Context context, h2.c_2 listener)
	{
		listener.a (new h2.b_2 ());
	}
}
