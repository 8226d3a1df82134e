// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.data;

import com.wm.util.Values;

public class IDataUtil {
	/** Puts the value into the cursor's document, replacing any value under that key. */
	public static void put(IDataCursor cursor, String key, Object value) {
		((Values.Cursor) cursor).document().put(key, value);
	}
}
