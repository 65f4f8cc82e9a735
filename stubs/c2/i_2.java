// Stands in for the ad service's full-screen-content callback of an interstitial (the ad SDK is
// not served here; a plain stand-in that serves no ad, so no interstitial ever calls it).
package c2;

public abstract class i_2
{
	/** The ad was dismissed. */
	public abstract void b ();

	/** The ad failed to show. */
	public abstract void c (a_2 adError);

	/** The ad was shown. */
	public abstract void e ();
}
