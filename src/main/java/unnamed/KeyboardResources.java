package unnamed;

import java.util.Hashtable;

/**
 * The key maps of the on-screen keyboard (/keyboard_*.properties: "column,row=characters" per
 * key). Making one reads them in advance, so that the keyboard opens without reading them.
 */
public final class KeyboardResources {

	private static final Hashtable maps = new Hashtable();

	public KeyboardResources() {
		get("/keyboard_alpha_en.properties");
		get("/keyboard_alpha_upper_en.properties");
		get("/keyboard_num_en.properties");
	}

	/**
	 * The key map in that resource, read once; null if it cannot be read.
	 */
	static synchronized PropertyFile get(String resource) {
		PropertyFile map = (PropertyFile) maps.get(resource);
		if (map == null) {
			try {
				map = new PropertyFile(resource, "UTF-8");
				maps.put(resource, map);
			} catch (Exception e) {
			}
		}
		return map;
	}
}
