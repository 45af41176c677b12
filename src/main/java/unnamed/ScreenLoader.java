package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * This is responsible for _actually_ loading the page in the
 * current thread.
 */
public final class ScreenLoader
	implements
		ChildNode,
		Lifecycle,
		ResultCallback {
	private ScreenController screen;
	private CacheLoader loader;
	private Container page;
	private Attributes savedStyle;
	public Lifecycle listener;

	/**
	 * Registers itself as the loader's callback. It keeps the page style so it can be put back
	 * after loading.
	 */
	public ScreenLoader(
		ScreenController screen,
		CacheLoader loader,
		Container page) {
		this.screen = screen;
		this.loader = loader;
		// let the loader call back to here
		loader.callback = this;
		this.page = page;
		if (page != null) {
			savedStyle =
				page.getStyle();
		}
		// An "empty" style gives way to the page's "style" attribute.
		if (savedStyle != null
			&& savedStyle
				.name
				.equals(
					"empty")) {
			savedStyle =
				(Attributes)page
					.getAttribute(
						"style");
		}
	}

	/**
	 * Returns the screen that is loaded.
	 */
	public ScreenController getPage() {
		return screen;
	}

	/**
	 * Marks the context as loading. It makes this screen current while the page loads, and the
	 * previous screen always comes back in the finally. Load errors are swallowed, and the page is
	 * refreshed either way.
	 */
	public void run() {
		// in the page loading
		SocioCell
			.get()
			.viewManager
			.pageContext
			.loading =
			true;
		screen.setStateName(null);
		if (loader
			.source
			.isOpen()) {
			ScreenController
				selectedBefore =
				SocioCell
					.get()
					.viewManager
					.pageContext
					.currentScreen;
			SocioCell
				.get()
				.viewManager
				.pageContext
				.currentScreen =
				screen;
			try {
				InputStream in =
					loader
						.source
						.openInput();
				try {
					SocioCell
						.get()
						.viewManager
						.pageContext
						.load(
							page,
							new InputStreamReader(
								in,
								"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// page stays unloaded
				} finally {
					try {
						// Close errors are ignored so the screen restore still runs.
						in.close();
					} catch (Exception e) {
					}
				}
				loader
					.source
					.close();
			} catch (Exception e) {
			} finally {
				SocioCell
					.get()
					.viewManager
					.pageContext
					.currentScreen =
					selectedBefore;
				// the page is built: a Refresh that rebuilt it is over
				screen.dirty = false;
			}
		} else {
			loader.load();
		}
		// not loading now
		SocioCell
			.get()
			.viewManager
			.pageContext
			.loading =
			false;
		// A page still styled "empty" loses its pending loader and cached state.
		if (page.getStyle() != null
			&& page
				.getStyle()
				.name
				.equals("empty")) {
			page.pendingLoader =
				null;
			page.cachedState =
				null;
		}
		if (savedStyle != null) {
			page.applyStyle(
				savedStyle,
				true);
		}
		page.refreshLayout();
	}

	/**
	 * The record is not used; any event shows this loader.
	 */
	public void onResult(Object record) {
		SocioCell
			.get()
			.viewManager
			.showNode(this);
	}

	/**
	 * Expired only when a listener is set and reports itself expired.
	 */
	public boolean isExpired() {
		if (listener != null
			&& listener.isExpired()) {
			return true;
		}
		return false;
	}
}
