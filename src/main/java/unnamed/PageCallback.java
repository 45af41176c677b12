package unnamed;

/**
 * Markup content bound to a page that is applied when run.
 */
public interface PageCallback
{
	Screen2 getPage();

	void run();

	void onStart();
}
