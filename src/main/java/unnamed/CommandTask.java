package unnamed;

import java.util.Vector;

/**
 * The handler bound to a markup element (onclick, call, onload, timer, a submit, a post): it runs
 * its script, or else sends its action to the server as a component request whose answer is
 * loaded into the page, then runs the tasks nested in its tag.
 */
public final class CommandTask implements ChildNode
{
	public String action;
	public String script;
	public ActionEvent element;
	/** The id of the form whose values are posted. */
	public String form;
	/** The control this task listens to (a post chooser). */
	public ActionEvent owner;
	public Vector children = new Vector();
	private ScreenController screen;
	private String destination;

	public CommandTask(ScreenController screen, ActionEvent element)
	{
		this.screen = screen;
		this.element = element;
	}

	/**
	 * The id of the element the request acts on ("go").
	 */
	public final void setDestination(String id)
	{
		destination = id;
	}

	public final void run()
	{
		if(script != null)
		{
			new CommandRunner(script, screen).run();
		}
		else if(action != null)
		{
			ComponentRequest request = new ComponentRequest(screen, destination != null ? destination : form, element, action,
					form != null && screen.getComponent(form) instanceof Container ? (Container)screen.getComponent(form) : null);
			new ScreenLoader(screen, request, screen.getRootContainer());
			request.start();
		}
		for(int i = 0; i < children.size(); i++)
		{
			ScreenController.show((ChildNode)children.elementAt(i));
		}
	}

	public final ScreenController getPage()
	{
		return screen;
	}
}
