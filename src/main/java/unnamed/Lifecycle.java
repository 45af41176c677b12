package unnamed;

/**
 * Something that can become obsolete: a torn-down screen, a loader whose screen is gone, a request
 * no longer needed. Expired view tasks and queued messages are dropped.
 */
public interface Lifecycle
{
	boolean isExpired();
}
