// Stands in for the ad service's request class and its builder (the ad SDK is not served
// here; a plain stand-in that serves no ad). A request holds the extras bundles added per
// adapter class, e.g. AdMobAdapter with "npa" = "1" for non-personalised ads.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;

public class AdRequest
{
	private final HashMap<Class<?>, Bundle> networkExtras;

	AdRequest (HashMap<Class<?>, Bundle> networkExtras)
	{
		this.networkExtras = networkExtras;
	}

	/** The extras added for the adapter class, or null. */
	public Bundle getNetworkExtrasBundle (Class<?> adapterClass)
	{
		return networkExtras.get (adapterClass);
	}

	public static class Builder
	{
		private final HashMap<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle> ();

		public Builder addNetworkExtrasBundle (Class<?> adapterClass, Bundle extras)
		{
			networkExtras.put (adapterClass, extras);
			return this;
		}

		public AdRequest build ()
		{
			return new AdRequest (new HashMap<Class<?>, Bundle> (networkExtras));
		}
	}
}
