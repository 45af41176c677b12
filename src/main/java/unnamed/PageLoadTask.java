package unnamed;

/**
 * A partial page update in an &lt;ajax-response&gt;: the root (url null), an &lt;evaluate&gt; block
 * whose tasks are run, or a block whose elements replace the element with id url.
 */
public final class PageLoadTask
{
	public ScreenController screen;
	public String url;

	public PageLoadTask()
	{
	}

	public PageLoadTask(ScreenController screen, String id)
	{
		this.screen = screen;
		this.url = id;
	}

	public PageLoadTask(ScreenController screen, boolean evaluate)
	{
		this.screen = screen;
		this.url = evaluate ? "" : null;
	}
}
