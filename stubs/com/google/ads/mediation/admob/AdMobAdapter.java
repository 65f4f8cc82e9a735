// Stands in for the ad service's AdMob mediation adapter (the ad SDK is not served here; a
// plain stand-in that serves no ad). The app uses only its class, as the key of the extras
// bundle of an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
