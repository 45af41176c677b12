package unnamed;

import com.sc.mobile.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the screen stack and the named views, and runs the view thread: screens are opened by a
 * queued transition, view tasks run one by one on that thread.
 */
public class ViewManager
{
	/** This manager as the application's run state: paused is set while the MIDlet is paused. */
	public ViewManager lifecycle = this;
	public boolean paused;
	public ScreenController currentScreen;
	/** The page of the current screen. */
	public Screen currentPage;
	/** The screens opened and not torn down yet. */
	public Vector screens = new Vector();
	/** View thread queue; also its monitor. */
	public Vector tasks = new Vector();
	public ChildNode currentTask;
	public PageContext pageContext = new PageContext();
	/** Display size in pixels. */
	public int width;
	public int height;
	/** Overlay of status views painted over every screen. */
	public Container rootView = new Container(false, CommandConstants.DEFAULT) {
		public void paint(int x, int y, int left, int right, Graphics g)
		{
			if(!isLaidOut())
			{
				measure(right - left, right - left, ViewManager.this.height);
			}
			super.paint(x, y, left, right, g);
		}
	};
	public AttributeMap namedViews = new AttributeMap();
	/** Screens whose opening is queued; component requests wait while there are any. */
	public Vector pendingViews = new Vector();
	/** The modal screen showing, or null. */
	public Object modalView;

	public ViewManager()
	{
		width = AppDisplay.getDisplayWidth();
		height = AppDisplay.getDisplayHeight();
		namedViews.put("socket", new StatusView());
		new ViewEventThread(this).start();
	}

	/**
	 * Makes the screen's page current (a torn-down screen is entered again instead). The screen
	 * shown before is torn down, unless the new one is an overlay (paused) shown over it.
	 */
	public void show(ScreenController screen)
	{
		if(screen.isActive())
		{
			screen.onEnter();
			return;
		}
		paused = false;
		currentPage = screen.createPage();
		AppDisplay.getDisplay(SocioCell.get()).setCurrent(currentPage);
		ScreenController previous = currentScreen;
		currentScreen = screen;
		if(!screen.paused)
		{
			modalView = null;
			if(previous != null && previous != screen)
			{
				previous.paused = false;
				previous.deactivate();
				previous.dispose();
				previous.children.clear();
				screens.removeElement(previous);
			}
		}
	}

	/**
	 * Queues the opening: a live screen is shown again, any other one is entered (and shows itself
	 * once its page exists).
	 */
	public void openScreen(final ScreenController screen)
	{
		if(!screens.contains(screen))
		{
			screens.addElement(screen);
		}
		pendingViews.addElement(screen);
		showNode(new BackgroundTask() {
			public ScreenController getPage()
			{
				return screen;
			}

			public void run()
			{
				pendingViews.removeElement(screen);
				if(!screen.isActive() && screen.createPage() != null)
				{
					show(screen);
				}
				else
				{
					screen.onEnter();
				}
			}
		});
	}

	/**
	 * Opens a modal screen over the current one.
	 */
	public void addScreen(ScreenController screen)
	{
		modalView = screen;
		hideScreen(screen);
	}

	/**
	 * Opens a screen over the current one, which stays as it is.
	 */
	public void hideScreen(ScreenController screen)
	{
		screen.paused = true;
		openScreen(screen);
	}

	public void showNode(ChildNode task)
	{
		synchronized(tasks)
		{
			tasks.addElement(task);
			tasks.notifyAll();
		}
	}

	public void hideView(String id)
	{
		if(namedViews.get(id) != null)
		{
			rootView.removeItem((ActionEvent)namedViews.get(id));
		}
	}
}
