package unnamed;

/**
 * A screen for writing a text: one text field filling a titled form.
 */
public final class TextBoxScreen extends ContainerForm {

	private final TextField field;

	/**
	 * constraints are those of lcdui.TextField (0 = any text).
	 */
	public TextBoxScreen(String title, String text, int maxSize, int constraints) {
		super(title, CommandConstants.TITLE_STYLE);
		field = new TextField(null, text, maxSize, constraints, CommandConstants.getStyle("field"));
		addItem(field, null);
		addItem(field, true);
	}

	public void setText(String text) {
		field.setText(text);
	}

	public String getText() {
		return field.getText();
	}

	/**
	 * The screen's commands go to the handler.
	 */
	public void setCommandListener(CommandHandler handler) {
		setListener(handler);
	}
}
