package unnamed;

/**
 * Told by an element when its value (selection, text, date, slider) changed.
 */
public interface ValueListener
{
	void onValue(ActionEvent source);
}
