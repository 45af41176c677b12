package unnamed;

/**
 * A list on a growing array. The slots after the last element are null, so readers of elements
 * may stop at the first null. contains, indexOf and remove compare by identity.
 */
public class GrowableList {

	public Object[] elements;

	public int size;

	public GrowableList() {
		this(8);
	}

	public GrowableList(int capacity) {
		elements = new Object[capacity];
	}

	/**
	 * Appends, also an element that is already in the list.
	 */
	public void add(Object o) {
		if (size == elements.length) {
			Object[] grown = new Object[size * 2 + 4];
			System.arraycopy(elements, 0, grown, 0, size);
			elements = grown;
		}
		elements[size++] = o;
	}

	public Object get(int index) {
		return elements[index];
	}

	public int indexOf(Object o) {
		for (int i = 0; i < size; i++) {
			if (elements[i] == o) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Object o) {
		return indexOf(o) != -1;
	}

	/**
	 * Takes out the first occurrence; the rest moves up and the freed slot becomes null.
	 */
	public void remove(Object o) {
		int i = indexOf(o);
		if (i != -1) {
			System.arraycopy(elements, i + 1, elements, i, size - i - 1);
			elements[--size] = null;
		}
	}

	/** Takes out the element at index; the rest moves up. */
	public void removeAt(int index) {
		System.arraycopy(elements, index + 1, elements, index, size - index - 1);
		elements[--size] = null;
	}

	/** A copy of the elements, for walking while the list changes. */
	public Object[] toArray() {
		Object[] copy = new Object[size];
		System.arraycopy(elements, 0, copy, 0, size);
		return copy;
	}

	public void clear() {
		for (int i = 0; i < size; i++) {
			elements[i] = null;
		}
		size = 0;
	}
}
