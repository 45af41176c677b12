package unnamed;

import com.sc.mobile.app.SocioCell;

import javax.microedition.lcdui.Image;

/**
 * A list read from a Menu file: one entry per item (its icon from the item data, its label), and
 * choosing an entry runs the item's action script.
 */
public final class ListPage extends ScriptedScreen implements ItemCallback
{
	private ContainerForm form;
	private Menu list;
	private ActionEvent[] entries;

	public ListPage(Screen2 parent, DeviceFile src)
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
		form = new ContainerForm(list.menuName, CommandConstants.TITLE_STYLE);
		entries = new ActionEvent[list.itemLabels.length];
		for(int i = 0; i < entries.length; i++)
		{
			Image icon = null;
			try
			{
				icon = list.itemData[i].length > 0 ? Image.createImage(list.itemData[i], 0, list.itemData[i].length) : null;
			}
			catch(Exception e)
			{
			}
			entries[i] = icon != null ? (ActionEvent)new ImageNode(null, icon, 0, list.itemLabels[i], CommandConstants.ITEM_STYLE) : new FormItem(null, list.itemLabels[i]);
			entries[i].setAction(SocioCell.COMM_GOTO);
			entries[i].setCallback(this);
			form.addItem(entries[i], CommandConstants.ITEM_STYLE);
		}
		if(parentController != null)
		{
			form.addCommand(SocioCell.COMM_BACK);
		}
		form.addCommand(SocioCell.COMM_HOME);
		form.addCommand(SocioCell.COMM_REFRESH);
		form.addCommand(SocioCell.COMM_EXIT);
		SocioCell.get().setMenu(form);
		form.setListener(this);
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

	public final void deactivate()
	{
		super.deactivate();
		if(form != null)
		{
			form.destroy();
		}
		form = null;
	}

	public final Screen createPage()
	{
		return form;
	}
}
