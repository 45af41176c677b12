package unnamed;

/**
 * Something AppDisplay can show: a screen painted on its canvas (BaseScreen) or a native lcdui
 * screen (TextInput).
 */
public interface AppDisplayable {

	/**
	 * The display area now has this size.
	 */
	void sizeChanged(int width, int height);
}
