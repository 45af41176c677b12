package unnamed;

/**
 * Something Display2 can show: a screen painted on its canvas (BaseScreen) or a native lcdui
 * screen (TextInput).
 */
public interface Displayable2 {

	/**
	 * The display area now has this size.
	 */
	void sizeChanged(int width, int height);
}
