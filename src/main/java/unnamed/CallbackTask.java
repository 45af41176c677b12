package unnamed;

/**
 * Carries a result from a loader thread to the view thread: the target gets it there, and only
 * while its screen is showing.
 */
public final class CallbackTask implements ResultCallback, ChildNode
{
	private ScreenController screen;
	private ResultCallback target;
	private Object result;

	public CallbackTask(ScreenController screen, ResultCallback target)
	{
		this.screen = screen;
		this.target = target;
	}

	public final void onResult(Object result)
	{
		this.result = result;
		ScreenController.show(this);
	}

	public final void run()
	{
		target.onResult(result);
	}

	public final ScreenController getPage()
	{
		return screen;
	}
}
