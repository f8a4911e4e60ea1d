package norrotor.i18n;

import norrotor.Norrotor;

import java.util.Locale;

import org.xnap.commons.i18n.I18nFactory;

/**
 * This is a small wrapper class around I18nFactory. What is difference
 * between them? Here, used text is returned, when there is no translation
 * and what is even more important
 * If for some reason Norrotor cannot get any translation class, it won't crash.
 */
public class I18n {
	private static org.xnap.commons.i18n.I18n i18n = null;
	static {
		// If the bundle cannot be loaded, i18n stays null and __ returns the text untranslated.
		try {
			i18n = I18nFactory.getI18n(Norrotor.class, "norrotor.i18n.Messages", Locale.getDefault());
		} catch (Exception e) {
			i18n = null;
		}
	}
	
	public static String __(String text) {
		if (i18n == null) {
			return text;
		}
		return i18n.tr(text);
	}
}
