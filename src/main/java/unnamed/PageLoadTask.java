package unnamed;

/**
 * A partial page update in an &lt;ajax-response&gt;: the root (targetId null), an &lt;evaluate&gt; block
 * whose tasks are run, or a block whose elements replace the element with id targetId.
 */
public final class PageLoadTask
{
	public ScreenController screen;
	public String targetId;

	public PageLoadTask()
	{
	}

	public PageLoadTask(ScreenController screen, String id)
	{
		this.screen = screen;
		this.targetId = id;
	}

	public PageLoadTask(ScreenController screen, boolean evaluate)
	{
		this.screen = screen;
		this.targetId = evaluate ? "" : null;
	}
}
