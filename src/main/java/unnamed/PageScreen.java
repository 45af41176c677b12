/*
 * Shows a tabbed screen whose tabs come from a Menu read from a DeviceFile, and lets scripts add,
 * remove and open tabs through call. Each tab's page URL is kept in the Menu's itemHelp entries,
 * and its PageSlot is created lazily on first selection in select. When free memory runs low, the
 * slot of the tab being left is released. tabSet, tabViews and the tab bar's contents are kept
 * index-aligned, so every change updates all of them together.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public final class PageScreen extends ScriptedScreen implements ResultCallback, TabHost
{
	protected TabBarView tabBar;
	private Menu tabSet;
	PageSlot[] tabViews;

	/** Index of the currently selected tab. */
	public int selectedIndex;
	
	public PageScreen(ScreenController previous, DeviceFile tabResource, String tabTitle)
	{
		super(tabResource);
		parentController = previous;
	}

	public final Value call(String methodID, Value parms)
	{
		if (methodID.equals("addTab"))
		{
			Menu oldSet = tabSet;
			// The first argument is the tab label, and the second is a URL that is wrapped in
			// iframe markup as the tab's help text.
			String label = ((ArgumentList) parms).elementValue(0).text;
			String help = new StringBuffer().append("<iframe src='").append(((ArgumentList) parms).elementValue(1).text).append("'/>").toString();

			// Copy the tab set with one more item appended
			Menu newSet = new Menu();
			newSet.menuName = oldSet.menuName;
			newSet.itemData = new byte[oldSet.itemData.length + 1][];
			System.arraycopy(oldSet.itemData, 0, newSet.itemData, 0, oldSet.itemData.length);
			newSet.itemHelp = new String[oldSet.itemHelp.length + 1];
			newSet.itemHelp[newSet.itemHelp.length - 1] = help;
			System.arraycopy(oldSet.itemHelp, 0, newSet.itemHelp, 0, oldSet.itemHelp.length);
			newSet.itemLabels = new String[oldSet.itemLabels.length + 1];
			System.arraycopy(oldSet.itemLabels, 0, newSet.itemLabels, 0, oldSet.itemLabels.length);
			newSet.itemLabels[newSet.itemLabels.length - 1] = label;
			newSet.itemActions = new String[oldSet.itemActions.length + 1];
			System.arraycopy(oldSet.itemActions, 0, newSet.itemActions, 0, oldSet.itemActions.length);
			newSet.itemActions[newSet.itemActions.length - 1] = "";
			// Overwrites the copied menu name with the new tab's label.
			newSet.menuName = label;
			tabSet = newSet;
			
			// The new slot stays null, so select builds its page on first use.
			PageSlot[] newTabViews = new PageSlot[tabViews.length + 1];
			System.arraycopy(tabViews, 0, newTabViews, 0, tabViews.length);
			tabViews = newTabViews;
			
			tabBar.addTab(((ArgumentList) parms).elementValue(0).text, null, null);
			tabBar.selectTab(tabSet.itemLabels.length - 1);
			// Returns the new tab count as a string.
			return new ScriptValue(Integer.toString(tabSet.itemLabels.length));
		}
		else if (methodID.equals("removeTab"))
		{
			int index = parms.value().number;
			tabSet = tabSet.withoutItem(index);
			PageSlot[] newTabViews = new PageSlot[tabViews.length - 1];
			int newIndex = 0;
			for (int i = 0; i < tabViews.length; i++)
			{
				if (i != index)
				{
					newTabViews[newIndex++] = tabViews[i];
				}
			}

			// The removed slot is released from the old array before it is replaced.
			if (tabViews[index] != null)
			{
				tabViews[index].release();
			}
			tabViews = newTabViews;

			// The highlight leaves the selected tab for one that stays in range once the tabs shift; then the
			// same tab is selected again, or the one now in its place (the one before it when the last went).
			tabBar.tabStrip.setSelectedIndex(index < tabSet.itemLabels.length ? index : 0);
			tabBar.tabContents.removeElementAt(index);
            tabBar.tabStrip.tabs.removeAt(index);
			// Example: with three tabs, selected 2, removing 0 selects 1; removing 2 while 2 is
			// selected selects 1; removing 1 while 0 is selected keeps 0.
			tabBar.selectTab(selectedIndex > index || selectedIndex == tabSet.itemLabels.length ? selectedIndex - 1 : selectedIndex);

			return new ScriptValue("void");
		}
		else if (methodID.equals("openTab"))
		{
			tabBar.selectTab(parms.value().number);
			return new ScriptValue("void");
		}
		else
		{
			return super.call(methodID, parms);
		}
	}
	
	public final void load(DeviceFile url)
	{
		tabSet = url.read();
        pending = false;
		
		if (tabSet != null)
		{
			// A selection beyond the loaded tab count falls back to the first tab.
			if (selectedIndex >= tabSet.itemLabels.length) { selectedIndex = 0; }

			tabViews = new PageSlot[tabSet.itemLabels.length];
            Image[] images = new Image[tabSet.itemData.length];

			// Tabs without image data, or whose data fails to decode, get a null image.
			for (int i = 0; i < images.length; i++)
				if (tabSet.itemData[i].length > 0)
				{
					try
					{
						images[i] = Image.createImage(new ByteArrayInputStream(tabSet.itemData[i]));
					}
					catch (Exception e) { }
				}
			
			String[] labels = new String[tabSet.itemLabels.length];
			
			for (int i = 0; i < labels.length; i++)
				labels[i] = tabSet.itemLabels[i];
			
            tabBar = new TabBarView(tabSet.menuName, labels, images, CommandConstants.tabStyle);
			tabBar.addCommand(SocioCell.get().COMM_MINIMIZE);
			
			// The back command is offered only when there is a screen to return to.
			if (parentController != null)
				tabBar.addCommand(SocioCell.get().COMM_BACK);
			
			tabBar.addCommand(SocioCell.get().COMM_HOME);
			tabBar.addCommand(SocioCell.get().COMM_REFRESH);
			tabBar.addCommand(SocioCell.get().COMM_EXIT);
			SocioCell.get().setMenu(tabBar);
			
			tabBar.setListener(this);
			tabBar.host = this;
			SocioCell.get().viewManager.show(this);
			
			tabBar.selectTab(selectedIndex);
			tabBar.pointer = new ComponentBinder(this);
		}
		else call("back", new ScriptValue("void"));
	}
	
	public final void dispose()
	{
		if (tabViews != null)
			for (int i = 0; i < tabViews.length; i++)
				if (tabViews[i] != null)
					tabViews[i].release();

		super.dispose();
		
		if (tabBar != null)
		{
			tabBar.destroy();
		}
		
		tabBar = null;
		tabViews = null;
		tabSet = null;
	}
	
	/**
	 * tabIndex is the previously shown tab and result is the newly chosen one.
	 */
	public final void select(int tabIndex, int result)
	{
		selectedIndex = result;

		if (tabViews[selectedIndex] == null)
		{
            Container canvas = new Container(true, CommandConstants.pageCommand);
			tabViews[selectedIndex] = new PageSlot(this, selectedIndex, canvas);
			// The page loads from the URL stored in the tab's itemHelp entry.
			runLoader(new ScreenLoader(tabViews[selectedIndex], new CacheLoader(new NamedText("uri", tabSet.itemHelp[selectedIndex])), tabViews[selectedIndex].getCanvas()));
            tabBar.setTabContent(selectedIndex, tabViews[selectedIndex].getCanvas(), null);
		}
		else
		{
			tabBar.showContent(tabViews[selectedIndex].page);
		}
		
		// Free the previously shown tab when memory runs low
		if (tabIndex != selectedIndex && Runtime.getRuntime().freeMemory() < 1000000L)
		{
			Container canvas = (Container) tabBar.tabContents.elementAt(tabIndex);
			canvas.dispose();
			tabViews[tabIndex].release();
			tabViews[tabIndex] = null;
		}
	}

	/**
	 * This requires the selected slot to exist, that is, select must have run for selectedIndex.
	 */
	public final Container getCurrentCanvas()
	{
		return tabViews[selectedIndex].getCanvas();
	}

	public final void setTabTitle(String tabLabel) { tabBar.setTitle(tabLabel); }

	public final Screen createPage() { return tabBar; }
}
