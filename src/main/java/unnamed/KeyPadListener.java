package unnamed;

/**
 * Receives the characters typed on a KeyPad.
 */
public interface KeyPadListener {

	void accept(char c);
}
