// Stands in for the ad service's initialisation-complete listener (the ad SDK is not served
// here; a plain stand-in that serves no ad).
package h2;

public interface c_2
{
	void a (b_2 initializationStatus);
}
