package unnamed;

/**
 * A text field with suggestions: the elements built inside it (nodes, shown after it in its
 * container) and the given choices. While the user types, only the nodes whose label starts with
 * the text stay shown; choosing a node puts its value (or label) into the field. In mode 1 (a
 * choice field) a text that matches a single suggestion is completed to it; mode 2 leaves the
 * text free.
 */
public class AutocompleteField extends TextField implements ValueListener
{
	public int autocompleteMode = 1;
	
	/** Suggestion elements, in markup order. */
	public ActionEvent[] nodes = new ActionEvent[0];
	
	private final String[] choices;
	
	/** Matching ignores case. */
	private final boolean ignoreCase;
	
	public AutocompleteField(String label, String text, int maxSize, int constraints, String[] choices,
		boolean ignoreCase, Attributes style)
	{
		super(label, text, maxSize, constraints, style);
		this.choices = choices;
		this.ignoreCase = ignoreCase;
	}
	
	/** The nodes report to this field when chosen. */
	public void show()
	{
		super.show();
		for(int i = 0; i < nodes.length; i++)
		{
			nodes[i].setValueListener(this);
		}
	}
	
	/** A node was chosen: its value becomes the text. */
	public void onValue(ActionEvent node)
	{
		setText(valueOf(node));
		// the field holds the choice: the node is not posted as a selection of its own
		if(node instanceof ChoiceItem)
		{
			((ChoiceItem)node).selected = false;
		}
		filter();
		super.notifyChanged();
		// the chosen node may have left the page: the focus goes back to the field
		if(parent instanceof Container)
		{
			((Container)parent).setFocus(((Container)parent).indexOfItem(this));
		}
	}
	
	/** The text changed: the suggestions follow it. */
	public void notifyChanged()
	{
		filter();
		super.notifyChanged();
	}
	
	private String valueOf(ActionEvent node)
	{
		Object value = node.getAttribute("value");
		return value != null ? value.toString() : node.getLabel();
	}
	
	private boolean matches(String candidate, String text)
	{
		return candidate != null && (ignoreCase ? candidate.toLowerCase().startsWith(text.toLowerCase()) : candidate.startsWith(text));
	}
	
	/** Shows the matching nodes (all for an empty text) and completes a single match in mode 1. */
	private void filter()
	{
		String text = getText();
		String only = null;
		int found = 0;
		Container box = parent instanceof Container ? (Container)parent : null;
		for(int i = 0; box != null && i < nodes.length; i++)
		{
			box.removeItem(nodes[i]);
		}
		// the items after the field come off too, and go back after the shown nodes
		ActionEvent[] after = new ActionEvent[box != null ? box.getChildCount() - box.indexOfItem(this) - 1 : 0];
		for(int i = after.length - 1; i >= 0; i--)
		{
			after[i] = box.getChild(box.getChildCount() - 1);
			box.removeItem(after[i]);
		}
		for(int i = 0; i < nodes.length; i++)
		{
			if(matches(nodes[i].getLabel(), text))
			{
				if(box != null)
				{
					box.addItem(nodes[i]);
				}
				only = nodes[i].getLabel();
				found++;
			}
		}
		for(int i = 0; i < after.length; i++)
		{
			box.addItem(after[i]);
		}
		for(int i = 0; i < choices.length; i++)
		{
			if(matches(choices[i], text))
			{
				only = choices[i];
				found++;
			}
		}
		if(autocompleteMode == 1 && found == 1 && text.length() > 0 && !text.equals(only))
		{
			setText(only);
		}
	}
}
