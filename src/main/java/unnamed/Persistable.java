package unnamed;

/**
 * Marks what can be saved to a data stream and read back. The classes keep their own pair of
 * methods, readFrom/writeTo or (widgets and layouts) readState/writeState, and Serializer picks
 * the pair by type.
 */
public interface Persistable
{
}
