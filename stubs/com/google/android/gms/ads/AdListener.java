// Stands in for the ad service's banner listener (the ad SDK is not served here; a plain
// stand-in that serves no ad). Like the listener it replaces, each event does nothing unless
// overridden. The stand-in AdView raises only onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener
{
	/** An ad was clicked (never raised by the stand-in). */
	public void onAdClicked ()
	{
	}

	/** The load failed; the stand-in's every load ends here with "no ad". */
	public void onAdFailedToLoad (LoadAdError error)
	{
	}

	/** An ad was closed (never raised by the stand-in). */
	public void onAdClosed ()
	{
	}

	/** An ad was loaded (never raised by the stand-in). */
	public void onAdLoaded ()
	{
	}
}
