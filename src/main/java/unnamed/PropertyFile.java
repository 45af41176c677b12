package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads key/value pairs from a java properties file
 * into an attribute map.
 */
public final class PropertyFile
	extends AttributeMap
	implements Persistable {
	private char separator = '=';
	private char commentChar = '#';
	private boolean binaryValues;

	public PropertyFile() {
	}

	public PropertyFile(String file, String charEncoding)
		throws IOException {
		InputStream in =
			getClass().getResourceAsStream(file);
		try {
			parse(in, charEncoding, false);
		} finally {
			in.close();
		}
	}

	public void load(InputStream in) throws IOException {
		parse(in, null, false);
	}

	/**
	 * Reads at most 2048 bytes at a time and splits them into key=value lines. A line that starts
	 * with the comment char, or is empty, is skipped. A line without the separator throws
	 * IOException. A null charenc decodes with the platform default encoding.
	 */
	private void parse(
		InputStream in,
		String charenc,
		boolean dummy)
		throws IOException {
		binaryValues = false;
		int BUFF_SIZE = 2048;
		byte[] buff = new byte[BUFF_SIZE];
		int chunk = 0;
		int offset = 0;
		int total = offset;
		while ((chunk =
			in.read(
				buff,
				offset,
				BUFF_SIZE - offset))
			!= -1) {
			// terminate a last line that has no line break
			if (buff.length != offset + chunk
				&& buff[offset + chunk - 1]
					!= '\n'
				&& buff[offset + chunk - 1]
					!= '\r') {
				// Adding a CR gives the line scan below an end for a final line that has no line
				// break.
				buff[offset + chunk] = '\r';
				chunk++;
			}
			total += chunk + offset;
			String s;
			if (charenc != null) {
				s =
					new String(
						buff,
						0,
						total,
						charenc);
			} else {
				s =
					new String(buff, 0, total);
			}
			int idx = 0;
			int next = 0;
			boolean eol = false;
			int i;
			char c = '\n';
			do {
				eol = false;
				for (i = idx;
					i < s.length();
					i++) {
					c = s.charAt(i);
					if (c == '\r'
						|| c == '\n') {
						eol = true;
						next = i;
						break;
					}
				}
				if (eol) {
					// A line counts as a comment only when the comment char is its very first
					// character. An empty line is skipped too.
					if (next > idx && s.indexOf(
						commentChar,
						idx)
						!= idx) {
						i = s.indexOf(
							separator,
							idx);
						if (i
							== -1 || i > next) {
							throw new IOException(
								"no "
									+ separator
									+ " separator: "
									+ s.substring(
										idx,
										next));
						}
						String key =
							s.substring(
								idx,
								i);
						String value =
							s.substring(
								i + 1,
								next);
						put(key, value);
					}
					// A CR followed by an LF is a CR LF pair, so two characters are stepped
					// over.
					if (c == '\r' && next + 1 < s.length() && s.charAt(next + 1) == '\n') {
						idx = next + 2;
					} else {
						idx = next + 1;
					}
				}
			} while (eol);
			// keep the unfinished line for the next read
			if (idx < s.length()) {
				// the byte where the unfinished line starts
				idx =
					(charenc != null
						? s.substring(0, idx).getBytes(charenc)
						: s.substring(0, idx).getBytes()).length;
				System.arraycopy(
					buff,
					idx,
					buff,
					0,
					total - idx);
				offset = total - idx;
				// a line that fills the whole buffer can never end in it
				if (offset == BUFF_SIZE) {
					throw new IOException(
						"line longer than "
							+ BUFF_SIZE);
				}
			} else {
				offset = 0;
			}
			total = 0;
		}
	}

	/**
	 * Format: entry count, a flag, then per entry a UTF key and either an int or a UTF string. The
	 * flag fixes one value type for all entries.
	 */
	public void readFrom(
		DataInputStream input)
		throws IOException {
		int size = input.readInt();
		binaryValues = input.readBoolean();
		for (int i = 0; i < size; i++) {
			String key = input.readUTF();
			Object value;
			if (binaryValues) {
				value =
					new Integer(
						input.readInt());
			} else {
				value = input.readUTF();
			}
			put(key, value);
		}
	}

	/**
	 * With binaryValues set, every value must be an Integer or the cast throws. Parsing always
	 * clears the flag, so parsed maps write strings.
	 */
	public void writeTo(
		DataOutputStream output)
		throws IOException {
		output.writeInt(size);
		output.writeBoolean(binaryValues);
		Object[] keys = keys();
		for (int i = 0; i < keys.length; i++) {
			String key = (String)keys[i];
			output.writeUTF(key);
			if (binaryValues) {
				output.writeInt(
					((Integer)get(key)).intValue());
			} else {
				output.writeUTF(
					(String)get(key));
			}
		}
	}
}
