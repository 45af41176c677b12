package unnamed;

import java.util.Vector;

/**
 * Defines a list of ","-separated expressions.
 */
public final class ArgumentList implements Value
{

	public Vector elements = new Vector();

	public ArgumentList( Object[] args )
	{
		for ( int i = 0; i < args.length; i++ )
		{
			this.elements.addElement( args[i] );
		}
	}

	/**
	 * Appends an element for the "," operator; other operators are not handled.
	 */
	public final Value call( String operator, Value element )
	{
		if ( ",".equals( operator ) )
		{
			this.elements.addElement( element );
			return this;
		}
		return null;
	}

	/**
	 * Retrieves the first element of the argument chain. This is the current
	 * single value of this expression.
	 */
	public final ScriptValue value()
	{
		// Yields ScriptValue("void") when the list is empty.
		return this.elementValue( 0 );
	}

	/**
	 * Retrieves the argument element with the specified index.
	 * 
	 * @param i
	 *            an integer index, starting from 0
	 */
	public final ScriptValue elementValue( int i )
	{
		// An out-of-range index or a null element gives ScriptValue("void") instead of an
		// exception.
		if ( i < this.elements.size()
				&& this.elements.elementAt( i ) != null )
		{
			return ( (Value)this.elements.elementAt( i ) ).value();
		}
		return new ScriptValue( "void" );
	}
}
