/*
 * Holds int values in an array whose first size slots are in use. It persists them as size, then
 * threshold, then each value as an int. readFrom reads the same order and replaces the array with
 * one of exactly the read size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * List of int values that can be persisted.
 */
public final class IntList implements Persistable {

	/**
	 * Returns the <tt>i</tt>th item in the list as an int.
	 * @param i the index
	 * @return the value
	 * @throws IndexOutOfBoundsException if the index does not apply
	 */
	public final int  getItem(int i) {
	    // Checks against size, not the array length, so spare capacity slots are rejected.
	    if (i >= 0 && i < size) {
	        return items[i];
	    }
	    throw new IndexOutOfBoundsException(
	        "the index [" + i 
	        + "] is not valid for this list with the size [" 
	        + size + "]."
	    );
	}

    public int         threshold = 75 ;
    public int         items [ ] ;
	public int         size ;

    public IntList (  ) {
        this ( 10, 75 ) ;
    }  

    private IntList ( int aSize, int growthPercentage )
    {
        items = new int [ aSize ] ;
    }

    public String toString (  ){
        // Twice the item count is only a starting capacity; the buffer grows as needed.
        StringBuffer
            buffer  = new StringBuffer ( size << 1 ) ;

        buffer.append( super.toString() ).append( "{\n" ) ;

        for( int index = 0; index < size; ++index ) 
        {
            buffer.append ( items[ index ] ) ;
            buffer.append( '\n' ) ;
        }
        buffer.append( '}' ) ;

        return buffer.toString(  ) ;
    }

    public void readFrom(DataInputStream input) throws IOException {
        int listSize = input.readInt();
        int listThreshold = input.readInt();
        // A negative size read from the stream makes this allocation throw
        // NegativeArraySizeException.
        int[] newItems = new int[listSize];
        for (int i = 0; i < newItems.length; i++) {
            newItems[i] = input.readInt();
        }
        // The fields change only after every value has been read, so a read that fails part way
        // leaves the list as it was.
        items = newItems;
        size = listSize;
        threshold = listThreshold;
    }

    public void writeTo( DataOutputStream output) throws IOException {
        output.writeInt(size);
        output.writeInt(threshold);
        for (int i = 0; i < size; i++) {
            output.writeInt(items[i]);
        }
    }
}
