package unnamed;

/**
 * Anything a script can reach: call answers both operators ("+", ",", "==" ...) and method names
 * ("back", "openTabs" ...); null means "not handled". value gives the scalar form.
 */
public interface Value
{
	Value call(String name, Value arg);

	ScriptValue value();
}
