package unnamed;

/**
 * Splits a string at any of the delimiter characters, skipping empty tokens. A null text gives
 * no tokens.
 */
public final class Tokenizer
{
	/** True while another token remains. */
	public boolean hasMore;
	
	private final String text;
	private final String delimiters;
	private int pos;
	
	public Tokenizer(String text, String delimiters)
	{
		this.text = text == null ? "" : text;
		this.delimiters = delimiters;
		skip();
	}
	
	public String nextToken()
	{
		int start = pos;
		while(pos < text.length() && delimiters.indexOf(text.charAt(pos)) < 0)
		{
			pos++;
		}
		String token = text.substring(start, pos);
		skip();
		return token;
	}
	
	private void skip()
	{
		while(pos < text.length() && delimiters.indexOf(text.charAt(pos)) >= 0)
		{
			pos++;
		}
		hasMore = pos < text.length();
	}
}
