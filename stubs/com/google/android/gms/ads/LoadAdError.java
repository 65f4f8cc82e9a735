// Stands in for the ad service's load-error class (the ad SDK is not served here; a plain
// stand-in that serves no ad): what a load reports when no ad comes.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
	public LoadAdError (String message)
	{
		super (message);
	}
}
