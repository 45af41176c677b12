package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * The script controller of one tab page of a PageScreen: the page's named components, tasks and
 * timers belong to it, and its root container is the tab's content. It counts as showing from
 * the start, so the view thread runs the loader that fills the tab.
 */
public final class PageSlot extends ScreenController {
	private final PageScreen host;

	/** The tab's content. */
	public final Container page;

	/** The tab index is the one the slot is built at; removeTab may move it, so it is not kept. */
	public PageSlot(PageScreen host, int tabIndex, Container page) {
		this.host = host;
		this.page = page;
		parentController = host.parentController;
		active = false;
		// the tab page built while Refresh rebuilds the host takes over its dirty flag
		dirty = host.dirty;
		host.dirty = false;
	}

	public Container getCanvas() {
		return page;
	}

	public Container getRootContainer() {
		return page;
	}

	/** The tab page is shown in the host's tab screen. */
	public Screen createPage() {
		return host.createPage();
	}

	/** Coming back to the page shows the host again, on this tab. */
	public void onEnter() {
		active = false;
		SocioCell.get().viewManager.show(host);
	}

	/** A page title goes to the tab screen while this tab is selected. */
	public void setTitle(String text) {
		super.setTitle(text);
		if (host.tabViews[host.selectedIndex] == this) {
			host.setTabTitle(text);
		}
	}

	/** Frees the tab: the page's script state and its content. */
	public void release() {
		deactivate();
		page.dispose();
	}
}
