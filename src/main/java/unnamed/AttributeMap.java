package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A general map from objects to objects: the attributes of a markup tag, and the registries of
 * a screen. A null key is ignored and a null value removes the entry, so keys() and values()
 * never hold nulls.
 */
public class AttributeMap
{
	/** Number of entries; always equal to keys().length. */
	protected int size;
	
	private Hashtable table = new Hashtable();
	
	public AttributeMap()
	{
	}
	
	public void put(Object key, Object value)
	{
		if(key == null)
		{
			return;
		}
		if(value == null)
		{
			remove(key);
			return;
		}
		table.put(key, value);
		size = table.size();
	}
	
	public Object get(Object key)
	{
		return key == null ? null : table.get(key);
	}
	
	public final boolean containsKey(Object key)
	{
		return key != null && table.containsKey(key);
	}
	
	public Object remove(Object key)
	{
		Object old = key == null ? null : table.remove(key);
		size = table.size();
		return old;
	}
	
	public void clear()
	{
		table.clear();
		size = 0;
	}
	
	/** A snapshot of the keys; the map may be changed while it is walked. */
	public final Object[] keys()
	{
		return copy(table.keys());
	}
	
	/** A snapshot of the values. */
	public final Object[] values()
	{
		return copy(table.elements());
	}
	
	private Object[] copy(Enumeration e)
	{
		Object[] out = new Object[table.size()];
		for(int i = 0; i < out.length && e.hasMoreElements(); i++)
		{
			out[i] = e.nextElement();
		}
		return out;
	}
}
