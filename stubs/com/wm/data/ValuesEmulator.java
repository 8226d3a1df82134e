// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.data;

import com.wm.util.Values;

/** Static access to the entries of a document. */
public class ValuesEmulator {
	public static Object get(IData d, String key) {
		return ((Values) d).get(key);
	}

	public static String getString(IData d, String key) {
		return ((Values) d).getString(key);
	}

	/** Number -> intValue, String -> parseInt, absent -> 0. */
	public static int getInt(IData d, String key) {
		return getInt(d, key, 0);
	}

	public static int getInt(IData d, String key, int def) {
		Object o = get(d, key);
		if (o == null)
			return def;
		if (o instanceof Number)
			return ((Number) o).intValue();
		return Integer.parseInt(o.toString().trim());
	}

	/** A single String gives a one-element array. */
	public static String[] getStringArray(IData d, String key) {
		Object o = get(d, key);
		if (o == null || o instanceof String[])
			return (String[]) o;
		if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			String[] s = new String[a.length];
			for (int i = 0; i < a.length; i++)
				s[i] = a[i] == null ? null : a[i].toString();
			return s;
		}
		return new String[] { o.toString() };
	}

	public static void put(IData d, String key, Object value) {
		((Values) d).put(key, value);
	}

	public static void remove(IData d, String key) {
		((Values) d).remove(key);
	}
}
