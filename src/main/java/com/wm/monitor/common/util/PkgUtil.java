package com.wm.monitor.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the package's message bundle: messages under "119.<id>", labels under their own key.
 */
public class PkgUtil {

	public static final String BUNDLE = "monitor_messages";

	public static String msg(int id, Object... args) {
		return msg(id, Locale.getDefault(), args);
	}

	public static String msg(int id, Locale locale) {
		return msg(id, locale, new Object[0]);
	}

	public static String msg(int id, String arg, Locale locale) {
		return msg(id, locale, new Object[] { arg });
	}

	private static String msg(int id, Locale locale, Object[] args) {
		String key = "119." + id;
		String text = text(key, locale == null ? Locale.getDefault() : locale);
		return text == null ? key : MessageFormat.format(text, args);
	}

	/** The label of a key, the key itself when the bundle lacks it, null for null. */
	public static String lbl(String key) {
		if (key == null)
			return null;
		String text = text(key, Locale.getDefault());
		return text == null ? key : text;
	}

	private static String text(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
