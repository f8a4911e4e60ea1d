/*
 * Keeps one process-wide XML configuration stored as config.xml in a .norrotor directory under the
 * user's home. create must run first, since it sets the file path that close saves back to. String
 * arrays are kept as numbered child keys that the two array methods write and read.
 */
package norrotor;

import java.io.File;
import java.util.LinkedList;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

public class Config {

	public static final String CONFIG_DIR = ".norrotor" + File.separator;
	public static final XMLConfiguration xmlConfig = new XMLConfiguration(
			new HierarchicalConfiguration()) {
		private static final long serialVersionUID = 1L;

		// Replaces each comma in a string value with a backslash and the default list delimiter,
		// so with the library's default delimiter "a,b" is stored as "a\,b" and stays one value.
		@Override
		public void setProperty(String key, Object value) {
			if (value instanceof String) {
				String s = (String) value;
				StringBuilder builder = new StringBuilder();
				for (char c : s.toCharArray()) {
					switch (c) {
					case ',':
						builder.append("\\" + getDefaultListDelimiter());
						break;
					default:
						builder.append(c);
						break;
					}
				}
				super.setProperty(key, builder.toString());
			} else {
				super.setProperty(key, value);
			}
		}
	};
	private static String xmlConfigFileName;

	public static void create() {
		String home = System.getProperty("user.home");
		File confDir = new File(home + File.separator + CONFIG_DIR);
		if (!confDir.exists())
			confDir.mkdir();
		String configDir = confDir.getPath() + File.separator;
		xmlConfigFileName = configDir + "config.xml";

		// If the file cannot be loaded, a fresh one is written with root norrotor-config and config
		// version 0.1.
		try {
			xmlConfig.load(xmlConfigFileName);
		} catch (Exception dontExists) {
			try {
				xmlConfig.setEncoding("UTF-8");
				xmlConfig.setRootElementName("norrotor-config");
				xmlConfig.setProperty("config[@version]", "0.1");
				xmlConfig.save(xmlConfigFileName);
			} catch (Exception cantCreate) {
				System.out.println("Nie można utworzyć pliku konfiguracyjnego.");
			}
		}
		// Re-enabled after loading so that later values are split only on unescaped delimiters.
		xmlConfig.setDelimiterParsingDisabled(false);
	}

	public static void setStringArray(String path, String[] array) {
		int index = 0;
		for (String s : array) {
			xmlConfig.setProperty(path + ".entry_" + index++, s);
		}
	}

	/**
	 * Reads entry_0, entry_1 and so on until the first missing index; a gap ends the array, and an
	 * absent entry_0 gives an empty array.
	 */
	public static String[] getPropertyArray(String path) {
		LinkedList<String> list = new LinkedList<String>();
		int index = 1;
		String s = xmlConfig.getString(path + ".entry_0", null);
		while (s != null) {
			list.add(s);
			s = xmlConfig.getString(path + ".entry_" + index++, null);
		}
		return list.toArray(new String[0]);
	}

	public static void close() {
		try {
			xmlConfig.save(xmlConfigFileName);
		} catch (Exception e) {
			System.out.println("Nie można utworzyć pliku konfiguracyjnego.");
		}

	}
}
