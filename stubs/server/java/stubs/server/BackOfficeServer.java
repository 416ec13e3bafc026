// Replacement for the back-office server that can't be had: the app's /mobile/*, /Upload/Android/* and
// /api/** calls over plain HTTP on 127.0.0.1, answered from its own SQLite tables (schema.sql, seed.sql).
// Start: mvn -B test-compile exec:java -Dexec.args="PORT [dir]" (README, section Server replacement)
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.SQLiteDataSource;

public final class BackOfficeServer {
    /** Header tables a terminal posts to CreateOrder. */
    static final List<String> DOCUMENTS = Arrays.asList("ORFICHE", "INVOICE", "STFICHE", "KSLINES", "CLFICHE", "CSROLL", "BSVISIT", "CLCARD");
    /** getjsonresult's taxpayer lookup ("VKN=...|DOCUMENTTYPE=0") instead of a SELECT. */
    static final Pattern TAXPAYER = Pattern.compile("^VKN=(\\d+)\\|DOCUMENTTYPE=\\d+$");
    /** Columns of a posted detail row that point at its header. */
    static final List<String> HEADER_KEYS = Arrays.asList("ORDFICHEREF", "INVOICEREF", "STFICHEREF", "STFREF", "SOURCEFREF", "FICHEREF", "ROLLREF");
    static final Pattern STAMP = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})(?: (\\d{2}:\\d{2}:\\d{2}))?(?:\\.\\d+)?$");

    static HttpServer http;
    static ExecutorService workers;
    static Connection db;
    static File dbFile;

    private BackOfficeServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("Back-office server replacement on http://127.0.0.1:" + port + "/ (database " + dbFile + ")");
    }

    /** Starts on 127.0.0.1 with a fresh seeded database; port 0 takes a free port. Returns the bound port. */
    public static int start(int port) throws Exception {
        return start(port, null);
    }

    /** As start(port), keeping the database in dir (seeded when new). */
    public static synchronized int start(int port, File dir) throws Exception {
        stop();
        if (dir == null) {
            dir = Files.createTempDirectory("backoffice").toFile();
        }
        dir.mkdirs();
        dbFile = new File(dir, "server.db");
        boolean fresh = !dbFile.exists();
        db = connect(dbFile);
        if (fresh) {
            db.setAutoCommit(false);
            try (Statement st = db.createStatement()) {
                for (String script : new String[]{"schema.sql", "seed.sql"}) {
                    for (String sql : resource(script).split(";\\s*\\n")) {
                        if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                            st.executeUpdate(sql);
                        }
                    }
                }
            }
            db.commit();
            db.setAutoCommit(true);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", BackOfficeServer::handle);
        workers = Executors.newCachedThreadPool();
        http.setExecutor(workers);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            workers.shutdown();
            http = null;
        }
        try {
            if (db != null) {
                db.close();
            }
        } catch (SQLException ignored) {
        }
        db = null;
    }

    /** Opened through the driver class itself: DriverManager only hands out drivers of its caller's class loader. */
    static Connection connect(File file) throws SQLException {
        SQLiteDataSource source = new SQLiteDataSource();
        source.setUrl("jdbc:sqlite:" + file.getAbsolutePath());
        return source.getConnection();
    }

    static String resource(String name) throws IOException {
        try (InputStream in = BackOfficeServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: query parameters and a JSON (or form) body, keys read case-insensitively. */
    static final class Call {
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        JSONObject body = new JSONObject();

        String get(String key) {
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.equalsIgnoreCase(key) && !body.isNull(k)) {
                    return body.opt(k).toString();
                }
            }
            return params.get(key);
        }

        int getInt(String key) {
            String v = get(key);
            return v == null || v.trim().isEmpty() ? 0 : (int) Double.parseDouble(v.trim());
        }

        double getDouble(String key) {
            String v = get(key);
            return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim().replace(',', '.'));
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Call call = new Call();
            form(ex.getRequestURI().getRawQuery(), call.params);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                call.body = new JSONObject(text);
            } else {
                form(text, call.params);
            }
            String path = ex.getRequestURI().getPath();
            Matcher zip = Pattern.compile("(?i)^/Upload/Android/Barpos_(\\d{3})_(\\d{2})\\.zip$").matcher(path);
            if (zip.matches()) {
                byte[] file;
                synchronized (BackOfficeServer.class) {
                    file = DeviceDb.build(db, Integer.parseInt(zip.group(1)), Integer.parseInt(zip.group(2)));
                }
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            JSONObject reply;
            synchronized (BackOfficeServer.class) {
                reply = route(path.replaceAll("/+$", "").toLowerCase(Locale.ROOT), call);
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"ErrorMessage\":\"Bilinmeyen adres\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("ErrorMessage", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
            send(ex, 500, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static JSONObject route(String path, Call c) throws Exception {
        switch (path) {
            case "/mobile/getjsonresult":
                if (c.get("extraQuery") != null && TAXPAYER.matcher(c.get("extraQuery")).matches()) {
                    return taxpayer(c.get("extraQuery"));
                }
                return "MESSAGES".equalsIgnoreCase(c.get("progrestype")) ? messages(c) : query(c.get("extraQuery"));
            case "/mobile/setmessage":
                return setMessage(c);
            case "/mobile/setmessagecontrol":
                return data(update("UPDATE BS_TERMINAL_SHORTMESSAGE SET POSTED=1 WHERE ID=?", c.getInt("MessageId")) > 0 ? "1" : "0");
            case "/mobile/setinvoicecheckcontrol":
                return invoiceCheck(c);
            case "/api/send/createorder":
                return data(Documents.store(c.body));
            case "/api/changes/rowstobetaken":
                return dynList(rows("SELECT ID FROM SRV_CHANGES WHERE TAKEN=0 AND TABLENAME=? AND CREATED>=? AND MOBILENR="
                        + "(SELECT MOBILENR FROM SRV_TERMINAL WHERE MACHINEID=?) ORDER BY ID", c.get("TABLENAME"),
                        String.valueOf(c.get("FULLSHOOTINGTIME")), c.get("MACHINE_ID")));
            case "/api/changes/rowdata":
                JSONArray change = rows("SELECT ID, BDATA FROM SRV_CHANGES WHERE ID=?", c.getInt("CHANGESID"));
                for (int i = 0; i < change.length(); i++) {
                    JSONObject row = change.getJSONObject(i);
                    row.put("BDATA", Base64.getEncoder().encodeToString(row.getString("BDATA").getBytes(StandardCharsets.UTF_8)));
                }
                return dynList(change);
            case "/api/changes/setrow":
                update("UPDATE SRV_CHANGES SET TAKEN=1 WHERE ID=?", c.getInt("CHANGESID"));
                return dynList(new JSONArray());
            case "/api/customer/locateset":
                return locateSet(c);
            case "/api/due/dueinfo":
                return dueInfo(c);
            case "/api/logoorderupdate/updatestatus":
                int changed = update("UPDATE ORFICHE SET STATUS=? WHERE LOGICALREF=?", c.getInt("STATUS"), c.getInt("LOGICALREF"));
                update("UPDATE ORFLINE SET STATUS=? WHERE ORDFICHEREF=?", c.getInt("STATUS"), c.getInt("LOGICALREF"));
                return info("ItemInfo", changed > 0 ? null : "Sipariş bulunamadı");
            case "/api/preparationforprinting/preparationforprinting":
                if (count("SELECT COUNT(*) FROM ITEMS WHERE LOGICALREF=?", c.getInt("STOCKREF")) == 0) {
                    return info("BarcodeInfo", "Ürün bulunamadı");
                }
                update("INSERT INTO SRV_PRINTQUEUE (MACHINEID, STOCKREF, CREATED) VALUES (?,?,?)", c.get("MACHINE_ID"), c.getInt("STOCKREF"), now());
                return info("BarcodeInfo", null);
            default:
                if (path.startsWith("/api/barcode/") || path.startsWith("/api/items/")) {
                    return ItemUpkeep.handle(path.substring(path.lastIndexOf('/') + 1), c);
                }
                if (path.startsWith("/api/restaurant/")) {
                    return Restaurant.handle(path.substring("/api/restaurant/".length()), c);
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- /mobile

    static JSONObject messages(Call c) throws Exception {
        String machine = c.get("machine_id");
        JSONObject t = terminal(machine, true);
        int mobileNr = t.getInt("MOBILENR");
        update("UPDATE SRV_TERMINAL SET LASTSEEN=? WHERE MOBILENR=?", now(), mobileNr);
        JSONArray list = rows("SELECT CONTENT, STATUS, RECORDCOUNT FROM SRV_MESSAGES WHERE MOBILENR=? AND STATUS='READY' "
                + "ORDER BY CONTENT<>'FULLTABLES', ID", mobileNr);
        JSONArray data = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("CONTENT", m.getString("CONTENT"));
            row.put("STATUS", m.getString("STATUS"));
            row.put("MACHINEID", machine);
            row.put("MOBILENR", String.valueOf(mobileNr));
            row.put("FIRMNR", String.valueOf(t.getInt("FIRMNR")));
            row.put("FIRMDNMNR", String.valueOf(t.getInt("FIRMDNMNR")));
            row.put("WORKINFOID", String.valueOf(t.getInt("WORKINFOID")));
            row.put("RECORDCOUNT", String.valueOf(m.optInt("RECORDCOUNT")));
            data.put(row);
        }
        JSONObject reply = new JSONObject();
        reply.put("date_", new SimpleDateFormat("MM.dd.yyyy HH:mm:ss").format(new Date()));
        reply.put("Data", data);
        return reply;
    }

    /** The terminal of a machine id; a new one is registered and gets the messages in SRV_NEWTERMINAL. */
    static JSONObject terminal(String machine, boolean register) throws Exception {
        JSONArray found = rows("SELECT * FROM SRV_TERMINAL WHERE MACHINEID=?", machine);
        if (found.length() == 0 && register && machine != null && !machine.isEmpty()) {
            update("INSERT INTO SRV_TERMINAL (MACHINEID, NAME, FIRMNR, FIRMDNMNR, WORKINFOID, LASTSEEN) SELECT ?, 'El Terminali', "
                    + "(SELECT NR FROM L_CAPIFIRM ORDER BY NR LIMIT 1), (SELECT NR FROM L_CAPIPERIOD WHERE ACTIVE=1 ORDER BY NR LIMIT 1), 1, ?", machine, now());
            update("INSERT INTO SRV_MESSAGES (MOBILENR, CONTENT, STATUS, RECORDCOUNT, CREATED) SELECT "
                    + "(SELECT MOBILENR FROM SRV_TERMINAL WHERE MACHINEID=?), CONTENT, 'READY', 0, ? FROM SRV_NEWTERMINAL ORDER BY ID", machine, now());
            found = rows("SELECT * FROM SRV_TERMINAL WHERE MACHINEID=?", machine);
        }
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    static JSONObject setMessage(Call c) throws Exception {
        JSONObject t = terminal(c.get("machine_id"), false);
        if (t == null || !"RECEIPT".equalsIgnoreCase(c.get("progresokey"))) {
            return data("0");
        }
        update("UPDATE SRV_MESSAGES SET STATUS='RECEIPT', ACKED=? WHERE MOBILENR=? AND CONTENT=? AND STATUS='READY'",
                now(), t.getInt("MOBILENR"), c.get("progrestype"));
        return data("1");
    }

    static JSONObject invoiceCheck(Call c) throws Exception {
        if (count("SELECT COUNT(*) FROM INVOICE WHERE LOGICALREF=?", c.getInt("InvoiceId")) == 0) {
            return data("0");
        }
        update("INSERT INTO SRV_INVOICECHECK (FIRMNR, PERIODNR, INVOICEREF, MACHINEID, CHECKED) VALUES (?,?,?,?,?)",
                c.getInt("FirmNr"), c.getInt("Donemnr"), c.getInt("InvoiceId"), c.get("machine_id"), now());
        return data("1");
    }

    /** The e-invoice register's answer for a tax number: RECORD "ISGIBUSER=1;EINVOICEPKALIAS=..;EINVOICEGBALIAS=.." or "ISGIBUSER=0". */
    static JSONObject taxpayer(String lookup) throws Exception {
        Matcher m = TAXPAYER.matcher(lookup);
        m.matches();
        JSONArray found = rows("SELECT PKALIAS, GBALIAS FROM SRV_EINVOICEUSER WHERE TAXNR=?", m.group(1));
        String record = found.length() == 0 ? "ISGIBUSER=0" : "ISGIBUSER=1;EINVOICEPKALIAS=" + found.getJSONObject(0).getString("PKALIAS")
                + ";EINVOICEGBALIAS=" + found.getJSONObject(0).getString("GBALIAS");
        return data(new JSONArray().put(new JSONObject().put("RECORD", record)));
    }

    /** getjsonresult QUERY: the rewritten SELECT's result as Shema (declared types the app can rebuild) and Data. */
    static JSONObject query(String tsql) throws Exception {
        String sql = TsqlRewriter.rewrite(tsql == null ? "" : tsql);
        List<String> labels = TsqlRewriter.labels(sql);
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            String[] names = new String[n];
            String[] declared = new String[n];
            for (int i = 0; i < n; i++) {
                String label = labels != null && labels.size() == n ? labels.get(i) : null;
                names[i] = label != null ? label : md.getColumnLabel(i + 1);
                String d = md.getColumnTypeName(i + 1);
                declared[i] = d == null ? "" : d.toLowerCase(Locale.ROOT);
            }
            List<Object[]> values = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                values.add(row);
            }
            JSONObject shema = new JSONObject();
            String[] types = new String[n];
            for (int i = 0; i < n; i++) {
                types[i] = columnType(declared[i], values, i);
                shema.put(names[i], types[i] + " NULL");
            }
            JSONArray data = new JSONArray();
            for (Object[] row : values) {
                JSONObject o = new JSONObject();
                for (int i = 0; i < n; i++) {
                    o.put(names[i], jsonValue(row[i], types[i]));
                }
                data.put(o);
            }
            JSONObject reply = new JSONObject();
            reply.put("Shema", shema);
            reply.put("Data", data);
            reply.put("date_", new SimpleDateFormat("MM.dd.yyyy HH:mm:ss").format(new Date()));
            return reply;
        }
    }

    /** int, float, image, datetime or nvarchar(N): from the values, else from the declared type. */
    static String columnType(String declared, List<Object[]> values, int i) {
        boolean any = false, text = false, real = false, blob = false, stamps = true;
        int longest = 1;
        for (Object[] row : values) {
            Object v = row[i];
            if (v == null) {
                continue;
            }
            any = true;
            if (v instanceof byte[]) {
                blob = true;
            } else if (v instanceof Double || v instanceof Float) {
                real = true;
            } else if (v instanceof String) {
                text = true;
                longest = Math.max(longest, ((String) v).length());
                stamps &= STAMP.matcher((String) v).matches();
            }
        }
        Matcher len = Pattern.compile("char\\s*\\((\\d+)\\)").matcher(declared);
        boolean sized = len.find();
        if (sized) {
            longest = Math.max(longest, Integer.parseInt(len.group(1)));
        }
        if (!any) {
            if (declared.contains("date")) return "datetime";
            if (declared.contains("image") || declared.contains("blob")) return "image";
            if (declared.contains("float") || declared.contains("real")) return "float";
            if (declared.contains("int")) return "int";
            return "nvarchar(" + (sized ? longest : 50) + ")";
        }
        if (blob) return "image";
        if (text) return stamps && (declared.contains("date") || !declared.contains("char")) ? "datetime" : "nvarchar(" + longest + ")";
        return real || declared.contains("float") ? "float" : "int";
    }

    static Object jsonValue(Object v, String type) {
        if (v == null) {
            return JSONObject.NULL;
        }
        if (v instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) v);
        }
        if (type.equals("datetime")) {
            return deviceDate(v.toString());
        }
        if (type.startsWith("nvarchar")) {
            return v.toString();
        }
        return v;
    }

    /** yyyy-MM-dd[ HH:mm:ss] to MM/dd/yyyy HH:mm:ss, the form insertJsonRows parses. */
    static String deviceDate(String s) {
        Matcher m = STAMP.matcher(s);
        return m.matches() ? m.group(2) + "/" + m.group(3) + "/" + m.group(1) + " " + (m.group(4) == null ? "00:00:00" : m.group(4)) : s;
    }

    // ---------------------------------------------------------------- /api

    static JSONObject locateSet(Call c) throws Exception {
        int ref = c.getInt("CLIENTREF");
        if (update("UPDATE CLCARD SET LATITUTE=?, LONGITUDE=? WHERE LOGICALREF=?", c.getDouble("LATITUDE"), c.getDouble("LONGITUDE"), ref) == 0) {
            return info("CustomerInfo", "Cari bulunamadı");
        }
        changed("CLCARD", ref);
        return info("CustomerInfo", null);
    }

    /** Average days past due of the customer's open payment lines, weighted by amount. */
    static JSONObject dueInfo(Call c) throws Exception {
        JSONArray avg = rows("SELECT IFNULL(CAST(ROUND(SUM((julianday('now', 'start of day') - julianday(DATE_)) * (TOTAL - IFNULL(PAID,0))) "
                + "/ SUM(TOTAL - IFNULL(PAID,0))) AS INTEGER), 0) AS D FROM PAYTRANS WHERE CARDREF=? AND SIGN=0 AND CANCELLED=0 "
                + "AND TOTAL - IFNULL(PAID,0) > 0", c.getInt("CLIENTID"));
        JSONObject reply = info("ItemInfo", null);
        reply.put("AvarageInfo", new JSONObject().put("averageDay", avg.getJSONObject(0).getInt("D")));
        return reply;
    }

    /**
     * A change of an ITEMS or CLCARD row, for every terminal: the row (items with their PRCLIST,
     * UNITBARCODE, ITMUNITA and VARIANT) stored for /api/Changes and a READY _ITEMS/_CLCARD message.
     */
    static void changed(String table, int ref) throws Exception {
        JSONArray payload = rows("SELECT * FROM " + table + " WHERE LOGICALREF=?", ref);
        if (payload.length() == 0) {
            return;
        }
        if (table.equals("ITEMS")) {
            JSONObject item = payload.getJSONObject(0);
            item.put("PRCLIST", rows("SELECT * FROM PRCLIST WHERE CARDREF=?", ref));
            item.put("UNITBARCODE", rows("SELECT * FROM UNITBARCODE WHERE ITEMREF=?", ref));
            item.put("ITMUNITA", rows("SELECT * FROM ITMUNITA WHERE ITEMREF=?", ref));
            item.put("VARIANT", rows("SELECT * FROM VARIANT WHERE ITEMREF=?", ref));
        }
        update("INSERT INTO SRV_CHANGES (MOBILENR, TABLENAME, ROWREF, BDATA, CREATED, TAKEN) SELECT MOBILENR, ?, ?, ?, ?, 0 FROM SRV_TERMINAL",
                table, ref, payload.toString(), now());
        queue("_" + table);
    }

    /** A READY message for every terminal that has none of that content waiting. */
    static void queue(String content) throws SQLException {
        update("INSERT INTO SRV_MESSAGES (MOBILENR, CONTENT, STATUS, RECORDCOUNT, CREATED) SELECT MOBILENR, ?, 'READY', 0, ? FROM SRV_TERMINAL T "
                + "WHERE NOT EXISTS (SELECT 1 FROM SRV_MESSAGES M WHERE M.MOBILENR=T.MOBILENR AND M.CONTENT=? AND M.STATUS='READY')", content, now(), content);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject data(Object value) throws JSONException {
        return new JSONObject().put("Data", value);
    }

    static JSONObject dynList(JSONArray list) throws JSONException {
        return new JSONObject().put("dynList", list);
    }

    /** The reply the item, barcode and customer screens read: key "Successful" and ErrorMessage, or the error. */
    static JSONObject info(String key, String error) throws JSONException {
        return new JSONObject().put(key, error == null ? "Successful" : "Error").put("ErrorMessage", error == null ? "" : error)
                .put("success", error == null).put("message", error == null ? "" : error);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    static int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }

    static long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            ps.executeUpdate();
        }
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
            return rs.getLong(1);
        }
    }

    static int count(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /** Rows as JSON objects keyed by column name; datetime columns in the device's MM/dd/yyyy form. */
    static JSONArray rows(String sql, Object... args) throws Exception {
        JSONArray out = new JSONArray();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JSONObject o = new JSONObject();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    String type = String.valueOf(md.getColumnTypeName(i)).toLowerCase(Locale.ROOT);
                    o.put(md.getColumnLabel(i), v instanceof String && type.contains("date") ? deviceDate((String) v)
                            : v instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) v) : v == null ? JSONObject.NULL : v);
                }
                out.put(o);
            }
        }
        return out;
    }

    /** Column name to declared type, in table order. */
    static Map<String, String> columns(String table) throws SQLException {
        Map<String, String> cols = new LinkedHashMap<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("PRAGMA table_info(" + table + ")")) {
            while (rs.next()) {
                cols.put(rs.getString("name"), rs.getString("type").toLowerCase(Locale.ROOT));
            }
        }
        return cols;
    }

    /** Inserts the keys of row that are columns of table (LOGICALREF left out unless keepRef); returns the new rowid. */
    static long insertRow(String table, JSONObject row, boolean keepRef) throws Exception {
        Map<String, String> cols = columns(table);
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, String> col : cols.entrySet()) {
            String name = col.getKey();
            if ((name.equals("LOGICALREF") && !keepRef) || !row.has(name) || row.isNull(name)) {
                continue;
            }
            Object v = row.get(name);
            if (col.getValue().contains("date") && v instanceof String) {
                Matcher m = STAMP.matcher((String) v);
                v = m.matches() ? m.group(1) + "-" + m.group(2) + "-" + m.group(3) + " " + (m.group(4) == null ? "00:00:00" : m.group(4)) : v;
            }
            names.add(name);
            args.add(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
        }
        if (names.isEmpty()) {
            return insert("INSERT INTO " + table + " DEFAULT VALUES");
        }
        String marks = String.join(",", java.util.Collections.nCopies(names.size(), "?"));
        return insert("INSERT INTO " + table + " (" + String.join(",", names) + ") VALUES (" + marks + ")", args.toArray());
    }
}
