package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.sc.mobile.app.SocioCell;

/**
 * The application's built-in styles (a style sheet parsed once), the dialog commands, the screen
 * shown last, and images loaded by path.
 */
public final class CommandConstants {

	/**
	 * The built-in theme. Pages add their own styles on top (ScreenController.observers); a name a page
	 * does not define falls back to these.
	 */
	private static final String CSS =
		"screen { title-style: caption }"
		+ "caption { background: #1c4587; color: #ffffff; font-weight: bold; padding: 3 }"
		+ "text, string, default { color: #000000; padding: 1 }"
		+ "br, div, span, empty, slot, page, calendar, panel, scml, html, root, img, hidden, form, drawing, drawing_form { }"
		+ "dialog { menu: true; background: #ffffff; border: 1px solid #000000; padding: 4;"
		+ " layout: center middle shrink vshrink; title-style: caption }"
		+ "commandbar { background: #333333; color: #ffffff; font-weight: bold }"
		+ "command { color: #000000; padding: 2 }"
		+ "description { background: #ffffcc; color: #000000; border: 1px solid #888888; padding: 2 }"
		+ "scrollbar { thumb-size: 4; track-color: #dddddd; scrollbar-alpha: 100% }"
		+ "field { background: #ffffff; border: 1px solid #888888; color: #000000; padding: 2 }"
		+ "choice, item, group, colors, sizes, slider { color: #000000; padding: 2 }"
		+ "a { color: #1155cc; text-decoration: underline }"
		// text takes the style scoped by its element ("a string" is a_string): links and bold
		+ "a string { color: #1155cc; text-decoration: underline; padding: 1 }"
		+ "b { } b string { color: #000000; font-weight: bold; padding: 1 }"
		// paragraphs and list items flow their text and inline elements in lines
		+ "p, li { arrange: flow } ul { padding-left: 8 } blockquote { padding-left: 12 }"
		+ "info { color: #333333; padding: 2 }"
		+ "warning { color: #cc0000; font-weight: bold; padding: 2 }"
		+ "tabbar { tab-background: #dddddd; tab-style: tab_selected; tab-selected-style: tab }"
		+ "tab { color: #333333; padding: 3 }"
		+ "tab_selected { background: #ffffff; color: #000000; font-weight: bold; padding: 3 }"
		+ "key { color: #000000 }";

	private static final Hashtable styles = new StyleSheet(CSS, null).getStyles();

	/**
	 * Screen styles: TITLE_STYLE is a plain screen with a title bar, DIALOG_STYLE a box over the
	 * screen below it.
	 */
	public static final Attributes TITLE_STYLE = getStyle("screen");
	public static final Attributes DIALOG_STYLE = getStyle("dialog");
	public static final Attributes dialogStyle = DIALOG_STYLE;
	public static final Attributes STYLE_FORM = getStyle("drawing_form");

	/** Item styles. */
	public static final Attributes TEXT_STYLE = getStyle("text");
	public static final Attributes DEFAULT_STYLE = getStyle("default");
	public static final Attributes DESCRIPTION_STYLE = getStyle("description");
	public static final Attributes INFO = getStyle("info");
	public static final Attributes WARNING = getStyle("warning");
	public static final Attributes HIDDEN = getStyle("hidden");
	public static final Attributes LINK = getStyle("a");
	public static final Attributes ITEM_STYLE = getStyle("item");
	public static final Attributes GROUP_STYLE = getStyle("group");
	public static final Attributes CHOICE_GROUP = GROUP_STYLE;
	public static final Attributes STYLE_CHOICE = getStyle("choice");
	public static final Attributes STYLE_COLOR_GROUP = getStyle("colors");
	public static final Attributes STYLE_SIZE_GROUP = getStyle("sizes");
	public static final Attributes SLIDER_STYLE = getStyle("slider");
	public static final Attributes STYLE_DRAWING = getStyle("drawing");
	public static final Attributes calendarStyle = getStyle("calendar");

	/** Container styles. CONTAINER_STYLE is named "empty": it marks a container with no children yet. */
	public static final Attributes CONTAINER_STYLE = getStyle("empty");
	public static final Attributes SLOT_STYLE = getStyle("slot");
	public static final Attributes FORM_STYLE = getStyle("form");
	public static final Attributes STYLE_PANEL = getStyle("panel");
	public static final Attributes pageCommand = getStyle("page");
	public static final Attributes DEFAULT = getStyle("root");

	/** Screen parts. */
	public static final Attributes SIDEBAR_STYLE = getStyle("scrollbar");
	public static final Attributes COMMAND_BAR_STYLE = getStyle("commandbar");
	public static final Attributes DEFAULT_COMMAND_STYLE = getStyle("command");
	public static final Attributes tabStyle = getStyle("tabbar");
	public static final Attributes SELECTED_TAB_STYLE = getStyle("tab_selected");
	public static final Attributes TAB_STYLE = getStyle("tab");

	public static final Command okCommand = new Command("OK", Command.OK, 1);
	public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	/**
	 * The first argument of Container.notifyEvent for a focus change; sizes, the other use, are
	 * never negative.
	 */
	public static final int FOCUS_COMMAND = -1;

	/**
	 * The screen shown last (set by Screen.onShow).
	 */
	public static AppDisplayable current;

	private static final Hashtable images = new Hashtable();

	private CommandConstants() {
	}

	/**
	 * The built-in style of that name, or null. Null also while the built-in sheet is read.
	 */
	public static Attributes getStyle(String name) {
		return styles == null ? null : (Attributes) styles.get(name);
	}

	/**
	 * Loads an image: a path in the application's resources, or the address of a file on the
	 * device ("scheme:..."). With cache true the image is kept for later calls. A null path gives
	 * null.
	 */
	public static Image loadImage(String path, boolean cache) throws IOException {
		if (path == null) {
			return null;
		}
		Image image = (Image) images.get(path);
		if (image != null) {
			return image;
		}
		if (path.indexOf(':') == -1) {
			image = Image.createImage(path.startsWith("/") ? path : "/" + path);
		} else {
			DeviceFile file = SocioCell.get().mediaManager.openFile(path);
			if (!file.isOpen()) {
				throw new IOException("not on the device: " + path);
			}
			InputStream in = file.openInput();
			try {
				image = Image.createImage(in);
			} finally {
				in.close();
			}
		}
		if (cache) {
			images.put(path, image);
		}
		return image;
	}

	/**
	 * The title of a screen that has no style: its own title, else its default one.
	 */
	public static String defaultTitle(Screen screen) {
		String title = screen.getTitle();
		return title != null ? title : screen.getDefaultTitle();
	}
}
