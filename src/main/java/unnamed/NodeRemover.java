package unnamed;

/**
 * A partial page update: the element registered under an id is taken out of its container and
 * the new element takes its place (and its id).
 */
public final class NodeRemover
{
	private final ScreenController screen;
	private final String targetId;
	private final ActionEvent node;
	
	public NodeRemover(ScreenController screen, String targetId, ActionEvent node)
	{
		this.screen = screen;
		this.targetId = targetId;
		this.node = node;
	}
	
	public void run()
	{
		ActionEvent old = screen.getComponent(targetId);
		if(old == null || old == node || !(old.getParent() instanceof Container))
		{
			return;
		}
		Container parent = (Container)old.getParent();
		// the items after the old one are taken off and put back after the new one
		int index = parent.indexOfItem(old);
		int count = parent.getChildCount();
		ActionEvent[] after = new ActionEvent[count - index - 1];
		for(int i = count - 1; i > index; i--)
		{
			after[i - index - 1] = parent.getChild(i);
			parent.removeItem(after[i - index - 1]);
		}
		parent.removeItem(old);
		old.destroy();
		parent.addItem(node);
		for(int i = 0; i < after.length; i++)
		{
			parent.addItem(after[i]);
		}
		screen.namedComponents.put(targetId, node);
	}
}
