package meridian.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/** The array's elements; empty for null. */
	public static List toList(JSONArray array) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.opt(i));
		}
		return list;
	}
}
