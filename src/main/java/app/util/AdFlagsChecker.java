package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Decides whether ads are on: they are for a non-pro user.
 */
public class AdFlagsChecker
{
	/**
	 * The answer reaches the callback on the main thread, after this call returns: arg1 1 = ads
	 * on, 0 = off.
	 */
	public void checkAdsEnabled (Context ctx, Handler.Callback callback)
	{
		Message msg = new Message ();
		msg.arg1 = ProStatusChecker.isPro (ctx) ? 0 : 1;
		new Handler (Looper.getMainLooper (), callback).sendMessage (msg);
	}
}
