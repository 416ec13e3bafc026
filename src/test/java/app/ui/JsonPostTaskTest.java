package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.BackOfficeServer;

/** The app's own POST client sending a document to the server replacement, as MyApplication.runSyncLoop sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonPostTaskTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    static JSONObject post(String url, JSONObject body) throws Exception {
        JsonPostTask task = new JsonPostTask(url, body);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task.get();
    }

    @Test
    public void orderPostedThroughJsonPostTaskIsStored() throws Exception {
        String host = "127.0.0.1:" + BackOfficeServer.start(0);
        JSONObject order = new JSONObject().put("MACHINE_ID", "robo").put("TABLE_NAME", "ORFICHE").put("LOGICALREF", 7)
                .put("TRCODE", 1).put("FICHENO", "SİP-7").put("CLIENTREF", 4).put("STATUS", 1).put("NETTOTAL", 22.5)
                .put("ORFLINE", new JSONArray().put(new JSONObject().put("LOGICALREF", 1).put("ORDFICHEREF", 7).put("STOCKREF", 4)
                        .put("LINETYPE", 0).put("AMOUNT", 1.5).put("PRICE", 15).put("LINENO_", 1)));
        int ref = post("HTTP://" + host + "/api/send/CreateOrder", order).getInt("Data");
        assertTrue(ref > 0);
        JSONObject line = HttpJsonTaskTest.call("HTTP://" + host + "/mobile/getjsonresult", "progrestype", "QUERY", "extraQuery",
                "SELECT F.FICHENO, L.AMOUNT FROM BARPOS.dbo.LG_FFF_DD_ORFICHE F INNER JOIN BARPOS.dbo.LG_FFF_DD_ORFLINE L "
                        + "ON L.ORDFICHEREF = F.LOGICALREF WHERE F.LOGICALREF = " + ref).getJSONArray("Data").getJSONObject(0);
        assertEquals("SİP-7", line.getString("FICHENO"));
        assertEquals(1.5, line.getDouble("AMOUNT"), 0);
        assertEquals(16111968, post("HTTP://" + host + "/api/send/CreateOrder", order).getInt("Data"));
    }
}
