package unnamed;

/**
 * A colour value of a style (for example the caret colour, key 30) or of a fill.
 */
public final class ColorSource
{
	private final int color;

	public ColorSource(int rgb)
	{
		this.color = rgb;
	}

	public final int getColor()
	{
		return this.color;
	}
}
