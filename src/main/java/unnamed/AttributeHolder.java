package unnamed;

/**
 * An element that wants to know the container it was placed in.
 */
public interface AttributeHolder
{
	void setContainer(ActionEvent container);
}
