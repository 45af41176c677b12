package unnamed;

/**
 * A screen whose content is one scrolling Container (content, the same object as scroller);
 * items are appended to it.
 */
public class ContainerForm extends Screen {
	/** Cleared to show the form without its title. */
	public boolean titleVisible = true;

	private final String title;

	public ContainerForm(String title, Attributes style) {
		super(title, style, true);
		this.title = title;
		content = scroller;
	}

	protected String getDefaultTitle() {
		return title;
	}

	public void onShow() {
		if (!titleVisible) {
			setTitle(null);
		}
		super.onShow();
	}

	/** Appends item, styled with style unless that is null, and returns its index. */
	public int addItem(ActionEvent item, Attributes style) {
		if (style != null) {
			item.applyAttributes(style);
		}
		content.addItem(item);
		return content.lastIndex();
	}

	public void addLabel(String text, Attributes style) {
		addItem(new FormItem(null, text, style), null);
	}

	/** Removes every item; the items stay whole (AudioRecorder reads its lists after a refresh). */
	public void refresh() {
		while (content.getChildCount() > 0) {
			content.removeItem(content.getChild(0));
		}
	}

	/** Height of the items laid out so far in the running layout pass, which one item fills up. */
	public int measureHeight() {
		int h = 0;
		ActionEvent[] items = content.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].layoutValid) {
				h += items[i].height;
			}
		}
		return h;
	}
}
