package unnamed;

/**
 * A displayable standing in for another one (wrapped); a screen opening over it paints over the
 * screen it wraps.
 */
public final class ColorCarrier implements AppDisplayable
{
	public final AppDisplayable wrapped;

	public ColorCarrier(AppDisplayable wrapped)
	{
		this.wrapped = wrapped;
	}

	public final void sizeChanged(int width, int height)
	{
		this.wrapped.sizeChanged(width, height);
	}
}
