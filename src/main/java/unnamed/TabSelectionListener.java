package unnamed;

/**
 * Owner of a TabBar that decides itself what a tap on a tab does.
 */
public interface TabSelectionListener
{
	void onTabSelected(int index);
}
