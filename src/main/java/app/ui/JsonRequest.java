package app.ui;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Synchronous JSON POST, as JsonPostTask does it, for callers already on a worker thread.
 */
public final class JsonRequest {
    private JsonRequest() {
    }

    /**
     * POSTs body as UTF-8 JSON (3 s connect, 5 s read) and returns the parsed reply, or null on a
     * non-200 code, an empty reply or any failure.
     */
    public static JSONObject post(String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                Log.e("HTTP", "Sunucu hatas\u0131 kodu: " + responseCode);
                return null;
            }
            try (InputStream is = conn.getInputStream()) {
                String response = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                return response.trim().isEmpty() ? null : new JSONObject(response);
            }
        } catch (Exception e) {
            Log.e("JsonRequest", "Hata: " + e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
