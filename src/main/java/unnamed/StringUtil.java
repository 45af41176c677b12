package unnamed;

import java.util.Vector;

public final class StringUtil
{
	private StringUtil()
	{
	}

	/**
	 * Splits at every separator; empty parts are kept and nothing is trimmed.
	 */
	public static String[] split(String s, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for(int i; (i = s.indexOf(separator, start)) >= 0; start = i + 1)
		{
			parts.addElement(s.substring(start, i));
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
