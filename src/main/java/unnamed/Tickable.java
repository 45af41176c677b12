package unnamed;

/**
 * A screen that animates: AppDisplay ticks the shown one about every 50 ms and repaints the area
 * collected in the region.
 */
public interface Tickable {

	void tick(long time, ClippingRegion region);
}
