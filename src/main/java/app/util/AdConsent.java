/*
 * Builds AdMob ad requests based on a consent flag kept in the app's package-named
 * SharedPreferences. setEuConsent writes the flag, hasEuConsent reads it, and buildAdRequest uses
 * that read to choose a personalized or a non-personalized request.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import gmin.app.reservations.hr2g.free.R;

public class AdConsent
{
	/**
	 * With consent the request is plain. Without it, including when no flag was ever stored, the
	 * "npa" extra set to "1" asks AdMob for non-personalized ads. Any exception leaves the result
	 * null, and callers check for null before loading.
	 */
	public AdRequest buildAdRequest (Context ctx)
	{
		AdRequest adRequest = null;
		try {
		if (this.hasEuConsent (ctx))
	         adRequest = new AdRequest.Builder ().build();
	    else
	         {
	         Bundle extras = new Bundle ();
	         extras.putString ("npa", "1");
	         adRequest = new AdRequest.Builder()
                      .addNetworkExtrasBundle (AdMobAdapter.class, extras)
                      .build ();
	         }
		}
		catch (Exception ex) {}
		return adRequest;
	}

	//context=Aktivitë, ku se prerdor Konsenti
    public void setEuConsent (Context activity, boolean value)
    {    
        SharedPreferences.Editor prefsEditor = activity.getSharedPreferences (activity.getPackageName(), Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean   (activity.getString (R.string.appShPref_admobcns_eu), value);
        // commit writes synchronously, so a hasEuConsent call made right after sees the new value.
        prefsEditor.commit(); 
    }

  //context=Aktivitë, ku se prerdor Konsenti
    public boolean hasEuConsent (Context activity)
    {
    SharedPreferences prefs = activity.getSharedPreferences (activity.getPackageName(),Context.MODE_PRIVATE);
          // Stored consent flag, false if it is not there
    boolean consent  = prefs.getBoolean (activity.getString (R.string.appShPref_admobcns_eu), false);
    return consent;
    }
}
