package unnamed;

/**
 * The screen that owns a TabBarView and fills its tabs.
 */
public interface TabHost
{
	/** Tab newIndex was chosen while previousIndex was shown. */
	void select(int previousIndex, int newIndex);
	
	Container getCurrentCanvas();
	
	void setTabTitle(String title);
	
	Screen createPage();
}
