package app.common;

import android.app.Activity;
import android.view.View;

import app.util.ProStatusChecker;
import gmin.app.reservations.hr2g.free.R;

/**
 * The app's ad set-up for an activity, run before its ads load (AdPreloadTask).
 */
public class AdSupport
{
	/**
	 * The activity's banner (R.id.adView) is shown for a non-pro user and hidden for a pro user,
	 * the rule AddAppointmentActivity applies to its own banner. An activity without a banner is
	 * left as it is.
	 */
	public static void init (Activity activity)
	{
		View banner = activity.findViewById (R.id.adView);
		if (banner != null)
			banner.setVisibility (ProStatusChecker.isPro (activity) ? View.GONE : View.VISIBLE);
	}
}
