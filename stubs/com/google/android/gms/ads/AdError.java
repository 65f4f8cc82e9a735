// Stands in for the ad service's error class (the ad SDK is not served here; a plain stand-in
// that serves no ad). Its message says why nothing was served or shown.
package com.google.android.gms.ads;

public class AdError
{
	private final String message;

	public AdError (String message)
	{
		this.message = message;
	}

	@Override
	public String toString ()
	{
		return message;
	}
}
