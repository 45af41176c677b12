package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The submit button of a form (&lt;input type="submit"&gt;): it shows its value and posts it as the
 * "value" attribute; its click runs the form's post task.
 */
public final class ActionRouter extends FormItem
{
	public ActionRouter(String label, Image image, ScreenController screen, Attributes style)
	{
		super(label, "Submit", style);
	}

	public final void setValue(String value)
	{
		setText(value);
		setAttribute("value", value);
	}
}
