/*
 * Static probes of the running device: one maps the microedition.platform property to a family
 * code, the other tests once whether images keep per-pixel alpha and caches the answer in two
 * static flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeviceDetector {
	private static boolean alphaChecked;
	private static boolean alphaUnsupported;

	private DeviceDetector() {}

	/** Zwraca kod rodziny urządzenia wg platformy albo -1. */
	public static int detectDeviceFamily() {
		String j2mePlatform = System.getProperty("microedition.platform");
		String platform = j2mePlatform == null ? "" : j2mePlatform.toLowerCase();
		// A bare "j2me" platform yields 5 only when device.model is set; otherwise the prefix
		// checks run, and if none match, device.model alone yields 2.
		if ("j2me".equals(platform)) {
			String model = System.getProperty("device.model");
			if (null != model)
				return 5;
		}
		if (platform.startsWith("nokia")) {
			return 1;
		}
		if (platform.startsWith("sonyericsson")) {
			return 4;
		}
		if (platform.startsWith("samsung")) {
			return 2;
		}
		if (platform.startsWith("lg")) {
			return 3;
		}
		if (platform.startsWith("zte")) {
			return 6;
		}
		if (platform.startsWith("blackberry")) {
			return 9;
		}
		String model = System
				.getProperty("device.model");
		if (null != model)
			return 2;

		return -1;
	}

	public static boolean isAlphaUnsupported() {
		if (!alphaChecked) {
			int pixels[] = new int[10];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = 0x99000000;
			}
			try {
				Image image = Image.createImage(10, 10);
				Graphics g = image.getGraphics();
				g.drawRGB(pixels, 0, 0, 0, 0, 10, 10, true);
				// Reads back row 7 after drawing half-transparent black; pixel 4 still pure white,
				// or any exception, marks alpha unsupported.
				image.getRGB(pixels, 0, 10, 0, 7, 10, 1);
				int c = pixels[4];
				if (c == 0xFFFFFFFF) {
					alphaUnsupported = true;
				}
			} catch (Exception e) {
				alphaUnsupported = true;
			}
			alphaChecked = true;
		}
		return alphaUnsupported;
	}
}
