// Stands in for the ad service's error class (the ad SDK is not served here; a plain stand-in
// that serves no ad). Its message says why nothing was served or shown.
package c2;

public class a_2
{
	private final String message;

	public a_2 (String message)
	{
		this.message = message;
	}

	@Override
	public String toString ()
	{
		return message;
	}
}
