package unnamed;

/**
 * A scalar script value: its text, and the text read as an int (0 when it is not a number).
 */
public final class ScriptValue implements Value
{
	public String text;
	public int number;
	private boolean numeric;

	public ScriptValue(String text)
	{
		this.text = text;
		try
		{
			number = Integer.parseInt(text);
			numeric = true;
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * "+" adds two numbers or joins texts; "-", "*", "/" work on numbers; "==" and "!=" compare
	 * texts and give "true" or "false"; "!" negates its argument; "," starts an argument list.
	 * Any other operator gives a null value.
	 */
	public Value call(String op, Value arg)
	{
		ScriptValue a = arg == null ? new ScriptValue("void") : arg.value();
		if(",".equals(op))
		{
			return new ArgumentList(new Object[] { this, arg });
		}
		else if("+".equals(op))
		{
			return new ScriptValue(numeric && a.numeric ? String.valueOf(number + a.number) : text + a.text);
		}
		else if("-".equals(op))
		{
			return new ScriptValue(String.valueOf(number - a.number));
		}
		else if("*".equals(op))
		{
			return new ScriptValue(String.valueOf(number * a.number));
		}
		else if("/".equals(op))
		{
			return new ScriptValue(String.valueOf(number / a.number));
		}
		else if("==".equals(op) || "!=".equals(op))
		{
			boolean same = text == null ? a.text == null : text.equals(a.text);
			return new ScriptValue(same == "==".equals(op) ? "true" : "false");
		}
		else if("!".equals(op))
		{
			return new ScriptValue("true".equals(a.text) ? "false" : "true");
		}
		return new ScriptValue(null);
	}

	public ScriptValue value()
	{
		return this;
	}

	public String toString()
	{
		return text;
	}
}
