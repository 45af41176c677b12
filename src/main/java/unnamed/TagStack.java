/*
 * Builds a page's element tree while a TagReader reports start and end tags, keeping parallel
 * stacks of tag names, created objects and style names whose tops describe the open element. A
 * start tag has its element created by the host's factory, bound through the host's binder,
 * attached to current and pushed, and the matching end tag pops and finishes it. Style tags are
 * merged into the screen's observers instead of becoming elements. setRoot must run before
 * parsing, since end-tag matching reads the top of tagNames and popElement keeps the bottom entry.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TagStack
{
	/**
	 * A fresh Boolean instance compared with ==, so no other object can be mistaken for it.
	 */
	static final Object MARKER = new Boolean(false);
	
	protected PageContext host;
	
	protected Vector tagNames = new Vector();
	protected Vector objects = new Vector();
	protected Vector styles = new Vector();
	
	/**
	 * The object that new elements attach to; it is MARKER while inside a skipped tag.
	 */
	protected Object current;
	
	public final boolean handleTag(	TagReader parser, String tagName, boolean start,
									AttributeMap attributes)
	{
		if("style".equals(tagName) && start)
		{
			// The tag's value is parsed as a stylesheet, and each style it defines is put into the
			// screen's observers by name, replacing any earlier entry; a sheet that fails to parse
			// is ignored.
			parser.skip();
			String value = parser.getValue();
			
			try
			{
				StyleSheet sheet = new StyleSheet(value, SocioCell.get().mediaManager);
				ScreenController s = host.screen;
				Hashtable sheetStyles = sheet.getStyles();
				for(Enumeration key = sheetStyles.keys(); key.hasMoreElements();)
				{
					String styleName = (String)key.nextElement();
					s.observers.put(styleName, sheetStyles.get(styleName));
				}
			}
			catch(Exception e)
			{
			}
			
			return true;
		}
		else
		if("style".equals(tagName))
		{
			// Style start tags push nothing, so their end tag is accepted without popping.
			return true;
		}
		
		
		if(start)
		{
			// When the factory's check returns true, the tag is pushed with MARKER. While current
			// is MARKER, every nested start tag is accepted without creating anything, until an
			// end tag naming the marker's tag pops it.
			if(host.factory.checkCondition(tagName, attributes))
			{
				tagNames.addElement(tagName);
				objects.addElement(MARKER);
				styles.addElement(".");
				current = MARKER;
			}
			
			if(current == MARKER)
			{
				return true;
			}
			
			Object object;
			if((object = host.factory.createElement(tagName, attributes)) == null)
			{
				return false;
			}
			
			// The first element other than a PageLoadTask on a pending page wipes the old page's
			// components, children, state name and root content. The stack top then becomes the
			// root container, so the new element attaches there. A PageLoadTask only clears the
			// pending flag.
			if(host.pending && !(object instanceof PageLoadTask))
			{
				current = host.screen.getRootContainer();
				host.screen.namedComponents.clear();
				host.screen.children.clear();
				host.screen.setStateName(null);
				host.screen.getRootContainer().dispose();
				if(host.screen instanceof PageHeader)
				{
					// the old page's header block goes with it
					((PageHeader)host.screen).content.dispose();
				}
				objects.setElementAt(current, objects.size() - 1);
				host.pending = false;
			}
			else if(object instanceof PageLoadTask)
			{
				host.pending = false;
			}
			
			if(object instanceof ActionEvent)
			{
				host.binder.applySources((ActionEvent)object, attributes);
				host.binder.applyAttributes((ActionEvent)object, attributes);
				host.binder.applyHandlers((ActionEvent)object, attributes);
			}
			else
			if(object instanceof CommandTask)
			{
				// bind info
				host.binder.configureTask((CommandTask)object, attributes);
				// keep a ref.
				if(attributes.containsKey("id"))
				{
					// Registered by id so that the screen can look the task up later.
					host.screen.children.put(attributes.get("id"), object);
				}
			}
			
			tagNames.addElement(tagName);
			objects.addElement(object);
			
			if(object instanceof ActionEvent
				&& ((ActionEvent)object).getStyle() != null)
			{
				styles.addElement(((ActionEvent)object).getStyle().name);
			}
			else
			{
				// Pushing "." when the element has no style means every push adds exactly one
				// style entry.
				styles.addElement(".");
			}
			
			host.factory.attach(object, current);
			current = object;
			
			return true;
			
		}
		else if(!start && tagNames.elementAt(tagNames.size() - 1).equals(tagName))
		{
			popElement();
			return true;
		}
		
		return false;
	}
	
	final void popElement()
    {
        Object object = objects.elementAt(objects.size() - 1);
        
        // The bottom entry is never removed, so the root stays on the stacks and current falls
        // back to it.
        if(tagNames.size() > 1)
        {
        	tagNames.removeElementAt(tagNames.size() - 1);
        	objects.removeElementAt(objects.size() - 1);
        	
    		styles.removeElementAt(styles.size() - 1);
        }
        
		if(object instanceof SelectGroup)
		{
			((SelectGroup)object).finish();
		}
		
		// ensure container styles for empty containers
		if(object instanceof Container
			&& ((Container)object).getChildCount() == 0
			&& !(object instanceof AdBanner)
			&& !(object instanceof ScmlElement))
		{
			// An empty container that is neither an AdBanner nor a ScmlElement has its own style
			// set again as an attribute, and then the default container style is applied.
			if(((Container)object).getStyle() != null)
			{
				((Container)object).setAttribute("style", ((Container)object).getStyle());
			}
			
			((Container)object).applyAttributes(CommandConstants.CONTAINER_STYLE);
		}
		
        // current moves back to the parent before applyText runs.
        current = objects.size() == 0 ? null : objects.elementAt(objects.size() - 1);
        
        if(object instanceof TextCapture)
        {
        	((TextCapture)object).applyText(host);
        }
    }
	
	public final void setRoot(Object root)
	{
        // Clears all three stacks and seeds them with the root, so parsing starts with current set
        // to root.
        tagNames.removeAllElements();
        objects.removeAllElements();
        styles.removeAllElements();
        
        tagNames.addElement("root");
        objects.addElement(root);
        styles.addElement("root");
		
        if(root instanceof ActionEvent
			&& ((ActionEvent)root).getStyle() != null)
		{
			styles.addElement(((ActionEvent)root).getStyle().name);
		}
		else
		{
			styles.addElement(".");
		}
		
		current = root;
	}

}
