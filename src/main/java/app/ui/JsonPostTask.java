/*
 * Posts a JSON object to a URL on an AsyncTask background thread and returns the parsed JSON
 * reply. The URL and body come from the constructor, and the varargs passed to execute are
 * ignored. doInBackground writes the body as UTF-8 and reads the reply through convertStream only
 * on HTTP 200. It yields null for a missing URL or body, any other status, a blank reply or a
 * caught Exception. The connection is disconnected in finally, so this happens after every return
 * inside the try as well.
 */
package app.ui;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class JsonPostTask extends AsyncTask<String, Void, JSONObject> {
    public final String url;
    public final JSONObject body;

    @Override
    public final JSONObject doInBackground(String... params) {
        String urlString = this.url;
        if (urlString != null && !urlString.isEmpty()) {
            if (this.body != null) {
                HttpURLConnection conn = null;
                JSONObject result;
                try {
                    URL url = new URL(urlString);
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("POST");
                    // Connecting may take up to 3 s and each read up to 5 s. A timeout throws an
                    // exception, which the outer catch turns into a null result.
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // The body has to be written and the stream closed before getResponseCode,
                    // which completes the request and reads the status.
                    OutputStream os = conn.getOutputStream();
                    Throwable writeError = null;

                    try {
                        byte[] bytes = this.body.toString().getBytes("UTF-8");
                        os.write(bytes, 0, bytes.length);
                    } catch (Throwable t) {
                        writeError = t;

                        throw t;
                    } finally {
                        // If the write failed, a close error is added to the write error as suppressed,
                        // and the write error is the one rethrown.
                        if (os != null) {
                            if (writeError == null) {
                                os.close();
                            } else {
                                try {
                                    os.close();
                                } catch (Throwable closeError) {
                                    writeError.addSuppressed(closeError);
                                }
                            }
                        }

                    }

                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStream is = conn.getInputStream();
                        Throwable readError = null;

                        try {
                            String response = convertStream(is);
                            // A blank or whitespace-only reply gives null rather than a
                            // JSONObject. A reply that is not a JSON object throws, and the outer
                            // catch turns that into null.
                            return response != null && !response.trim().isEmpty() ? new JSONObject(response) : null;
                        } catch (Throwable t) {
                            readError = t;

                            throw t;
                        } finally {
                            if (is != null) {
                                if (readError == null) {
                                    is.close();
                                } else {
                                    try {
                                        is.close();
                                    } catch (Throwable closeError) {
                                        readError.addSuppressed(closeError);
                                    }
                                }
                            }

                        }
                    }

                    // Any status other than 200 is logged and yields null, including other 2xx
                    // codes such as 201.
                    Log.e("HTTP", "Sunucu hatas\u0131 kodu: " + responseCode);
                    result = null;
                    return result;
                } catch (Exception e) {
                    Log.e("doInBackground", "Hata: " + e.getMessage(), e);
                    result = null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }

                }

                return result;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public JsonPostTask(String url, JSONObject body) {
        super();
        this.url = url;
        this.body = body;
    }

    /**
     * Reads the whole stream as UTF-8 text and joins the lines with no separator, so "{\"a\":"
     * followed by "1}" comes back as "{\"a\":1}". A null stream gives "". A read error is logged,
     * and whatever was read before it is returned.
     */
    public static String convertStream(InputStream is) {
        if (is == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                Throwable readError = null;

                try {
                    String line;
                    while((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (Throwable t) {
                    readError = t;

                    throw t;
                } finally {
                    if (readError == null) {
                        reader.close();
                    } else {
                        try {
                            reader.close();
                        } catch (Throwable closeError) {
                            readError.addSuppressed(closeError);
                        }
                    }

                }
            } catch (IOException e) {
                Log.e("convertStream", "Okuma hatas\u0131: " + e.getMessage(), e);
            }

            return builder.toString();
        }
    }
}
