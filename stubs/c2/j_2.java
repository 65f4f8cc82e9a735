// Stands in for the ad service's load-error class (the ad SDK is not served here; a plain
// stand-in that serves no ad): what a load reports when no ad comes.
package c2;

public class j_2 extends a_2
{
	public j_2 (String message)
	{
		super (message);
	}
}
