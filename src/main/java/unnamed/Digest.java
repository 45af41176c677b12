package unnamed;

/**
 * Checksum the server uses to verify a request payload.
 */
public final class Digest
{
	private static int[] crcTable = new int[256];

	/**
	 * CRC-32 of the data as 8 lowercase hex digits.
	 */
	public static String of( byte[] data )
	{
		String hex = Integer.toHexString( InflateUtil.updateCrc( crcTable, 0, data, 0, data.length ) );
		return "00000000".substring( hex.length() ) + hex;
	}
}
