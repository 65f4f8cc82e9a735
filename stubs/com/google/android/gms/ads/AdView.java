// Stands in for the ad service's banner view (the ad SDK is not served here; a plain stand-in
// that serves no ad). It is an empty FrameLayout usable in a layout; a load reports "no ad" to
// its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdListener adListener;

	public AdView (Context context)
	{
		super (context);
	}

	public AdView (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}

	public void setAdListener (AdListener listener)
	{
		adListener = listener;
	}

	/** No ad is served: the listener, if any, hears that the load failed. */
	public void loadAd (AdRequest request)
	{
		if (adListener != null)
			adListener.onAdFailedToLoad (new LoadAdError ("No ad"));
	}

	/** Nothing is shown or refreshed, so there is nothing to pause. */
	public void pause ()
	{
	}

	/** Nothing is shown or refreshed, so there is nothing to resume. */
	public void resume ()
	{
	}

	/** After destroy the view reports nothing more. */
	public void destroy ()
	{
		adListener = null;
	}
}
