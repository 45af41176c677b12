/*
 * Builds a page from the Menu its source reads: each item becomes an entry with an icon decoded
 * from its item data, or a text item otherwise, and choosing an entry runs that item's action
 * script. load fills list and entries, so onCellAction relies on it having run; an unreadable
 * source calls back instead.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import javax.microedition.lcdui.Image;

/**
 * A list read from a Menu file: one entry per item (its icon from the item data, its label), and
 * choosing an entry runs the item's action script.
 */
public final class ListPage extends ScriptedScreen implements ItemCallback
{
	private Menu list;
	private ActionEvent[] entries;

	public ListPage(ScreenController parent, DeviceFile src)
	{
		super(src);
		parentController = parent;
	}

	public final void load(DeviceFile src)
	{
		pending = false;
		if((list = src.read()) == null)
		{
			call("back", new ScriptValue("void"));
			return;
		}
		ContainerForm page = new ContainerForm(list.menuName, CommandConstants.TITLE_STYLE);
		entries = new ActionEvent[list.itemLabels.length];
		for(int i = 0; i < entries.length; i++)
		{
			Image icon = null;
			try
			{
				// Empty item data gives no icon, and data that fails to decode is caught, so
				// either way the entry falls back to a FormItem.
				icon = list.itemData[i].length > 0 ? Image.createImage(list.itemData[i], 0, list.itemData[i].length) : null;
			}
			catch(Exception e)
			{
			}
			entries[i] = icon != null ? (ActionEvent)new ImageNode(null, icon, 0, list.itemLabels[i], CommandConstants.ITEM_STYLE) : new FormItem(null, list.itemLabels[i]);
			entries[i].setAction(SocioCell.COMM_GOTO);
			entries[i].setCallback(this);
			page.addItem(entries[i], CommandConstants.ITEM_STYLE);
		}
		addCommands(page, false);
		form = page;
		SocioCell.get().viewManager.show(this);
	}

	public final void onCellAction(Command command, ActionEvent item)
	{
		for(int i = 0; i < entries.length; i++)
		{
			if(entries[i] == item)
			{
				new CommandRunner(list.itemActions[i], this).run();
			}
		}
	}
}
