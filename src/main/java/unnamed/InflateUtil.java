package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tables and helpers of the deflate (RFC 1951) and gzip (RFC 1952) formats for InflaterStream.
 * A decoding table is a binary tree: node n has its children at [2n] (bit 0) and [2n + 1] (bit 1);
 * a positive entry is the index of the next node, a negative one is -(symbol + 1), 0 is no code.
 */
final class InflateUtil
{
	/** Extra bits and base length of the length symbols 257..285, in pairs. */
	static int[] lengthCodes = new int[58];
	/** Extra bits and base distance of the distance codes 0..29, in pairs. */
	static int[] distanceCodes = new int[60];

	static
	{
		for ( int i = 0, base = 3; i < 28; i++ )
		{
			int extra = i < 8 ? 0 : ( i >> 2 ) - 1;
			lengthCodes[2 * i] = extra;
			lengthCodes[2 * i + 1] = base;
			base += 1 << extra;
		}
		lengthCodes[57] = 258;
		for ( int i = 0, base = 1; i < 30; i++ )
		{
			int extra = i < 4 ? 0 : ( i >> 1 ) - 1;
			distanceCodes[2 * i] = extra;
			distanceCodes[2 * i + 1] = base;
			base += 1 << extra;
		}
	}

	/**
	 * Skips a gzip member header: 10 fixed bytes, then the optional extra field, name, comment and
	 * header CRC that the flags announce.
	 */
	static void skipHeader( InputStream in ) throws IOException
	{
		int flags = 0;
		for ( int i = 0; i < 10; i++ )
		{
			int b = read( in );
			if ( i == 3 )
			{
				flags = b;
			}
		}
		if ( ( flags & 4 ) != 0 )
		{
			for ( int n = read( in ) | read( in ) << 8; n > 0; n-- )
			{
				read( in );
			}
		}
		for ( int flag = 8; flag <= 16; flag <<= 1 )
		{
			if ( ( flags & flag ) != 0 )
			{
				while ( read( in ) != 0 )
				{
				}
			}
		}
		if ( ( flags & 2 ) != 0 )
		{
			read( in );
			read( in );
		}
	}

	private static int read( InputStream in ) throws IOException
	{
		int b = in.read();
		if ( b < 0 )
		{
			throw new IOException( "gzip header" );
		}
		return b;
	}

	/**
	 * Follows the tree with the buffered bits, first bit first, and consumes them. Returns the
	 * symbol, or -1 for a bit sequence that is no code or runs past the buffered bits.
	 */
	static int decodeSymbol( long[] bitBuf, short[] table )
	{
		int node = 0;
		while ( bitBuf[1] > 0 )
		{
			int entry = table[2 * node + (int)( bitBuf[0] & 1 )];
			bitBuf[0] >>>= 1;
			bitBuf[1]--;
			if ( entry <= 0 )
			{
				return entry == 0 ? -1 : -entry - 1;
			}
			node = entry;
		}
		return -1;
	}

	/**
	 * Builds the tree of the given (bit-reversed) codes; symbols with length 0 have no code.
	 */
	static void buildTable( int[] codes, byte[] lengths, int[] symbols, short[] table )
	{
		for ( int i = 0; i < table.length; i++ )
		{
			table[i] = 0;
		}
		int next = 1;
		for ( int i = 0; i < lengths.length; i++ )
		{
			int node = 0;
			for ( int bit = 0; bit < lengths[i]; bit++ )
			{
				int slot = 2 * node + ( codes[i] >> bit & 1 );
				if ( bit == lengths[i] - 1 )
				{
					table[slot] = (short)( -symbols[i] - 1 );
				}
				else
				{
					if ( table[slot] <= 0 )
					{
						table[slot] = (short)next++;
					}
					node = table[slot];
				}
			}
		}
	}

	/** Assigns the canonical Huffman codes for the code lengths (RFC 1951, 3.2.2). */
	static void computeCodes( int[] codes, byte[] lengths )
	{
		int[] count = new int[16];
		int[] next = new int[16];
		for ( int i = 0; i < lengths.length; i++ )
		{
			count[lengths[i]]++;
		}
		count[0] = 0;
		for ( int bits = 1, code = 0; bits < 16; bits++ )
		{
			next[bits] = code = code + count[bits - 1] << 1;
		}
		for ( int i = 0; i < lengths.length; i++ )
		{
			if ( lengths[i] != 0 )
			{
				codes[i] = next[lengths[i]]++;
			}
		}
	}

	/** Reverses the low lengths[i] bits of each code, since deflate sends codes first bit first. */
	static void reverseCodes( int[] codes, byte[] lengths )
	{
		for ( int i = 0; i < codes.length; i++ )
		{
			int reversed = 0;
			for ( int bit = 0; bit < lengths[i]; bit++ )
			{
				reversed = reversed << 1 | codes[i] >> bit & 1;
			}
			codes[i] = reversed;
		}
	}

	/**
	 * The fixed codes of block type 1, ready for buildTable. They are set directly: the arrays
	 * leave out the unused symbols 286 and 287, which the canonical numbering counts.
	 */
	static void fixedCodes( int[] litCodes, byte[] litLens, int[] distCodes, byte[] distLens )
	{
		for ( int i = 0; i < litLens.length; i++ )
		{
			litLens[i] = (byte)( i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8 );
			litCodes[i] = i < 144 ? 0x30 + i : i < 256 ? 0x190 + i - 144 : i < 280 ? i - 256 : 0xC0 + i - 280;
		}
		for ( int i = 0; i < distLens.length; i++ )
		{
			distLens[i] = 5;
			distCodes[i] = i;
		}
		reverseCodes( litCodes, litLens );
		reverseCodes( distCodes, distLens );
	}

	/**
	 * CRC-32 (polynomial EDB88320) of the bytes, continued from crc (0 to start). The table is
	 * filled on first use.
	 */
	static int updateCrc( int[] table, int crc, byte[] buf, int off, int len )
	{
		if ( table[1] == 0 )
		{
			for ( int n = 0; n < 256; n++ )
			{
				int c = n;
				for ( int k = 0; k < 8; k++ )
				{
					c = ( c & 1 ) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
				}
				table[n] = c;
			}
		}
		int c = ~crc;
		for ( int i = off; i < off + len; i++ )
		{
			c = table[( c ^ buf[i] ) & 0xff] ^ c >>> 8;
		}
		return ~c;
	}
}
