/*
 * Persistable image source; callers check isReady before taking getImage's pixel buffer.
 */
package unnamed;

public abstract class AbstractFeed implements Persistable 
{
	public abstract boolean isReady();
	public abstract PixelBuffer getImage();
}
