package json;

import com.google.gson.Gson;

/**
 * Reads and writes the app's objects as plain Gson JSON.
 */
public class JsonParser {

	/**
	 * One Gson with default settings serves every call, in both directions.
	 */
	private final Gson gson = new Gson();

	public String toJson(Object object) {
		return gson.toJson(object);
	}

	public <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
