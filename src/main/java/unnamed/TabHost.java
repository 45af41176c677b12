package unnamed;

/**
 * The screen that owns a TabBarView and fills its tabs.
 */
public interface TabHost
{
	/** Tab newIndex was chosen while previousIndex was shown: show (or load) its content. */
	void select(int previousIndex, int newIndex);
}
