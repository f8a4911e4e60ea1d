/*
 * Dynamic-proxy handler that forwards calls on an interface through a map from method name to
 * Constructor or Method. Calling a name mapped to a Constructor creates the target and returns a
 * new proxy bound to it. Calling a name mapped to a Method invokes it on the bound target. Lookup
 * uses the name only, so overloads of one name share an entry.
 */
package norrotor.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

class Proxy implements InvocationHandler {

	private HashMap<String, Object> client;
	private Object object;
	private Class<?> i;

	private Proxy(HashMap<String, Object> client, Class<?> i) {
		this.client = client;
		this.i = i;
	}

	private Proxy(HashMap<String, Object> client, Class<?> i, Object object) {
		this(client, i);
		this.object = object;
	}

	/**
	 * The handler starts with a null target until a constructor entry is called.
	 */
	public static <T> T newInstance(HashMap<String, Object> client, Class<?> i) {
		if (!i.isInterface()) {
			throw new RuntimeException("Need interface.");
		}
		return (T) java.lang.reflect.Proxy.newProxyInstance(i.getClassLoader(),
				new Class[] { i }, new Proxy(client, i));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		if (method.getName().equals("getInstance")) {
			return object;
		}

		Object o = client.get(method.getName());

		// A mapped constructor creates the target and returns a new proxy bound to it
		if (o instanceof Constructor<?>) {
			Constructor<?> c = (Constructor<?>) o;
			// This handler also keeps the newly created target, not just the returned proxy.
			object = c.newInstance(args);
			return Proxy.newInstance(client, i, object);
		}

		if (o instanceof Method) {
			Method m = (Method) o;
			return m.invoke(object, args);
		}

		// toString, when not in the map, is called reflectively on the bound target.
		if (method.getName().equals("toString")) {
			return method.invoke(object, args);
		}

		throw new RuntimeException("Should never be here.");
	}

	protected static <T> T newInstance(HashMap<String, Object> client,
			Class<?> i, Object object) {
		if (!i.isInterface()) {
			throw new RuntimeException("Need interface.");
		}
		return (T) java.lang.reflect.Proxy.newProxyInstance(i.getClassLoader(),
				new Class[] { i }, new Proxy(client, i, object));
	}
}
