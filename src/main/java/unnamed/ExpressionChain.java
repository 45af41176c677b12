package unnamed;

import java.util.Vector;

/**
 * Holds a chain of expressions (or values) and their operators.
 */
public final class ExpressionChain
{

	/**
	 * Pending operands; cleared on reset.
	 */
	private Vector operands = new Vector();

	/**
	 * The current root expression.
	 */
	private Value rootNode;
	/**
	 * The currently added element.
	 */
	Value pendingNode;
	/**
	 * The currently added operand.
	 */
	String pendingOperator;

	/**
	 * A higher number binds tighter. Any unlisted operator gets 10, the same as ".". For example,
	 * "*" (8) binds tighter than "+" (6), which binds tighter than "==" (5).
	 */
	private static int precedence( String operator )
	{
		if ( ".".equals( operator ) )
		{
			return 10;
		}
		else if ( "[".equals( operator ) )
		{
			return 9;
		}
		else if ( "*".equals( operator ) || "/".equals( operator ) )
		{
			return 8;
		}
		else if ( "!".equals( operator ) )
		{
			return 7;
		}
		else if ( "+".equals( operator ) || "-".equals( operator ) )
		{
			return 6;
		}
		else if ( "==".equals( operator ) || "!=".equals( operator ) )
		{
			return 5;
		}
		else if ( "=".equals( operator ) )
		{
			return 4;
		}
		else
		{
			return 10;
		}
	}

	/**
	 * Recycles the chain by making a value current.
	 * 
	 * @param upNext
	 *            an expression view
	 */
	public final void reset( Value upNext )
	{
		// The pending operator and node are not cleared here; resolve() clears them.
		this.operands.removeAllElements();
		this.rootNode = upNext;
	}

	/**
	 * Example: with root a, push("+", b) then push("*", c) keeps "+" pending and turns b into b*c.
	 * resolve() then gives a + (b*c). A null operand is passed on as ScriptValue("void").
	 */
	public final void push( String operator, Value pendingNode )
	{
		// Adding an element at that stage won't execute the script yet. Only
		// wait for execution if there is more then one
		// operation.
		if ( this.pendingOperator == null )
		{
			this.pendingNode = pendingNode;
			this.pendingOperator = operator;
			return;
		}
		// Evaluate execution precedence. If the operator binds stronger than
		// the pending one, apply it to the current argument first.
		// Otherwise apply the pending operator to the root element.
		else
		{
			if ( precedence( operator ) > precedence( this.pendingOperator ) )
			{
				// If the node itself does not handle the operator and returns null, the call is
				// retried on its value().
				Value scalar = this.pendingNode.call( operator,
						pendingNode == null
								? new ScriptValue( "void" ) : pendingNode );
				if ( scalar == null )
				{
					scalar = this.pendingNode.value().call( operator,
							pendingNode == null
									? new ScriptValue( "void" )
									: pendingNode );
				}
				this.pendingNode = scalar;
				return;
			}
			else
			{
				Value scalar = this.rootNode
						.call( this.pendingOperator,
								this.pendingNode == null
										? new ScriptValue( "void" )
										: this.pendingNode );
				if ( scalar == null )
				{
					scalar = this.rootNode
							.value()
							.call( this.pendingOperator,
									this.pendingNode == null
											? new ScriptValue( "void" )
											: this.pendingNode );
				}
				this.rootNode = scalar;
			}
		}
		this.pendingNode = pendingNode;
		this.pendingOperator = operator;
	}

	/**
	 * Folds the pending operator into the root, without the value() retry used in push. A missing
	 * root becomes ScriptValue(null).
	 */
	public final Value resolve()
	{
		if ( this.pendingOperator != null && this.rootNode != null )
		{
			this.rootNode = this.rootNode
					.call( this.pendingOperator,
							this.pendingNode == null
									? new ScriptValue( "void" )
									: this.pendingNode );
		}

		if ( this.rootNode == null )
		{
			this.rootNode = new ScriptValue( null );
		}
		this.pendingOperator = null;
		this.pendingNode = null;
		return this.rootNode;
	}

	public final String toString()
	{
		return "[execute: " + this.rootNode + " " + this.pendingOperator + " "
				+ this.pendingNode + " " + this.operands + "]";
	}
}
