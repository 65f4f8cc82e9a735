// Stands in for the ad service's interstitial ad (the ad SDK is not served here; a plain
// stand-in that serves no ad): a load always reports "no ad", so no instance is ever handed out.
package l2;

import android.app.Activity;
import android.content.Context;

public abstract class a_2
{
	/** load: the stand-in serves no ad, so the callback hears "no ad". */
	public static void a (Context context, String adUnitId, c2.e_2 request, b_2 callback)
	{
		callback.a (new c2.j_2 ("No ad"));
	}

	/** setFullScreenContentCallback */
	public abstract void b (c2.i_2 callback);

	/** show */
	public abstract void d (Activity activity);
}
