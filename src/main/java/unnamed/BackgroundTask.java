package unnamed;

/**
 * A view task that runs even while its screen is not showing (screen transitions).
 */
public interface BackgroundTask extends ChildNode
{
}
