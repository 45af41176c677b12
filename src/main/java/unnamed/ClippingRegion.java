/*
 * Grows one rectangle to cover every area passed to add. The bounds start at opposite integer
 * limits, so the first call sets all four, and hasRegion records whether add was ever called.
 */
package unnamed;

/**
 * Describes the bounding rectangle of all areas that have to be repainted.
 */
public final class ClippingRegion
{

	int minX = Integer.MAX_VALUE;
	int minY = Integer.MAX_VALUE;
	int maxX = Integer.MIN_VALUE;
	int maxY = Integer.MIN_VALUE;
	boolean hasRegion;

	public final void add( int x, int y, int width, int height )
	{
		if ( x < this.minX )
		{
			this.minX = x;
		}
		if ( y < this.minY )
		{
			this.minY = y;
		}
		// maxX and maxY hold right and bottom edges, so x 10 with width 5 gives 15.
		if ( x + width > this.maxX )
		{
			this.maxX = x + width;
		}
		if ( y + height > this.maxY )
		{
			this.maxY = y + height;
		}
		this.hasRegion = true;
	}

	public final String toString()
	{
		return "ClippingRegion [leftX : " + this.minX + ","
				+ "topY : " + this.minY + ","
				+ "rightX : " + this.maxX + ","
				+ "bottomY : " + this.maxY
				+ "containsRegion : " + this.hasRegion
				+ "]";
	}
}
