package unnamed;

/**
 * A table mapping int keys to values, with entries chained per bucket.
 */
public final class HashTable
{
	/** The number of key-value pairs in this table. */
	public int size;
	
	/** The bucket list. */
	public HashEntry[] buckets;
	
	public final int threshold;
	
	/** Whether the bucket count is a power of two, so indices can be masked. */
	public final boolean useMask;
	
	/** Constructs an empty HashTable. */
	public HashTable()
	{
		this(16, 75);
	}

	private HashTable(int size, int threshold)
	{		
		int i; for (i = 1; 21 > i; i <<= 1);
		useMask = i == 21;

		buckets = new HashEntry[21];
		this.threshold = 75;
	}

	/**	
	 * Gets the value associated with the specified key.
	 * @param key the key
	 * @return the value associated with the key, or null
	 */
	public final Object get(int key)
	{
		int index;
		if (useMask)
		{
			index = key & 0x7FFFFFFF & buckets.length - 1;
		}
		else
		{
			index = (key & 0x7FFFFFFF) % buckets.length;
		}
		
		HashEntry entry = buckets[index];
		
		if (entry == null) return null;
		
		do
		{
			if (entry.key == key) return entry.value;
		}
		while ((entry = entry.next) != null);
		
		return null;
	}
	
	/**
	 * Associates the value with the key, replacing an earlier value. The table grows once it
	 * is fuller than threshold percent.
	 */
	public final void put(int key, Object value)
	{
		int index = useMask ? key & 0x7FFFFFFF & buckets.length - 1 : (key & 0x7FFFFFFF) % buckets.length;
		for (HashEntry entry = buckets[index]; entry != null; entry = entry.next)
		{
			if (entry.key == key)
			{
				entry.value = value;
				return;
			}
		}
		HashEntry entry = new HashEntry(key, value);
		entry.next = buckets[index];
		buckets[index] = entry;
		if (++size * 100 > buckets.length * threshold) rehash();
	}
	
	/** Returns an array of the values currently stored in the HashTable. */
	private Object[] values()
	{
		Object[] values = new Object[size];
		int index = 0;
		HashEntry entry;
		
		for (int i = 0; i < buckets.length; i++)
		{
			entry = buckets[i];
			
			while (entry != null)
			{
				values[index] = entry.value;
				index++;
				entry = entry.next;
			}
		}

		return values;
	}
	
	/** Returns a string representation of this HashTable. */
	public final String toString()
	{
		StringBuffer sb = new StringBuffer(size * 23);
		sb.append(super.toString()).append("{\n");

		Object[] values = values();
		for (int i = 0; i < values.length; i++)
		{
			sb.append(values[i]).append('\n');
		}

		sb.append('}');
		return sb.toString();
	}

	/** Grows the bucket array and redistributes the entries into it. */
	public void rehash()
	{
		int next;
		if (useMask) next = buckets.length << 1;
		else next = (buckets.length << 1) - 1;
		
		HashEntry[] newBuckets = new HashEntry[next];
		HashEntry e, n;
		
		for (int i = 0; i < buckets.length; i++)
		{
			e = buckets[i];
			while (e != null)
			{
				int index;
				if (useMask)
				{
					index = e.key & 0x7FFFFFFF & next - 1;
				}
				else
				{
					index = (e.key & 0x7FFFFFFF) % next;
				}
		
				if ((n = newBuckets[index]) == null) newBuckets[index] = e;
				else
				{
					while (n.next != null)
					{
						n = n.next;
					}
					
					n.next = e;
				}
				
				n = e;
				e = e.next;
				n.next = null;
			}
		}
		
		buckets = newBuckets;
	}
}
