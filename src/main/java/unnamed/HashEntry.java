package unnamed;

/**
 * One link of a HashTable bucket chain.
 */
final class HashEntry
{
	int key;
	Object value;
	HashEntry next;
	
	HashEntry(int key, Object value)
	{
		this.key = key;
		this.value = value;
	}
}
