// Stands in for the ad service's initialisation-complete listener (the ad SDK is not served
// here; a plain stand-in that serves no ad).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
	void onInitializationComplete (InitializationStatus initializationStatus);
}
