// Stands in for the ad service's banner listener (the ad SDK is not served here; a plain
// stand-in that serves no ad). Like the listener it replaces, each event does nothing unless
// overridden. The stand-in AdView raises only n, "the load failed".
package c2;

public abstract class b_2
{
	/** An ad was clicked (never raised by the stand-in). */
	public void M ()
	{
	}

	/** The load failed; the stand-in's every load ends here with "no ad". */
	public void n (j_2 error)
	{
	}

	/** An ad was closed (never raised by the stand-in). */
	public void s ()
	{
	}

	/** An ad was loaded (never raised by the stand-in). */
	public void t ()
	{
	}
}
