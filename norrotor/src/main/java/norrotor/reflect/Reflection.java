/*
 * Builds a proxy implementing an interface whose calls go to a class, pairing each declared
 * interface method with a member of that class by name. Methods named "constructor" pair with a
 * public constructor whose parameter types accept the interface's types. Other methods pair with a
 * public method of the same name and exactly equal parameter types. Any method without a match
 * throws NoSuchMethodException before a proxy is made. Because the map is keyed by name, a later
 * overload of the same name replaces an earlier one.
 */
package norrotor.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class Reflection {

	public static <T> T createInstance(Class<T> Interface, Class<?> clazz)
			throws NoSuchMethodException {

		HashMap<String, Object> map = new HashMap<String, Object>();
		Method[] iMethods = Interface.getDeclaredMethods();

		for (int x = 0; x < iMethods.length; x++) {
			Method method = iMethods[x];

			// Interface methods named "constructor" map to a constructor of clazz
			if (method.getName().equals("constructor")) {
				Constructor<?> c = findConstructor(method.getParameterTypes(),
						clazz);
				map.put(method.getName(), c);
			} else {
				Method m = findMethod(method.getParameterTypes(), clazz, method
						.getName());
				map.put(method.getName(), m);
			}
		}

		return Proxy.newInstance(map, Interface);
	}

	private static Constructor<?> findConstructor(Class<?>[] parameters,
			Class<?> clazz) throws NoSuchMethodException {
		for (Constructor<?> c : clazz.getConstructors()) {
			Class<?>[] cParams = c.getParameterTypes();

			if (cParams.length == parameters.length) {
				boolean match = true;
				for (int x = 0; x < cParams.length; x++) {
					// A constructor matches when each of its parameter types is the interface's
					// type or a supertype of it. The first public constructor that matches wins.
					if (!cParams[x].isAssignableFrom(parameters[x])) {
						match = false;
					}
				}

				if (match) {
					return c;
				}
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "("
				+ Arrays.toString(parameters) + ")");
	}

	private static Method findMethod(Class<?>[] parameters, Class<?> clazz,
			String name) throws NoSuchMethodException {
		Class<?> c = clazz;

		// getMethods already includes inherited public methods. The loop ends once getSuperclass
		// returns null.
		do {
			for (Method m : c.getMethods()) {
				if (m.getName().equals(name)) {
					Class<?>[] cParams = m.getParameterTypes();
					// Parameter types must be exactly equal here, unlike the assignability check
					// used for constructors.
					if (Arrays.equals(cParams, parameters)) {
						return m;
					}
				}
			}
		} while ((c = c.getSuperclass()) != null);

		throw new NoSuchMethodException(clazz.getName() + "." + name + "("
				+ Arrays.toString(parameters) + ")");
	}
}
