package norrotor.context;

/**
 * Contexts are used to implement scoped value setting.
 */
public interface IContext<T> {
	void enter();
	void exit();
	/**
	 * Value of the innermost entered scope.
	 */
	T getValue();
}
