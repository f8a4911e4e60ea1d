/*
 * Keeps a stack of values: subclasses push and pop scopes, and getValue returns the most recent,
 * or null when empty.
 */
package norrotor.context;

import java.util.LinkedList;

public abstract class AbstractContext<T> implements IContext<T> {
	private LinkedList<T> values = new LinkedList<T>();

	@Override
	public T getValue() {
		if (values.size() == 0) return null;
		return values.getLast();
	}
	
	protected void pushContext(T value) {
		values.addLast(value);
	}
	
	protected T popContext() {
		return values.removeLast();
	}
}
