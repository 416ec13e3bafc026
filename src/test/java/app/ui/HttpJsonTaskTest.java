package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.BackOfficeServer;

/** The app's own GET client against the server replacement, called as MyApplication.runSyncLoop calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpJsonTaskTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    static JSONObject call(String url, String... pairs) throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        HttpJsonTask task = new HttpJsonTask(url, params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task.get();
    }

    @Test
    public void messagesAcknowledgedAndQueriedThroughHttpJsonTask() throws Exception {
        String serverUrl = "HTTP://127.0.0.1:" + BackOfficeServer.start(0) + "/mobile/";
        JSONObject data = call(serverUrl + "getjsonresult", "mykey", "YOUR_API_KEY", "progrestype", "MESSAGES",
                "machine_id", "robo", "Date", "11/16/1968 00:00:00");
        JSONArray rows = data.optJSONArray("Data");
        assertEquals("FULLTABLES", rows.getJSONObject(0).optString("CONTENT"));
        assertEquals("1", call(serverUrl + "setmessage", "progrestype", "FULLTABLES", "progresokey", "RECEIPT",
                "machine_id", "robo").optString("Data").trim());
        rows = call(serverUrl + "getjsonresult", "progrestype", "MESSAGES", "machine_id", "robo").optJSONArray("Data");
        for (int i = 0; i < rows.length(); i++) {
            assertEquals(false, rows.getJSONObject(i).optString("CONTENT").equals("FULLTABLES"));
        }

        // the GNTOTCL pager's QUERY, form-encoded with '+' for spaces
        JSONArray totals = call(serverUrl + "getjsonresult", "progrestype", "QUERY", "machine_id", "robo", "extraQuery",
                "SELECT CARDREF, TOTTYP, DEBIT, CREDIT, BRANCH FROM BARPOS.dbo.LV_FFF_DD_GNTOTCL WITH (NOLOCK) "
                        + "WHERE (CARDREF >= 2 AND CARDREF <= 2) ORDER BY CARDREF").getJSONArray("Data");
        assertEquals(2, totals.getJSONObject(0).getInt("CARDREF"));
        assertEquals(12500.0, totals.getJSONObject(0).getDouble("DEBIT"), 0);

        BackOfficeServer.stop();
        assertNull(call(serverUrl + "getjsonresult", "progrestype", "MESSAGES", "machine_id", "robo"));
    }
}
