package unnamed;

public class ComponentBinder
{

	public ComponentBinder( Controller controller )
	{
	}

	public ComponentBinder()
	{
	}

	/**
	 * Reads the component, interface and behavior properties from an action
	 * event.
	 * 
	 * @param event
	 *            an ActionEvent, can be null
	 * @param data
	 *            AttributeMap that will get these attributes copied from
	 *            event
	 */
	public static void collectAttributes( ActionEvent event, AttributeMap data )
	{
		// A null event is ignored. Only non-null attributes are copied, and existing keys are
		// overwritten.
		if ( event == null )
		{
			return;
		}
		if ( event.getAttribute( "component" ) != null )
		{
			data.put( "component", event.getAttribute( "component" ) );
		}
		if ( event.getAttribute( "interface" ) != null )
		{
			data.put( "interface", event.getAttribute( "interface" ) );
		}
		if ( event.getAttribute( "behavior" ) != null )
		{
			data.put( "behavior", event.getAttribute( "behavior" ) );
		}
	}

	/**
	 * Reads a set of values recursively from an event.
	 * 
	 * @param event
	 *            an ActionEvent, can be null
	 * @param buffer
	 *            AttributeMap that receives the values of event
	 */
	public static void collectValues( ActionEvent event, AttributeMap buffer )
	{
		if ( event == null )
		{
			return;
		}
		String name;
		// The key is the "name" attribute, falling back to "id". It may be null.
		if ( ( name = (String)event.getAttribute( "name" ) ) == null )
		{
			name = (String)event.getAttribute( "id" );
		}
		// Later branches may overwrite this entry under the same key.
		if ( event.getAttribute( "listen" ) != null && event.getAttribute( "value" ) != null )
		{
			buffer.put( name, (String)event.getAttribute( "value" ) );
		}
		if ( event instanceof RadioButton && ( (RadioButton)event ).selected )
		{
			// only set the radio button if it was selected
			buffer.put( name, (String)event.getAttribute( "value" ) );
		}
		// Radio buttons stop here. Unselected ones add nothing beyond the listen/value entry, and
		// their children are never visited.
		if ( event instanceof RadioButton )
		{
			return;
		}
		else if ( event instanceof ChoiceItem && !( event instanceof RadioButton )
				&& ( (ChoiceItem)event ).type != 2
				&& ( (ChoiceItem)event ).selected )
		{
			// only set the choice name if selected by the user
			String groupName;
			// A selected choice is stored under its parent's name or id, not its own. getParent()
			// must not be null. Its children are skipped.
			if ( ( groupName = (String)event.getParent().getAttribute( "name" ) ) == null )
			{
				groupName = (String)event.getParent().getAttribute( "id" );
			}
			String value;
			if ( ( value = (String)event.getAttribute( "value" ) ) != null )
			{
				buffer.put( groupName, value );
			}
			return;
		}
		else if ( name != null )
		{
			// fill the data buffer with all corresponding component
			// values
			if ( event instanceof TextField )
			{
				buffer.put( name, ( (TextField)event ).getText() );
			}
			else if ( event instanceof DateField
					&& ( (DateField)event ).getDate() != null )
			{
				// send the time in milliseconds
				buffer.put( name, new Long( ( (DateField)event ).getDate()
						.getTime() ).toString() );
			}
			else if ( event instanceof DateField )
			{
				buffer.put( name, "" );
			}
			else if ( event instanceof ChoiceItem )
			{
				// Type 2 items always store "true" or "false". Other types store their value only
				// when selected.
				if ( ( (ChoiceItem)event ).type == 2 )
				{
					buffer.put( name, ( (ChoiceItem)event ).selected
							? "true"
							: "false" );
				}
				else if ( ( (ChoiceItem)event ).selected )
				{
					buffer.put( name, (String)event.getAttribute( "value" ) );
				}
			}
			else if ( event.getAttribute( "value" ) != null )
			{
				buffer
						.put( name, (String)event
								.getAttribute( "value" ) );
			}
		}
		// Children are visited in order even when this event has no name. A later item overwrites
		// an earlier one with the same key.
		if ( event instanceof Container )
		{
			for ( int i = 0; i < ( (Container)event ).getChildCount(); i++ )
			{
				ComponentBinder.collectValues( ( (Container)event ).getChild( i ), buffer );
			}
		}
	}
}
