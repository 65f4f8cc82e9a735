// Stands in for the ad service's interstitial ad (the ad SDK is not served here; a plain
// stand-in that serves no ad): a load always reports "no ad", so no instance is ever handed out.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd
{
	/** The stand-in serves no ad, so the callback hears "no ad". */
	public static void load (Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback)
	{
		callback.onAdFailedToLoad (new LoadAdError ("No ad"));
	}

	public abstract void setFullScreenContentCallback (FullScreenContentCallback callback);

	public abstract void show (Activity activity);
}
