// Stands in for the ad service's interstitial load callback (the ad SDK is not served here;
// a plain stand-in that serves no ad, so only a is ever called).
package l2;

public abstract class b_2
{
	/** The load failed. */
	public abstract void a (c2.j_2 loadAdError);

	/** An interstitial was loaded. */
	public abstract void b (a_2 interstitialAd);
}
