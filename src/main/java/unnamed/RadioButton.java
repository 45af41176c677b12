package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A radio button, grouped with the other radio buttons of the screen that have the same name:
 * choosing it clears them.
 */
public class RadioButton extends ChoiceItem
{
	private final ScreenController screen;
	
	public RadioButton(String label, Image icon, ScreenController screen, Attributes style)
	{
		super(label, icon, 1, style);
		this.screen = screen;
		checkable = true;
	}
	
	public void choose()
	{
		Object name = getAttribute("name");
		Vector same = name != null ? screen.findAllByName((String)name) : new Vector();
		for(int i = 0; i < same.size(); i++)
		{
			if(same.elementAt(i) instanceof RadioButton && same.elementAt(i) != this)
			{
				((RadioButton)same.elementAt(i)).selected = false;
				((RadioButton)same.elementAt(i)).repaint();
			}
		}
		selected = true;
		repaint();
		notifyChanged();
	}
	
	protected boolean round()
	{
		return true;
	}
}
