package unnamed;

/**
 * Receives the outcome of a load or of a capture screen: a DeviceFile, a feed, or null when
 * cancelled.
 */
public interface ResultCallback
{
	void onResult(Object result);
}
