/*
 * With Polish as the default locale, I18n.__ returns the catalog's translation of a known string
 * and returns a string missing from the catalog unchanged.
 */
package norrotor.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class I18nTest {

	@BeforeClass
	public static void polish() {
		Locale.setDefault(new Locale("pl"));
	}

	@Test
	public void aPolishLocaleGivesTheCatalogsStrings() {
		assertEquals("Prędkość: ", I18n.__("Speed: "));
		assertEquals("Skrót: strzałka", I18n.__("Shortcut: arrow"));
		assertEquals("Not in the catalog", I18n.__("Not in the catalog"));
	}
}
