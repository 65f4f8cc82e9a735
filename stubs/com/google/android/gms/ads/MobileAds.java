// Stands in for the ad service's entry point (the ad SDK is not served here;
// a plain stand-in that serves no ad). Initialising has nothing to set up and completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
	/** Reports completion to the listener straight away. */
	public static void initialize (Context context, OnInitializationCompleteListener listener)
	{
		listener.onInitializationComplete (new InitializationStatus ());
	}
}
