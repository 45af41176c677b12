package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A screen with a tab bar under its title and the content of the selected tab below. The host
 * fills the tabs: selecting a tab calls host.select(previous, index), which hands the tab's
 * content back through setTabContent or showContent. Left and right keys that the content does
 * not use move between tabs.
 */
public final class TabBarView extends Screen implements TabSelectionListener
{
	public TabHost host;
	
	/** The tab bar, shown as the screen's footer (under the title). */
	public final TabBar tabStrip;
	
	/** The content container of each tab, or null while not loaded. */
	public final Vector tabContents = new Vector();
	
	private final String title;
	private int selected;
	
	/** style is the tab bar's; the screen takes the plain screen style. */
	public TabBarView(String title, String[] labels, Image[] icons, Attributes style)
	{
		super(title, CommandConstants.TITLE_STYLE, true);
		this.title = title;
		tabStrip = new TabBar(labels, icons, style);
		for(int i = 0; i < tabStrip.tabs.size; i++)
		{
			tabContents.addElement(null);
		}
		setFooter(tabStrip);
	}
	
	protected String getDefaultTitle()
	{
		return title;
	}
	
	protected ActionEvent[] getChildren()
	{
		return new ActionEvent[] {tabStrip};
	}
	
	/** Highlights tab index and lets the host show its content. */
	public void selectTab(int index)
	{
		int previous = selected;
		selected = index;
		tabStrip.setSelectedIndex(index);
		if(host != null)
		{
			host.select(previous, index);
		}
		repaintScreen();
	}
	
	public void onTabSelected(int index)
	{
		selectTab(index);
	}
	
	/** Appends a tab with a label and an icon, and its content if already built. */
	public void addTab(String label, Image icon, Container content)
	{
		ImageNode tab = new ImageNode(null, icon, 0, label, tabStrip.tabStyle);
		tab.parent = tabStrip;
		tabStrip.tabs.add(tab);
		tabStrip.refreshLayout();
		tabContents.addElement(content);
	}
	
	/** Keeps content as the container of tab index and shows it if that tab is selected. */
	public void setTabContent(int index, Container content, String tabTitle)
	{
		while(tabContents.size() <= index)
		{
			tabContents.addElement(null);
		}
		tabContents.setElementAt(content, index);
		if(tabTitle != null)
		{
			setTitle(tabTitle);
		}
		if(index == selected)
		{
			showContent(content);
		}
	}
	
	/** Shows an already built tab content in the content area. */
	public void showContent(Container content)
	{
		if(content == null || content == scroller)
		{
			return;
		}
		if(shown && scroller != null)
		{
			scroller.hide();
		}
		scroller = content;
		content.owner = this;
		content.detached = true;
		if(shown)
		{
			content.show();
		}
		layoutContent(0, 0, width, availableHeight);
		repaintScreen();
	}
	
	protected boolean delegateKeyEvent(int keyCode, int action)
	{
		if(super.delegateKeyEvent(keyCode, action))
		{
			return true;
		}
		int count = tabStrip.tabs.size;
		if((action == Canvas.LEFT || action == Canvas.RIGHT) && count > 1)
		{
			selectTab((selected + (action == Canvas.RIGHT ? 1 : count - 1)) % count);
			return true;
		}
		return false;
	}
}
