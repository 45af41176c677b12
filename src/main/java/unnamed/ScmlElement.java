package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.InputStreamReader;

/**
 * An embedded page (scml, iframe): a container that gets its markup from its src. When the load
 * delivers, the old content goes and the markup is built into this container, for its screen.
 */
public class ScmlElement extends Container implements ResultCallback
{
	private final ScreenController screen;
	
	public ScmlElement(ScreenController screen, Attributes style)
	{
		super(false, style);
		this.screen = screen;
	}
	
	protected String getStyleName()
	{
		return "scml";
	}
	
	public void onResult(Object result)
	{
		if(!(result instanceof CacheLoader) || !((CacheLoader)result).source.isOpen())
		{
			return;
		}
		PageContext context = SocioCell.get().viewManager.pageContext;
		ScreenController before = context.currentScreen;
		try
		{
			String markup = TagReader.read(new InputStreamReader(((CacheLoader)result).source.openInput(), "UTF-8"));
			while(children.size > 0)
			{
				removeItem(getChild(0));
			}
			context.currentScreen = screen;
			context.show(this, new TextBody(markup));
		}
		catch(Exception e)
		{
			SocioCell.get().error("page", e);
		}
		finally
		{
			context.currentScreen = before;
		}
		refreshLayout();
	}
}
