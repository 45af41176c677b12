package unnamed;

/**
 * A task run on the view thread for a screen. The view thread drops it while its screen is not
 * showing.
 */
public interface ChildNode extends Runnable {
	ScreenController getPage();
}
