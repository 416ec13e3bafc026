// Replacement for the back-office server that can't be had: builds the terminal's database that
// /Upload/Android/Barpos_<firm>_<period>.zip serves. The app saves the body and renames it to
// Barpos.Mobile.db without unzipping, so the body is the SQLite file itself.
package stubs.server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DeviceDb {
    /** Tables the terminal gets empty: its own documents and queues. */
    static final List<String> EMPTY = Arrays.asList("ORFICHE", "ORFLINE", "INVOICE", "STFICHE", "STLINE", "SLTRANS", "CLFICHE",
            "CLFLINE", "KSLINES", "CSROLL", "CSCARD", "CSTRANS", "PAYTRANS", "EINVOICEDET", "EARCHIVEDET", "BSVISIT",
            "BS_TRANSFER", "BS_TERMINAL_MESSAGES", "SHORTMESSAGE", "SUSPENDHEAD", "SUSPENDLINES", "BS_TERMINAL_DOCNUMBER");
    /** Server-only tables. */
    static final List<String> KEPT = Arrays.asList("BS_TERMINAL_SHORTMESSAGE", "BS_TERMINAL_TRANSFER", "INVDEF");

    private DeviceDb() {
    }

    /**
     * A SQLite file (user_version 1, as the app's helper expects) with the server's tables under
     * their declared types, master data filled and the terminal's own tables empty; null when the
     * firm or period is unknown.
     */
    static byte[] build(Connection db, int firm, int period) throws Exception {
        if (BackOfficeServer.count("SELECT COUNT(*) FROM L_CAPIFIRM F, L_CAPIPERIOD P WHERE F.NR=? AND P.FIRMNR=F.NR AND P.NR=?", firm, period) == 0) {
            return null;
        }
        File file = File.createTempFile("Barpos_", ".db");
        file.delete();
        List<String[]> tables = new ArrayList<>();
        try (Statement st = db.createStatement();
             ResultSet rs = st.executeQuery("SELECT name, sql FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name NOT LIKE 'SRV!_%' ESCAPE '!' ORDER BY rowid")) {
            while (rs.next()) {
                if (!KEPT.contains(rs.getString(1))) {
                    tables.add(new String[]{rs.getString(1), rs.getString(2)});
                }
            }
        }
        try (PreparedStatement attach = db.prepareStatement("ATTACH DATABASE ? AS dev")) {
            attach.setString(1, file.getAbsolutePath());
            attach.execute();
        }
        try (Statement st = db.createStatement()) {
            st.execute("PRAGMA dev.user_version=1");
            for (String[] t : tables) {
                st.execute(t[1].replaceFirst("(?i)^CREATE TABLE\\s+", "CREATE TABLE dev."));
                if (!EMPTY.contains(t[0])) {
                    st.execute("INSERT INTO dev." + t[0] + " SELECT * FROM main." + t[0]);
                }
            }
            try (PreparedStatement ps = db.prepareStatement("UPDATE dev.BS_DEFINITION SET FIRMNR=?, FIRMDNMNR=?, "
                    + "DBNAME=(SELECT DBNAME FROM main.L_CAPIFIRM WHERE NR=?), TABLECREATEDATE=CAST(strftime('%s','now') AS INTEGER)")) {
                ps.setInt(1, firm);
                ps.setInt(2, period);
                ps.setInt(3, firm);
                ps.executeUpdate();
            }
        } finally {
            try (Statement st = db.createStatement()) {
                st.execute("DETACH DATABASE dev");
            } catch (SQLException ignored) {
            }
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }
}
