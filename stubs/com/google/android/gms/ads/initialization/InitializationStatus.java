// Stands in for the ad service's initialisation status (the ad SDK is not served here; a plain
// stand-in that serves no ad): the stand-in has no adapters, so the status carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
}
