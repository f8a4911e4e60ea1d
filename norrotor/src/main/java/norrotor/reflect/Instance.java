package norrotor.reflect;

/**
 * Exposes the target object; Proxy answers getInstance calls with its bound object.
 */
public interface Instance {

	<T> T getInstance();
}
