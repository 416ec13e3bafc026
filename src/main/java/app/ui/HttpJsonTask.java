/*
 * Background task that makes one HTTP request and parses the response body as a JSON object. The
 * constructor sets the method to GET, which puts the name-value parameters URL-encoded into the
 * query string; a POST method writes them form-encoded to the request body instead. Only a 200
 * status with a non-blank body builds a JSONObject; other statuses and blank bodies return null.
 * The strings passed to execute are ignored.
 */
package app.ui;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public final class HttpJsonTask extends AsyncTask<String, Void, JSONObject> {

    public List<NameValuePair> params = new ArrayList<>();
    public String url = null;
    public String method = null;

    public HttpJsonTask(String url, ArrayList<NameValuePair> params) {
        this.url = url;
        this.params = params;
        this.method="GET";
    }


    @Override
    public final JSONObject doInBackground(String... params) {
        JSONObject result = null;
        HttpURLConnection urlConnection = null;
        try {
            String urlString = url;
            // For example, GET with name "a b" and id 5 gives url?name=a+b&id=5. The parameters
            // are added only for GET, so any other method value sends none in the URL.
            if (method.equalsIgnoreCase("GET") && this.params != null && !this.params.isEmpty()) {
                String paramString = URLEncodedUtils.format(this.params, "utf-8");
                urlString += "?" + paramString;
            }
            URL urlObj = new URL(urlString);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            // A connect slower than 3 seconds or a read pause longer than 5 seconds throws, and
            // the catch below turns that into the returned result.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);


            // Any method value other than POST, compared ignoring case, is sent as a GET request.
            if (method.equalsIgnoreCase("POST")) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                writePostData(urlConnection, this.params);
            } else {
                urlConnection.setRequestMethod("GET");

                    }

            // This call sends the request and waits for the status. Only 200 is read, so other
            // success codes such as 201 also return null.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (InputStream responseStream = urlConnection.getInputStream()) {
                    String jsonString = readStream(responseStream);
                    // Blank bodies are skipped because the JSONObject constructor throws on empty
                    // text.
                    if (jsonString  != null && !jsonString.trim().isEmpty()) {
                        result = new JSONObject(jsonString);
                    }
                }
            }
        } catch (Exception e) {
            // on failure, return whatever was parsed so far
        } finally {
            // The connection is released on every path, including after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Joins URL-encoded name=value pairs with '&'; for example, q="a&b" and n=1 give q=a%26b&n=1.
     */
    private void writePostData(HttpURLConnection urlConnection, List<NameValuePair> params) throws Exception {
        StringBuilder postData = new StringBuilder();
        for (NameValuePair nvp : params) {
            if (postData.length() != 0) {
                postData.append('&');
            }
            postData.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
            postData.append('=');
            postData.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
        }
        // Closing the stream here completes the body before getResponseCode reads the reply.
        try (OutputStream os = urlConnection.getOutputStream()) {
            byte[] input = postData.toString().getBytes("utf-8");
            os.write(input, 0, input.length);
        }
    }

    /**
     * Joins all lines without separators, so line breaks in the body are dropped. A null stream
     * gives "", and an IOException mid-read returns the text read so far.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        if (is == null) return "";

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
        }
        return sb.toString();
    }
}
