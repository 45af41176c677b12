package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * Runs a page script. The language:
 * <pre>
 * script    := statement (';' statement)*
 * statement := key of a task in the screen's children (e.g. "post:form") | expression
 * expression:= operand (('==' | '!=' | '+' | '-' | '*' | '/') operand)*
 * operand   := '!' operand | primary ('.' call)*
 * primary   := 'text' | "text" | number | '(' expression ')' | view | smp | true | false | null | call
 * call      := name ['(' [expression (',' expression)*] ')']
 * </pre>
 * view is the screen the script belongs to (else the current screen), smp the application; a call
 * without a target goes to smp (so options, bluetooth are smp.options(), smp.bluetooth()).
 * target.name(args) is target.call(name, A) with A = "void", the single value, or an ArgumentList;
 * a null answer is retried on target.value(). Infix operators are folded by ExpressionChain on the
 * scalar values. A script that is a plain URL (the home option) opens that page.
 */
public final class CommandRunner
{
	private String script;
	private ScreenController context;
	private int pos;

	public CommandRunner(String script, ScreenController context)
	{
		this.script = script;
		this.context = context;
	}

	/**
	 * Returns the value of the last statement, or null when the script failed (the failure is
	 * reported on screen).
	 */
	public final Value run()
	{
		try
		{
			String key = script.trim();
			if(context != null && context.children.get(key) instanceof ChildNode)
			{
				ScreenController.show((ChildNode)context.children.get(key));
				return new ScriptValue("void");
			}
			if(key.indexOf("://") > 0 && key.indexOf('(') < 0 && key.indexOf('\'') < 0 && key.indexOf('"') < 0)
			{
				SocioCell.get().call("openScml", new ScriptValue(key));
				return new ScriptValue("void");
			}
			Value result = new ScriptValue("void");
			pos = 0;
			while(more())
			{
				result = expression();
				if(more() && !skip(';'))
				{
					throw new IllegalArgumentException("unexpected '" + script.charAt(pos) + "' at " + pos);
				}
			}
			return result;
		}
		catch(Exception e)
		{
			SocioCell.get().error("script: " + script, e);
			return null;
		}
	}

	private Value expression()
	{
		Value v = operand();
		String op = operator();
		if(op == null)
		{
			return v;
		}
		ExpressionChain chain = new ExpressionChain();
		chain.reset(v.value());
		do
		{
			chain.push(op, operand().value());
		}
		while((op = operator()) != null);
		return chain.resolve();
	}

	private String operator()
	{
		if(!more())
		{
			return null;
		}
		char c = script.charAt(pos);
		if((c == '=' || c == '!') && script.startsWith("=", pos + 1))
		{
			pos += 2;
			return c == '=' ? "==" : "!=";
		}
		if("+-*/".indexOf(c) >= 0)
		{
			pos++;
			return String.valueOf(c);
		}
		return null;
	}

	private Value operand()
	{
		if(skip('!'))
		{
			return new ScriptValue(null).call("!", operand());
		}
		Value v = primary();
		while(skip('.'))
		{
			v = invoke(v, name());
		}
		return v;
	}

	private Value primary()
	{
		if(!more())
		{
			throw new IllegalArgumentException("unexpected end");
		}
		char c = script.charAt(pos);
		if(c == '\'' || c == '"')
		{
			StringBuffer text = new StringBuffer();
			for(pos++; script.charAt(pos) != c; pos++)
			{
				text.append(script.charAt(script.charAt(pos) == '\\' ? ++pos : pos));
			}
			pos++;
			return new ScriptValue(text.toString());
		}
		if(skip('('))
		{
			Value v = expression();
			expect(')');
			return v;
		}
		if(Character.isDigit(c) || c == '-' && pos + 1 < script.length() && Character.isDigit(script.charAt(pos + 1)))
		{
			int start = pos++;
			while(pos < script.length() && Character.isDigit(script.charAt(pos)))
			{
				pos++;
			}
			return new ScriptValue(script.substring(start, pos));
		}
		String n = name();
		if("view".equals(n))
		{
			ScreenController view = context != null ? context : SocioCell.get().viewManager.currentScreen;
			return view != null ? (Value)view : new ScriptValue(null);
		}
		if("smp".equals(n))
		{
			return SocioCell.get();
		}
		if("true".equals(n) || "false".equals(n))
		{
			return new ScriptValue(n);
		}
		if("null".equals(n))
		{
			return new ScriptValue(null);
		}
		return invoke(SocioCell.get(), n);
	}

	private Value invoke(Value target, String name)
	{
		Value args = new ScriptValue("void");
		if(skip('(') && !skip(')'))
		{
			args = expression();
			if(skip(','))
			{
				args = args.value().call(",", expression());
				while(skip(','))
				{
					args = args.call(",", expression());
				}
			}
			expect(')');
		}
		Value result = target.call(name, args);
		if(result == null)
		{
			result = target.value().call(name, args);
		}
		return result != null ? result : new ScriptValue(null);
	}

	private String name()
	{
		more();
		int start = pos;
		while(pos < script.length() && (Character.isDigit(script.charAt(pos)) || Character.isLowerCase(script.charAt(pos))
				|| Character.isUpperCase(script.charAt(pos)) || script.charAt(pos) == '_' || script.charAt(pos) == '$'))
		{
			pos++;
		}
		if(start == pos)
		{
			throw new IllegalArgumentException(more() ? "unexpected '" + script.charAt(pos) + "' at " + pos : "unexpected end");
		}
		return script.substring(start, pos);
	}

	/**
	 * Skips white space; true while there is more to read.
	 */
	private boolean more()
	{
		while(pos < script.length() && script.charAt(pos) <= ' ')
		{
			pos++;
		}
		return pos < script.length();
	}

	private boolean skip(char c)
	{
		if(more() && script.charAt(pos) == c)
		{
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c)
	{
		if(!skip(c))
		{
			throw new IllegalArgumentException("expected '" + c + "' at " + pos);
		}
	}
}
