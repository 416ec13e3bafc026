package stubs.server;

import org.json.JSONArray;

/** For the job tests: reads and changes the server replacement's tables as head office would, under its lock. */
public final class BackOfficeTables {
    private BackOfficeTables() {
    }

    public static JSONArray rows(String sql, Object... args) throws Exception {
        synchronized (BackOfficeServer.class) {
            return BackOfficeServer.rows(sql, args);
        }
    }

    public static int update(String sql, Object... args) throws Exception {
        synchronized (BackOfficeServer.class) {
            return BackOfficeServer.update(sql, args);
        }
    }

    /** A READY message of that content for every terminal. */
    public static void queue(String content) throws Exception {
        synchronized (BackOfficeServer.class) {
            BackOfficeServer.queue(content);
        }
    }
}
