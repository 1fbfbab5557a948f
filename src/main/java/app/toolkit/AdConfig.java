package app.toolkit;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Base of the backend clients: the caller's key, the backend's base URL and the HTTP client, the
 * parameters every request carries, and the check of the backend's error answer.
 */
public class AdConfig {

    public Context context;
    public String appKey;
    public String baseUrl;
    public HttpClient httpClient;

    public AdConfig(Context context, String appKey, String baseUrl) {
        this.context = context;
        this.appKey = appKey;
        this.baseUrl = baseUrl;
        // Built once per config from the same context, so every request made through this config
        // shares one client.
        this.httpClient = new HttpClient(context);
    }

    /**
     * A new map on each call, holding the caller's key and the app's package name.
     */
    public HashMap<String, String> commonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", appKey);
        params.put("package", context.getPackageName());
        return params;
    }

    /**
     * Throws on an empty answer, or on the backend's error answer {"error": message}.
     */
    public void checkResponse(String response) throws Exception {
        if (response == null || response.trim().isEmpty())
            throw new CodedException("Empty answer");
        // Only an answer that starts as a JSON object is checked for an error key. Any other
        // non-empty text passes.
        if (response.trim().startsWith("{")) {
            // A body that starts with "{" but is not valid JSON makes this constructor throw a
            // JSONException.
            JSONObject answer = new JSONObject(response);
            if (answer.has("error"))
                throw new CodedException(answer.optString("error"));
        }
    }
}
