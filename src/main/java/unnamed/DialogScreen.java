package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * Shows the content of a dialog element (an ActionTask) in a box over its page. Back, or the
 * dialog's own "close", returns to the page.
 */
public final class DialogScreen extends ScreenController {

	private final ActionTask task;

	private ContainerForm form;

	public DialogScreen(ScreenController page, ActionTask task) {
		this.task = task;
		parentController = page;
	}

	public Screen createPage() {
		if (form == null) {
			form = new ContainerForm(task.getLabel(), CommandConstants.DIALOG_STYLE);
			form.addItem(task, null);
			form.addCommand(SocioCell.COMM_BACK);
			form.setListener(this);
		}
		return form;
	}

	/**
	 * Shown over the page, which stays as it is (ViewManager.hideScreen opened this as an
	 * overlay).
	 */
	public void onEnter() {
		active = false;
		SocioCell.get().viewManager.show(this);
	}
}
