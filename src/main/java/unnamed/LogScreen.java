/*
 * Gathers five platform properties, free and total memory, the display size and the view manager's
 * current screen and counts into a form of text labels, then shows it on the given display with a
 * back command and SocioCell as its listener.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * The debug screen: platform, memory, display and view state. Back returns to the page.
 */
public final class LogScreen {

	private static final String[] PROPERTIES = { "microedition.platform", "microedition.configuration",
			"microedition.profiles", "microedition.locale", "microedition.encoding" };

	private LogScreen() {
	}

	public static void showLog(AppDisplay display) {
		ContainerForm form = new ContainerForm("Debug", CommandConstants.TITLE_STYLE);
		for (int i = 0; i < PROPERTIES.length; i++) {
			form.addLabel(PROPERTIES[i] + ": " + System.getProperty(PROPERTIES[i]), CommandConstants.TEXT_STYLE);
		}
		Runtime rt = Runtime.getRuntime();
		// Integer division by 1024 truncates, so 2047 bytes free shows as 1 KB.
		form.addLabel("memory: " + rt.freeMemory() / 1024 + " of " + rt.totalMemory() / 1024 + " KB free",
				CommandConstants.TEXT_STYLE);
		form.addLabel("display: " + AppDisplay.getDisplayWidth() + "x" + AppDisplay.getDisplayHeight(),
				CommandConstants.TEXT_STYLE);
		ViewManager views = SocioCell.get().viewManager;
		// With no current screen the label reads "screen: null".
		form.addLabel("screen: " + (views.currentScreen == null ? null : views.currentScreen.getStateName())
				+ ", screens: " + views.screens.size() + ", tasks: " + views.tasks.size(), CommandConstants.TEXT_STYLE);
		form.addCommand(SocioCell.COMM_BACK);
		form.setListener(SocioCell.get());
		display.setCurrent(form);
	}
}
