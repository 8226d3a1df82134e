package com.wm.monitor.util;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.Table;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Turns the instanceParameterQuery of a JSON body into the pipeline that the instance searches read.
 */
public class ProcessInstanceUtil {

	private static final String[] CUSTOM_DATA = { "fieldAlias", "fieldType", "fieldOp", "fieldValue" };

	/**
	 * Puts the query's entries into the pipeline in the form that the searches' branch without a
	 * body gives them (String arrays, int status codes, Long dates or 1 and 0, a customData Table,
	 * Booleans, maxRows 0, pageNumber -1 and pageSize 10 by default) and returns the pipeline. A
	 * null query gives the defaults.
	 */
	public static IData getPipelineFromParamJson(IData pipeline, JSONObject json) {
		Map<?, ?> query = json == null ? new JSONObject() : json;
		for (String key : new String[] { "processKey", "modelVersion", "status" }) {
			String[] values = strings(query.get(key));
			if (values != null && values.length > 0)
				ValuesEmulator.put(pipeline, key, !key.equals("status") ? values
						: Arrays.stream(values).filter(s -> s.matches("-?\\d+")).mapToInt(Integer::parseInt).toArray());
		}
		try {
			long from = Long.parseLong(text(query, "fromDate")), to = Long.parseLong(text(query, "toDate"));
			ValuesEmulator.put(pipeline, "fromDate", Long.valueOf(from));
			ValuesEmulator.put(pipeline, "toDate", Long.valueOf(to));
		} catch (NumberFormatException e) {
			ValuesEmulator.put(pipeline, "fromDate", Long.valueOf(1L));
			ValuesEmulator.put(pipeline, "toDate", Long.valueOf(0L));
		}
		ValuesEmulator.put(pipeline, "range", text(query, "range"));
		ValuesEmulator.put(pipeline, "matchString", text(query, "matchString"));
		if (query.get("customData") instanceof List) {
			Table t = new Table(CUSTOM_DATA);
			for (Object row : (List<?>) query.get("customData"))
				t.addRow(Arrays.stream(CUSTOM_DATA).map(k -> text((Map<?, ?>) row, k)).toArray());
			ValuesEmulator.put(pipeline, "customData", t);
		}
		ValuesEmulator.put(pipeline, "filterBy", Boolean.valueOf(Boolean.parseBoolean(text(query, "filterBy"))));
		ValuesEmulator.put(pipeline, "isAnd", Boolean.valueOf(Boolean.parseBoolean(text(query, "isAnd"))));
		ValuesEmulator.put(pipeline, "maxRows", number(query, "maxRows", 0));
		ValuesEmulator.put(pipeline, "pageNumber", number(query, "pageNumber", -1));
		ValuesEmulator.put(pipeline, "pageSize", number(query, "pageSize", 10));
		return pipeline;
	}

	private static String text(Map<?, ?> map, String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	private static int number(Map<?, ?> map, String key, int absent) {
		try {
			return Integer.parseInt(text(map, key));
		} catch (NumberFormatException e) {
			return absent;
		}
	}

	/** A JSON array as Strings, a single value as a one-element array. */
	private static String[] strings(Object value) {
		if (value == null)
			return null;
		return value instanceof List ? ((List<?>) value).stream().map(String::valueOf).toArray(String[]::new)
				: new String[] { value.toString() };
	}
}
