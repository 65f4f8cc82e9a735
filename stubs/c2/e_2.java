// Stands in for the ad service's request class and its builder a_2 (the ad SDK is not served
// here; a plain stand-in that serves no ad). A request holds the extras bundles added per
// adapter class, e.g. AdMobAdapter with "npa" = "1" for non-personalised ads.
package c2;

import android.os.Bundle;

import java.util.HashMap;

public class e_2
{
	private final HashMap<Class<?>, Bundle> networkExtras;

	e_2 (HashMap<Class<?>, Bundle> networkExtras)
	{
		this.networkExtras = networkExtras;
	}

	/** The extras added for the adapter class, or null. */
	public Bundle getNetworkExtrasBundle (Class<?> adapterClass)
	{
		return networkExtras.get (adapterClass);
	}

	public static class a_2
	{
		private final HashMap<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle> ();

		/** addNetworkExtrasBundle */
		public a_2 b (Class<?> adapterClass, Bundle extras)
		{
			networkExtras.put (adapterClass, extras);
			return this;
		}

		/** build */
		public e_2 c ()
		{
			return new e_2 (new HashMap<Class<?>, Bundle> (networkExtras));
		}
	}
}
