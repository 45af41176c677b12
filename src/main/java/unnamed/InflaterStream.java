/*
 * Decompresses a deflate stream read from an underlying InputStream and serves the result through
 * the standard read methods. Each read that finds too little buffered data calls fillOutput.
 * fillOutput reads block headers through readBlockHeader and decodes symbols with InflateUtil
 * lookup tables, taking input through refillBits and readBits from a two-slot bit buffer. Decoded
 * bytes go both to the output buffer and to a 32768-byte circular window that back-references copy
 * from. After the last block, a trailer holding a checksum and the output length is checked, and a
 * mismatch raises an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates deflate-compressed data read from an underlying stream.
 */
public final class InflaterStream extends InputStream
{
    private boolean eof;
    /**
     * Decoder phase: 0 needs a block header, 1 is inside a block, 2 has reached the end of the
     * last block and still has to check the trailer, and 3 is finished, which stops all further
     * decoding.
     */
    private byte state;
    private boolean calculateCRC;
    private boolean crcok;
    private int checksum;
    private int[] crcTable = new int[256];
    private int source;
    private boolean lastBlock;
    private int blockType;
    /**
     * Holds the last 32768 decoded bytes for back-references; windowIndex is the next write slot
     * and is kept in range by masking with 32767.
     */
    private byte[] slidingWindow = new byte[32768];
    private int windowIndex = 0;
    /**
     * Running count of decoded bytes kept modulo 2^32, so it can be compared with the 32-bit
     * length in the trailer.
     */
    private long bytesWritten = 0L;
    private byte[] out;
    private int bufferSize;
    /**
     * The unread bytes are out[readEnd..writeEnd); writeStart marks where the current fillOutput
     * call began, so the checksum and byte count cover only newly decoded bytes.
     */
    private int writeEnd = 0;
    private int writeStart = 0;
    private int readEnd = 0;
    /**
     * Bytes of the current stored block that are not yet copied to the output.
     */
    private int storedLen;
    /**
     * Slot 0 holds the pending input bits with the next bit lowest, and slot 1 counts how many are
     * valid.
     */
    private long[] bitBuffer = new long[2];
    private short[] litLen;
    private short[] dist;
    private byte[] readBuf = new byte[8];
    private InputStream input;

    public InflaterStream(InputStream input, int bufferSize, int source, boolean calculateCRC) throws IOException 
	{
        this.input = input;
        this.eof = false;
        this.state = 0;
        this.calculateCRC = calculateCRC;
        this.source = source;
        this.bitBuffer = new long[2];
        this.litLen = new short['\u0480'];
        this.dist = new short['\u0080'];
        this.bufferSize = bufferSize;
        // The 300 bytes of headroom match the stop condition in fillOutput: decoding continues
        // only while more than 300 bytes are free, and a single match is capped at 258 bytes, so
        // one decoding step cannot overrun the buffer.
        this.out = new byte[this.bufferSize + 300];
        // The header is skipped before any bits are buffered, so the first bit read belongs to the
        // first block header.
        if (this.source == 1) {
            InflateUtil.skipHeader(input);
        }

        this.checksum = 0;
    }

    public final void close() throws IOException 
	{
        this.input.close();
        this.bitBuffer = null;
        this.litLen = null;
        this.dist = null;
    }

    /** Copies bytes out of the circular sliding window. */
    private void copyFromWindow(int windowPosition, int length, byte[] outputBuffer, int bufferOffset) {
        // When the run reaches the end of the window, it is split into the tail and then the head.
        // For example, position 32760 with length 10 copies 8 bytes from the end and 2 from index
        // 0.
        if(windowPosition + length < slidingWindow.length) 
		{
            System.arraycopy(slidingWindow, windowPosition, outputBuffer, 0 + bufferOffset, length);
        } 
		else 
		{
            System.arraycopy(slidingWindow, windowPosition, outputBuffer, 0 + bufferOffset, slidingWindow.length - windowPosition);
            System.arraycopy(slidingWindow, 0, outputBuffer, slidingWindow.length - windowPosition + bufferOffset, length - (slidingWindow.length - windowPosition));
        }
    }

    /** Copies bytes into the circular sliding window. */
    private void copyToWindow(int windowPosition, int length, byte[] outputBuffer, int bufferOffset) 
	{
        // Mirrors copyFromWindow, writing into the window with the same wrap split.
        if(length + windowPosition < slidingWindow.length) 
		{
            System.arraycopy(outputBuffer, bufferOffset, slidingWindow, windowPosition, length);
        } else 
		{
            System.arraycopy(outputBuffer, bufferOffset, slidingWindow, windowPosition, slidingWindow.length - windowPosition);
            System.arraycopy(outputBuffer, bufferOffset + (slidingWindow.length - windowPosition), slidingWindow, 0, length - (slidingWindow.length - windowPosition));
        }
    }

    /**
     * Compacts the buffer, then decodes until fewer than 301 bytes are free, the input bits and
     * stored data run out, or the stream is finished.
     */
    private void fillOutput() throws IOException 
	{
        byte[] window = this.slidingWindow;
        byte[] outputBuffer = this.out;
        // Moves the unread bytes to the front so that the free space is contiguous at the end.
        System.arraycopy(outputBuffer, this.readEnd, outputBuffer, 0, this.writeEnd - this.readEnd);
        this.writeEnd -= this.readEnd;
        this.readEnd = 0;
        this.writeStart = this.writeEnd;
        // Stored data is read straight from the input, so bits are refilled only outside a stored
        // run; refilling then would pull bytes into the bit buffer.
        if(this.storedLen == 0 && this.bitBuffer[1] < 15L) 
		{
            this.refillBits();
        }

        while(outputBuffer.length - this.writeEnd > 300 && (this.bitBuffer[1] > 0L || this.storedLen > 0) && this.state != 3) 
		{
            if(this.state == 0) 
			{
                this.readBlockHeader();
            }

            if(this.state == 1) 
			{
                if(this.blockType == 0) 
				{
                    if(this.storedLen > 0) 
					{
                        // Takes the smallest of the free space, the remaining stored length and
                        // the window size, so the window copy never wraps onto itself.
                        int outputLen = Math.min(outputBuffer.length - this.writeEnd > this.storedLen ? this.storedLen : outputBuffer.length - this.writeEnd, this.slidingWindow.length);
                        int bytesRead = this.input.read(outputBuffer, this.writeEnd, outputLen);
                        if(bytesRead < 0)
						{
                            throw new IOException("3");
                        }

                        this.copyToWindow(this.windowIndex, bytesRead, outputBuffer, this.writeEnd);
                        this.writeEnd += bytesRead;
                        // The window position advances modulo 32768.
                        this.windowIndex = this.windowIndex + bytesRead & 32767;
                        this.storedLen -= bytesRead;
                    }
                    else
					{
                        // The stored block is exhausted: the decoder either finishes or expects
                        // another header.
                        if(this.lastBlock) 
						{
                            this.state = 2;
                        } else 
						{
                            this.state = 0;
                        }

                        if(this.bitBuffer[1] < 15L) 
						{
                            this.refillBits();
                        }
                    }
                } 
				else 
				{
                    if(this.bitBuffer[1] < 15L) 
					{
                        this.refillBits();
                    }

                    // Values below 256 are literals, 256 ends the block, and 257 to 285 start a
                    // length/distance match.
                    int symbol = InflateUtil.decodeSymbol(this.bitBuffer, this.litLen);
                    if(symbol < 256) 
					{
                        window[this.windowIndex] = (byte)symbol;
                        this.windowIndex = this.windowIndex + 1 & 32767;
                        outputBuffer[this.writeEnd] = (byte)symbol;
                        ++this.writeEnd;
                    } 
					else if(symbol != 256)
					{
                        if(symbol > 285) {
                            throw new IOException("1");
                        }

                        // InflateUtil.lengthCodes is read as pairs of an extra-bit count and a
                        // base length, indexed by symbol minus 257.
                        int length = this.readBits(InflateUtil.lengthCodes[symbol - 257 << 1]) + InflateUtil.lengthCodes[(symbol - 257 << 1) + 1];
                        if(this.bitBuffer[1] < 15L) 
						{
                            this.refillBits();
                        }

                        int distanceCode = InflateUtil.decodeSymbol(this.bitBuffer, this.dist);
                        // Rejects distance codes outside 0 to 29 and codes whose pair would fall
                        // beyond the table.
                        if(distanceCode < 0 || distanceCode > 29 || (distanceCode << 1) + 1 >= InflateUtil.distanceCodes.length) {
                            throw new IOException("1");
                        }

                        int distance = this.readBits(InflateUtil.distanceCodes[distanceCode << 1]) + InflateUtil.distanceCodes[(distanceCode << 1) + 1];
                        if(distance <= 0 || distance > window.length || length < 0 || length > 258) {
                            throw new IOException("1");
                        }
                        // A negative start wraps to the end of the circular window.
                        int start = this.windowIndex - distance;
                        int windowPosition = start + (start < 0 ? window.length : 0);
                        // Splitting lets a match overlap its own output. For example, distance 3
                        // and length 8 give two 3-byte copies and a remainder of 2, which repeats
                        // the last three bytes with period 3.
                        int duplicateLen = length / distance;
                        int remainder = length - distance * duplicateLen;

                        // Repeat the referenced run, one distance-sized piece at a time
                        for(int i = 0; i < duplicateLen; ++i) 
						{
                            this.copyFromWindow(windowPosition, distance, outputBuffer, this.writeEnd);
                            this.copyToWindow(this.windowIndex, distance, outputBuffer, this.writeEnd);
                            this.writeEnd += distance;
                            this.windowIndex = this.windowIndex + distance & 32767;
                        }

                        this.copyFromWindow(windowPosition, remainder, outputBuffer, this.writeEnd);
                        this.copyToWindow(this.windowIndex, remainder, outputBuffer, this.writeEnd);
                        this.writeEnd += remainder;
                        this.windowIndex = this.windowIndex + remainder & 32767;
                    }
					else if(this.lastBlock) 
					{
                        this.state = 2;
                    } else 
					{
                        this.state = 0;
                    }

                    if(this.bitBuffer[1] < 15L) 
					{
                        this.refillBits();
                    }
                }
            }

            // End of the last block: the final bytes are counted before the trailer is checked,
            // because the code after the loop runs only when the state is not 3.
            if(this.state == 2) 
			{
                this.state = 3;
                long bytesLen = this.bytesWritten;
                long startIndex = (long)this.writeStart;
                // Adds this call's new bytes, writeEnd minus writeStart, and masks the total to 32
                // bits.
                this.bytesWritten = bytesLen + (long)this.writeEnd - startIndex & 4294967295L;
                if(this.calculateCRC)
				{
                    this.checksum = InflateUtil.updateCrc(this.crcTable, this.checksum, outputBuffer, this.writeStart, this.writeEnd - this.writeStart);
                }

                // Trailer: the checksum followed by the uncompressed length
                this.readBits(this.bitBuffer[1] & 7L);
                // After aligning to a byte boundary, the four checksum bytes are assembled
                // little-endian, lowest byte first.
                int crc = this.readBits(8L) | this.readBits(8L) << 8 | this.readBits(8L) << 16 | this.readBits(8L) << 24;
                // The next four bytes must equal the 32-bit decoded length; the checksum must also
                // match, but only when CRC calculation is enabled.
                this.crcok = (this.readBits(8L) | this.readBits(8L) << 8 | this.readBits(8L) << 16 | this.readBits(8L) << 24) == (int)this.bytesWritten;
                if(this.calculateCRC)
				{
                    this.crcok &= this.checksum == crc;
                }

                if(!this.crcok)
				{
                    throw new IOException("2");
                }
            }
        }

        // Accounts for the bytes decoded in this call when the trailer was not reached.
        if(this.state != 3)
		{
            long bytesLen = this.bytesWritten;
            long startIndex = (long)this.writeStart;
            this.bytesWritten = bytesLen + (long)this.writeEnd - startIndex & 4294967295L;
            if(this.calculateCRC) 
			{
                this.checksum = InflateUtil.updateCrc(this.crcTable, this.checksum, outputBuffer, this.writeStart, this.writeEnd - this.writeStart);
            }
        }
    }

    /**
     * Reads a block header and prepares the block for decoding: it builds the Huffman lookup
     * tables for fixed and dynamic blocks, and for stored blocks it checks the lengths and drains
     * already buffered bytes. It leaves the state at 1.
     */
    private void readBlockHeader() throws IOException 
	{
        int[] distCodes = new int[30];
        int[] distSymbols = new int[30];
        byte[] distLengths = new byte[30];
        int[] litCodes = new int[286];
        int[] litSymbols = new int[286];
        byte[] litLengths = new byte[286];
        // The first header bit flags the last block, and the next two bits give the type: 0
        // stored, 1 fixed Huffman, 2 dynamic Huffman.
        this.lastBlock = this.readBits(1L) == 1;
        this.blockType = this.readBits(2L);
        // Type 3 is not a valid block type and raises an IllegalArgumentException rather than an
        // IOException.
        if(this.blockType == 3) 
		{
            throw new IllegalArgumentException();
        }

        if(this.blockType == 1) 
		{
            InflateUtil.fixedCodes(litCodes, litLengths, distCodes, distLengths);

            for(int i = 0; i < 286; ++i) 
			{
                litSymbols[i] = i;
            }

            for(int i = 0; i < 30; ++i) 
			{
                distSymbols[i] = i;
            }

            InflateUtil.buildTable(litCodes, litLengths, litSymbols, this.litLen);
            InflateUtil.buildTable(distCodes, distLengths, distSymbols, this.dist);
        } 
		else if(this.blockType == 2) 
		{
            // The counts are stored minus their minimums: literal/length codes plus 257, distance
            // codes plus 1, and code-length codes plus 4.
            int literalCount = this.readBits(5L);
            int distanceCount = this.readBits(5L);
            int codeLengthCount = this.readBits(4L);
            // Rejects counts above the 286 literal/length or 30 distance slots.
            if(literalCount + 257 > litLengths.length || distanceCount + 1 > distLengths.length)
			{
                throw new IOException("3");
            }

            // Code-length code lengths arrive in this fixed order; the slots that are not sent
            // keep length 0.
            int[] order = new int[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
            int[] codeSymbols = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
            byte[] codeLengths = new byte[19];
            int[] codeCodes = new int[19];

            for(int i = 0; i < codeLengthCount + 4; ++i)
			{
                codeLengths[order[i]] = (byte)this.readBits(3L);
            }

            InflateUtil.computeCodes(codeCodes, codeLengths);
            InflateUtil.reverseCodes(codeCodes, codeLengths);
            short[] codeTable = new short[76];
            InflateUtil.buildTable(codeCodes, codeLengths, codeSymbols, codeTable);

            // Lengths are cleared so that codes not covered by the stream stay unused.
            for(int i = 0; i < litLengths.length; ++i) 
			{
                litLengths[i] = 0;
            }

            for(int i = 0; i < distLengths.length; ++i) 
			{
                distLengths[i] = 0;
            }

            // Read the literal/length and distance code lengths, expanding repeat codes
            byte length = 0;
            int index = 0;

            // One index runs across both alphabets: positions below literalCount+257 are
            // literal/length lengths, and the rest are distance lengths.
            while(index < literalCount + 257 + distanceCount + 1) 
			{
                if(this.bitBuffer[1] < 15L) 
				{
                    this.refillBits();
                }

                int repeat = InflateUtil.decodeSymbol(this.bitBuffer, codeTable);
                // 0 to 15 are literal lengths. 16 repeats the previous length 3 to 6 times, 17
                // writes 3 to 10 zeros, and 18 writes 11 to 138 zeros; for example, 18 with extra
                // bits 5 writes 16 zeros.
                if(repeat < 16) 
				{
                    length = (byte)repeat;
                    repeat = 1;
                } 
				else if(repeat == 16) 
				{
                    repeat = this.readBits(2L) + 3;
                } 
				else if(repeat == 17) 
				{
                    length = 0;
                    repeat = this.readBits(3L) + 3;
                } 
				else if(repeat == 18) 
				{
                    length = 0;
                    repeat = this.readBits(7L) + 11;
                }

                // A run may not extend past the declared total number of lengths.
                if(repeat < 0 || index + repeat > literalCount + 257 + distanceCount + 1)
				{
                    throw new IOException("3");
                }

                int count = 0;
                while(count < repeat) 
				{
                    if(index < literalCount + 257) 
					{
                        litLengths[index] = length;
                    } 
					else 
					{
                        distLengths[index - (literalCount + 257)] = length;
                    }

                    ++count;
                    ++index;
                }
            }

            InflateUtil.computeCodes(litCodes, litLengths);

            for(int i = 0; i < litSymbols.length; ++i) 
			{
                litSymbols[i] = i;
            }

            InflateUtil.reverseCodes(litCodes, litLengths);
            InflateUtil.buildTable(litCodes, litLengths, litSymbols, this.litLen);

            for(int i = 0; i < distCodes.length; ++i) 
			{
                distSymbols[i] = i;
            }

            InflateUtil.computeCodes(distCodes, distLengths);
            InflateUtil.reverseCodes(distCodes, distLengths);
            InflateUtil.buildTable(distCodes, distLengths, distSymbols, this.dist);
        } 
		else 
		{
            // Drops the bits up to the next byte boundary, then reads LEN as two little-endian
            // bytes.
            this.readBits(this.bitBuffer[1] & 7L);
            this.storedLen = this.readBits(8L) | this.readBits(8L) << 8;
            if(this.bitBuffer[1] < 15L) 
			{
                this.refillBits();
            }

            // NLEN must be the one's complement of LEN, so the two add up to 0xFFFF; for example,
            // LEN 5 requires NLEN 65530.
            if(this.storedLen + (this.readBits(8L) | this.readBits(8L) << 8) != '\uffff') 
			{
                throw new IOException("3");
            }

            // Whole bytes already in the bit buffer are copied first; fillOutput reads the rest of
            // the block directly from the input.
            while(this.bitBuffer[1] != 0L && this.storedLen > 0) 
			{
                int value = this.readBits(8L);
                this.slidingWindow[this.windowIndex] = (byte)value;
                this.windowIndex = this.windowIndex + 1 & 32767;
                this.out[this.writeEnd] = (byte)value;
                ++this.writeEnd;
                --this.storedLen;
            }
        }

        this.state = 1;
    }

    /**
     * Returns the next count bits with the first bit lowest, refilling first when fewer are
     * buffered; a count of 0 reads nothing.
     */
    private int readBits(long count) throws IOException 
	{
        if(count == 0L) 
		{
            return 0;
        } else {
            if(this.bitBuffer[1] < count) 
			{
                this.refillBits();
            }

            int bits = (int)(this.bitBuffer[0] & ((1 << (int)count) - 1));
            this.bitBuffer[0] >>>= (int)count;
            this.bitBuffer[1] -= count;
            return bits;
        }
    }

    private void refillBits() throws IOException 
	{
        if(!this.eof) 
		{
            // Reads only as many whole bytes as fit in 64 bits. For example, 10 buffered bits give
            // 8-1-1 = 6 bytes, for at most 58 bits.
            int wanted = (int)(8L - this.bitBuffer[1] / 8L - 1L);
            int bytesRead;
            if((bytesRead = this.input.read(this.readBuf, 0, wanted)) == -1) 
			{
                this.eof = true;
            }

            for(int i = 0; i < bytesRead; ++i)
			{
                // Clears the target byte position and then ORs in the unsigned byte value; adding
                // 256 turns a negative byte into 128 to 255.
                this.bitBuffer[0] &= ~(255L << (int)this.bitBuffer[1]);
                if(this.readBuf[i] < 0)
				{
                    this.bitBuffer[0] |= (long)(this.readBuf[i] + 256) << (int)this.bitBuffer[1];
                } else
				{
                    this.bitBuffer[0] |= (long)this.readBuf[i] << (int)this.bitBuffer[1];
                }

                this.bitBuffer[1] += 8L;
            }
        }

    }

    /**
     * Refills when fewer than bufferSize bytes are unread, then reports the unread count.
     */
    public final int available() throws IOException 
	{
        if(this.writeEnd - this.readEnd < this.out.length - 300) 
		{
            this.fillOutput();
        }

        return this.writeEnd - this.readEnd;
    }

    /**
     * Skips by reading into a scratch buffer until n bytes are consumed or a read returns 0 or -1.
     */
    public final long skip(long n) throws IOException 
	{
        byte[] buffer = new byte[this.bufferSize];

        long skipped;
        int count;
        for(skipped = 0L; skipped < n && (count = this.read(buffer, 0, (int)Math.min(buffer.length, n - skipped))) > 0; skipped += count) 
		{
        }

        return skipped;
    }

    public final int read() throws IOException 
	{
        if(this.writeEnd - this.readEnd == 0) 
		{
            this.fillOutput();
        }

        // Masking maps the signed byte to 0 to 255, so -1 signals only the end of data.
        return this.writeEnd - this.readEnd == 0 ? -1 : this.out[this.readEnd++] + 256 & 255;
    }

    public final int read(byte[] buffer) throws IOException 
	{
        return this.read(buffer, 0, buffer.length);
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException 
	{
        if(this.writeEnd - this.readEnd < this.out.length - 300) 
		{
            this.fillOutput();
        }

        int available = this.available();
        int count = length > available ? available : length;
        System.arraycopy(this.out, this.readEnd, buffer, offset, count);
        this.readEnd += count;
        // -1 is returned only when nothing is available and bytes were requested; a zero-length
        // request returns 0.
        return count == 0 && length > 0 ? -1 : count;
    }
}
