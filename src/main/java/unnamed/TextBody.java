package unnamed;

/**
 * An inline markup fragment, parsed into a container by PageContext.show.
 */
public final class TextBody
{
	public final String markup;
	
	public TextBody(String markup)
	{
		this.markup = markup;
	}
}
