// Stands in for the ad service's full-screen-content callback of an interstitial (the ad SDK is
// not served here; a plain stand-in that serves no ad, so no interstitial ever calls it).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
	public abstract void onAdDismissedFullScreenContent ();

	public abstract void onAdFailedToShowFullScreenContent (AdError adError);

	public abstract void onAdShowedFullScreenContent ();
}
