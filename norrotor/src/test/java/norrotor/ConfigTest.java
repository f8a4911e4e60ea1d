/*
 * Stores a string array whose first element contains a comma, saves and reloads the config, and
 * checks that both elements come back unchanged and that a missing key reads as an empty array.
 */
package norrotor;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void stringArraysKeepTheirCommasThroughSaveAndLoad() {
		Config.create();
		Config.xmlConfig.clear();
		Config.setStringArray("file.history", new String[] { "/a,b/song.mid", "/c.mid" });
		Config.close();
		Config.xmlConfig.clear();
		Config.create();
		assertArrayEquals(new String[] { "/a,b/song.mid", "/c.mid" }, Config.getPropertyArray("file.history"));
		assertArrayEquals(new String[0], Config.getPropertyArray("none"));
	}
}
