/*
 * Routes script calls and value requests to the wrapped action event when it is a Value, otherwise
 * to the child node. A "run" call then shows the node as a screen, and anything unanswered yields
 * ScriptValue "nothing".
 */
package unnamed;

public final class Dispatcher implements Value {
	private ActionEvent target;
	private ChildNode task;

	public Dispatcher(ActionEvent target) {
		this.target = target;
	}

	public Dispatcher(ChildNode task) {
		this.task = task;
	}

	public Value call(String method, Value value) {
		if (target instanceof Value) {
			return target.call(method, value);
		} else if ("run".equals(method)) {
			ScreenController.show(task);
		} else {
			if (task instanceof Value) {
				return ((Value) task).call(method, value);
			}
		}
		return new ScriptValue("nothing");
	}

	public ScriptValue value() {
		if (target instanceof Value) {
			return target.value();
		} else if (task instanceof Value) {
			return ((Value) task).value();
		}
		return new ScriptValue("nothing");
	}
}
