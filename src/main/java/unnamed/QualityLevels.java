package unnamed;

import java.util.Vector;

/**
 * A named value: a colour of the drawing screen. getLevels gives the photo qualities the camera
 * offers.
 */
public final class QualityLevels {

	public final int value;

	public final String label;

	public QualityLevels(int value, String label) {
		this.value = value;
		this.label = label;
	}

	/**
	 * The snapshot encodings of the camera (the space separated JSR-135 property
	 * video.snapshot.encodings); none when the platform names none.
	 */
	public static String[] getLevels() {
		Vector levels = new Vector();
		for (Tokenizer t = new Tokenizer(System.getProperty("video.snapshot.encodings"), " "); t.hasMore;) {
			levels.addElement(t.nextToken());
		}
		String[] result = new String[levels.size()];
		levels.copyInto(result);
		return result;
	}
}
