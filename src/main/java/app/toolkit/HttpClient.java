package app.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import res.Strings;

/**
 * Sends form-encoded parameters over HttpURLConnection and returns the response body as one
 * string.
 */
public class HttpClient {

    private ConnectivityManager connectivityManager;

    public boolean followRedirects = false;
    public boolean sendLocale = true;
    private String userAgent;
    public String cookie = "";
    public boolean postMethod = true;
    public boolean keepAlive = false;
    public int timeoutMillis = 30000;
    private Context context;

    public HttpClient(Context c) {
        this(c, "Sample Client:" + System.getProperty("http.agent"));
    }
    public HttpClient(Context c, String userAgentForHttp) {
        // Permits network calls on the current thread, so requests made from the main thread do
        // not throw NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        userAgent = userAgentForHttp;
        connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        context = c;
    }

    public HttpClient(Context c, boolean keepAlive) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.keepAlive = keepAlive;
        // This constructor builds a different agent string from the other two, ending in a
        // semicolon.
        userAgent = System.getProperty("http.agent") +";";
        connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        context = c;
    }

    public String fetch(String targetURL) throws Exception {
        return request(targetURL, new HashMap<String, String>(), new HashMap<String, List<String>>());
    }

    public String fetchWithParams(String targetURL, HashMap<String, String> params) throws Exception {
        return request(targetURL, params, new HashMap<String, List<String>>());
    }

    /**
     * Any failure, including no connection, is logged and rethrown as one generic exception whose
     * cause is the original one.
     */
    public String request(String targetURL, HashMap<String, String> params, HashMap<String, List<String>> listParams) throws Exception {
        URL url;
        HttpURLConnection c = null;

        try {
            if (!isNetworkAvailable())
                throw new Exception(context.getString(Strings.noConnection));

            // Adds the locale to the caller's map itself, so the caller sees the new entry after
            // the call.
            if (sendLocale) params.put("_locale", context.getResources().getConfiguration().locale.getLanguage());

            Log.i("MY_DEBUG", targetURL + "?" + encodeParams(params, listParams));
            url = new URL(postMethod ? targetURL : targetURL + (targetURL.contains("?") ? "&" : "?") + encodeParams(params, listParams));
            c = (HttpURLConnection) url.openConnection();
            c.setReadTimeout(timeoutMillis);
            c.setConnectTimeout(timeoutMillis);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("Accept-Encoding", "gzip");
            c.setRequestProperty("Content-Encoding", "gzip");
            c.setRequestProperty("User-Agent", userAgent);
            c.setRequestProperty("Accept-Language", context.getResources().getConfiguration().locale.getLanguage());
            if (keepAlive) c.setRequestProperty("Connection", "keep-alive");
            if (!cookie.isEmpty()) c.setRequestProperty("Cookie", cookie);

            Log.i("MY_DEBUG", "isPost="+postMethod);
            // On POST the parameters go in the body; on GET they are in the URL's query.
            if (postMethod) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setDoInput(true);
                OutputStream os = c.getOutputStream();
                BufferedWriter writer;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                else
                    writer = new BufferedWriter(new OutputStreamWriter(os, Charset.forName("UTF-8")));

                writer.write(encodeParams(params, listParams));
                writer.flush();
                writer.close();
                os.close();
            } else {
                c.setRequestMethod("GET");
            }
            c.connect();

            // Only 302, 301 and 303 are handled. The same parameters are sent again to the
            // Location URL, with no limit on how many redirects are followed.
            if (followRedirects) {
                int status = c.getResponseCode();
                boolean redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER);
                if (redirect) {
                    String newUrl = c.getHeaderField("Location");
                    Log.i("RECU", "Redirect newUrl =");
                    return request(newUrl, params, listParams);
                }
            }

            return readResponse(c.getInputStream(), c);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("An error has occured", e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /**
     * Joins key=value pairs with "&", encoding values as UTF-8 but leaving keys as they are. Each
     * list entry repeats its key, for example k=a&k=b.
     */
    public String encodeParams(HashMap<String, String> params, HashMap<String, List<String>> listParams) throws UnsupportedEncodingException {
        StringBuilder urlParameters = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            if (first) first = false;
            else urlParameters.append("&");
            urlParameters.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
        }

        for (String k : listParams.keySet()) {
            for (String v : listParams.get(k)) {
                if (first) {
                    first = false;
                } else {
                    urlParameters.append("&");
                }
                urlParameters.append(k).append("=").append(URLEncoder.encode(v, "UTF-8"));
            }
        }
        return urlParameters.toString();
    }

    /**
     * Gzip is unwrapped only when the server says so. Line breaks are dropped, so "a\nb" comes
     * back as "ab".
     */
    public static String readResponse(InputStream in, HttpURLConnection c) throws IOException {
        if ("gzip".equals(c.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        String response = sb.toString();
        rd.close();
        return response;
    }

    public boolean isNetworkAvailable() {
        // False when the service or the active network is missing.
        if (connectivityManager == null) return false;
        if (connectivityManager.getActiveNetworkInfo() == null) return false;
        return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
