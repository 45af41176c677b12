package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS wrapper for variable length mutable data.
 */
public final class PersistentStore
{

	/**
	 * Runs every 60 seconds, starting 60 seconds after construction; it is scheduled at the end of
	 * the constructor even if opening the store failed.
	 */
	private TimerTask saveTask = new SaveTask( this );
	
	/**
	 * RMS store.
	 */
	public RecordStore recordStore;
	/**
	 * Maps record names to record indices. The name - id mapping is keept in RAM.
	 */
	AttributeMap nameToIndex = new AttributeMap();
	/**
	 * Maps record indices to record names. The name - id mapping is keept in RAM.
	 */
	AttributeMap indexToName = new AttributeMap();
	/**
	 * Set true if the mapping must be persisted.
	 */
	public boolean dirty;

	/**
	 * Opens the named store, creating it only if opening fails. Record 1 always holds the
	 * name-to-id index, so the index must be the first record ever added.
	 */
	public PersistentStore( String name )
	{
		try {
			try
			{
				this.recordStore = RecordStore.openRecordStore( name, false );
			}
			catch ( Exception err )
			{
				this.recordStore = RecordStore.openRecordStore( name, true );
			}
			// A new store gets the index as its first record, so it lands at id 1. The store is
			// marked dirty so the index is written again.
			if ( this.recordStore.getNumRecords() == 0 )
			{
				// initialize index store
				byte[] index = serializeIndex();
				this.recordStore.addRecord( index, 0, index.length );
				dirty = true;
			}
			else
			{
				// Index layout: an int count, then count pairs of (UTF name, int record id). This
				// must stay in step with serializeIndex.
				ByteArrayInputStream is = new ByteArrayInputStream( this.recordStore.getRecord( 1 ) );
				DataInputStream in = new DataInputStream( is );
				int count = in.readInt();
				for ( int i = 0; i < count; i++ )
				{
					String recordName = in.readUTF();
					int idx = in.readInt();
					this.nameToIndex.put( recordName, new Integer( idx ) );
					this.indexToName.put( new Integer( idx ), recordName );
				}
			}
		}
		catch ( Exception err )
		{
			SocioCell.get().appManager.error( "open database", err );
		}
		SocioCell.get().timer.schedule( this.saveTask, 60000, 60000 );
	}

	/**
	 * Writes the layout read by the constructor. If an IOException occurs, it reports the error
	 * and returns an empty array.
	 */
	private byte[] serializeIndex()
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bout );
			Object[] keys = this.nameToIndex.keys();
			out.writeInt( keys.length );
			for ( int i = 0; i < keys.length; i++ )
			{
				out.writeUTF( (String)keys[i] );
				out.writeInt( ( (Integer)this.nameToIndex.get( keys[i] ) ).intValue() );
			}
			return bout.toByteArray();
		}
		catch ( IOException err )
		{
			SocioCell.get().appManager.error( "write database", err );
		}
		return new byte[0];
	}

	public final synchronized void saveRecord( String name, byte[] data )
	{
		try
		{
			Integer idx;
			// A new name gets a new record, and its id is mapped only after addRecord succeeds. A
			// known name has its record overwritten in place. Errors are reported, not thrown.
			if ( ( idx = (Integer)this.nameToIndex.get( name ) ) == null )
			{
				idx = new Integer( this.recordStore.addRecord( data, 0, data.length ) );
				this.nameToIndex.put( name, idx );
				this.indexToName.put( idx, name );
				this.dirty = true;
			}
			else
			{
				this.recordStore.setRecord( idx.intValue(), data, 0, data.length );
			}
		}
		catch ( Exception err )
		{
			SocioCell.get().appManager.error( "save in data store", err );
		}
	}

	/**
	 * Reads the record with the specified name from the persistent store.
	 * 
	 * @param name
	 *            the name of the record
	 * @return the data stored in this record
	 */
	public final byte[] loadRecord( String name )
	{
		try
		{
			// An unknown name fails here and yields an empty array, the same result as a stored
			// empty record.
			int idx = ( (Integer)this.nameToIndex.get( name ) ).intValue();
			return this.recordStore.getRecord( idx );
		}
		catch ( Exception err )
		{
			return new byte[0];
		}
	}

	/**
	 * Stores the mapping between record names and record indices.
	 */
	public final synchronized void flushIndex()
	{
		// persist whole index
		byte[] index = serializeIndex();
		try
		{
			// The index always lives in record 1. dirty is cleared only when this write succeeds.
			this.recordStore.setRecord( 1, index, 0, index.length );
			this.dirty = false;
		}
		catch ( RecordStoreException err )
		{
			SocioCell.get().appManager.error( "save database", err );
		}
	}

	/**
	 * Remove all records from this store.
	 */
	public final void deleteAll() throws RecordStoreException
	{
		// The index record is not in nameToIndex, so it is never deleted here. indexToName keeps
		// its entries. If a delete throws, the remaining names stay mapped.
		Object[] keys = this.nameToIndex.keys();
		for ( int i = 0; i < keys.length; i++ )
		{
			this.recordStore.deleteRecord( ( (Integer)this.nameToIndex.get( keys[i] ) ).intValue() );
			this.nameToIndex.remove( keys[i] );
		}
		this.dirty = true;
	}

	/**
	 * Gets the size of the specified record.
	 * 
	 * @param name
	 *            the name of the record
	 * @return the size in bytes
	 */
	public final int getRecordSize( String name )
	{
		// Returns 0 for an unknown name and for any store error.
		if ( this.nameToIndex.containsKey( name ) )
		{
			try
			{
				return this.recordStore.getRecordSize( ( (Integer)this.nameToIndex.get( name ) ).intValue() );
			}
			catch ( Exception err )
			{
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Delets the record and removes it from the internal index.
	 * 
	 * @param name
	 *            the name of the record
	 */
	public final void deleteRecord( String name )
	{
		if ( this.nameToIndex.containsKey( name ) )
		{
			try
			{
				// look the record up before its name is removed from the index
				int idx = ( (Integer)this.nameToIndex.get( name ) ).intValue();
				// The name is unmapped and dirty is set before the record is deleted, so a failed
				// delete still leaves the name unmapped.
				this.nameToIndex.remove( name );
				this.dirty = true;
				this.recordStore.deleteRecord( idx );
			}
			catch ( Exception err )
			{
			}
		}
	}
}
