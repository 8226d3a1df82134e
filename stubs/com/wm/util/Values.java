// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.LinkedHashMap;

/** The host's document: an ordered map of keys to values. */
public class Values extends LinkedHashMap<String, Object> implements IData {

	public IDataCursor getCursor() {
		return new Cursor(this);
	}

	/** A non-String value gives its toString. */
	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public Values getValues(String key) {
		return (Values) get(key);
	}

	public static class Cursor implements IDataCursor {
		private final Values document;

		Cursor(Values document) {
			this.document = document;
		}

		public Values document() {
			return document;
		}

		public void destroy() {
		}
	}
}
