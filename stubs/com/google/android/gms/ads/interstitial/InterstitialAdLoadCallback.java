// Stands in for the ad service's interstitial load callback (the ad SDK is not served here;
// a plain stand-in that serves no ad, so only onAdFailedToLoad is ever called).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback
{
	public abstract void onAdFailedToLoad (LoadAdError loadAdError);

	public abstract void onAdLoaded (InterstitialAd interstitialAd);
}
