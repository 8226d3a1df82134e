// Stand-in for the integration server's API (the host), not part of the package.
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** Decodes a JSON object into a document: objects become Values, arrays become arrays. */
public class JSONCoder {

	public Values decodeFromBytes(byte[] bytes) throws IOException {
		try {
			return (Values) convert(new JSONParser().parse(new String(bytes, StandardCharsets.UTF_8)));
		} catch (ParseException e) {
			throw new IOException(e.toString());
		}
	}

	private static Object convert(Object o) {
		if (o instanceof Map) {
			Values v = new Values();
			for (Object e : ((Map<?, ?>) o).entrySet())
				v.put((String) ((Map.Entry<?, ?>) e).getKey(), convert(((Map.Entry<?, ?>) e).getValue()));
			return v;
		}
		if (o instanceof List) {
			List<?> l = (List<?>) o;
			boolean docs = !l.isEmpty(), strings = !l.isEmpty();
			for (Object e : l) {
				docs &= e instanceof Map;
				strings &= e instanceof String;
			}
			Object[] a = docs ? new IData[l.size()] : strings ? new String[l.size()] : new Object[l.size()];
			for (int i = 0; i < a.length; i++)
				a[i] = convert(l.get(i));
			return a;
		}
		return o;
	}
}
