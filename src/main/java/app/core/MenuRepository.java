/*
 * Keeps the app's menu as a list of rows, turns a chosen row or document type into a screen
 * launch, and saves and restores the shown rows through an XML file. openMenuItem and openDocument
 * share one mapping from a numeric type to a document table name, a transaction code and a right
 * number. Each checks that right for the current salesman through the database and then starts an
 * activity with extras describing the document. saveMenu writes rows to Menu.xml under the
 * download directory, and loadMenu reads back only their ids, rebuilding each row from the default
 * list that createDefaultMenu builds and findMenuItem searches. Both launch methods read
 * HomeActivity.currentSalesman, so a salesman must be set before either is called.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import app.ui.AppUtils;
import app.ui.ReportUtils;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.CashActivity;
import com.lanterex.mobile.CrediActivity;
import com.lanterex.mobile.CsrolActivity;
import com.lanterex.mobile.CustomersActivity;
import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.OrderEnterActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances only hold their own default menu list; every other entry point is static.
 */
public final class MenuRepository {
    /**
     * Each instance builds a fresh default list, so lookups through findMenuItem always search the
     * built-in rows and never rows read from or written to Menu.xml.
     */
    public final ArrayList<ItemRow> menuItems = createDefaultMenu();

    /**
     * Launches the screen for a menu row. Ids outside the set below return at once, so grouping
     * rows such as 1, 27 or 50 do nothing here. Most document rows first go to customer selection
     * in CustomersActivity. Stock fiches with codes 61, 62, 64, 25, 11, 12 or 13 open
     * OrderEnterActivity directly with no customer. A missing right shows a toast instead of a
     * screen.
     */
    public static void openMenuItem(Context context, ItemRow item) {
        int id = item.id;
        if (!(id == 4
                || id == 5
                || id == 6
                || id == 7
                || id == 9
                || id == 17
                || id == 11
                || id == 12
                || id == 14
                || id == 15
                || id == 24
                || id == 25
                || id == 29
                || id == 30
                || id == 32
                || id == 33
                || id == 35
                || id == 36
                || id == 19
                || id == 20
                || id == 21
                || id == 22
                || id == 61
                || id == 62
                || id == 63)) {
            return;
        }

        BarposDatabase db = BarposDatabase.getInstance(context);
        Integer docType = item.id;
        Integer rightType;
        Integer stepCode;
        String docReport;
        // map the menu item to its document table, transaction code and required right
        if (docType == 29 || docType == 30) {
            rightType = 18;
            stepCode = docType == 29 ? 70 : 72;
            docReport = "CLFICHE";
        } else if (docType == 32 || docType == 33) {
            rightType = docType == 32 ? 20 : 54;
            stepCode = docType == 32 ? 1 : 2;
            docReport = "CSROLL";
        } else if (docType == 35 || docType == 36) {
            rightType = 19;
            stepCode = docType == 35 ? 11 : 12;
            docReport = "KSLINES";
        } else if (docType == 9 || docType == 17) {
            rightType = docType == 9 ? 16 : 15;
            stepCode = docType == 9 ? 2 : 1;
            docReport = "ORFICHE";
        } else if (docType == 11 || docType == 12 || docType == 19 || docType == 20 || docType == 21 || docType == 22) {
            // Purchase invoices 11 and 12 need right 11, and sales invoices 19 to 22 need right
            // 12. For example, id 21 gives right 12 and code 7.
            rightType = (docType == 11 || docType == 12) ? 11 : 12;
            if (docType == 11) {
                stepCode = 1;
            } else if (docType == 12) {
                stepCode = 6;
            } else if (docType == 19) {
                stepCode = 8;
            } else if (docType == 20) {
                stepCode = 3;
            } else if (docType == 21) {
                stepCode = 7;
            } else {
                stepCode = 2;
            }
            docReport = "INVOICE";
        } else if (docType == 4 || docType == 5 || docType == 6 || docType == 7 || docType == 14 || docType == 15
                || docType == 24 || docType == 25 || docType == 61 || docType == 62 || docType == 63) {
            // Within the stock group, ids 14 and 15 need right 2, ids 24 and 25 need right 3, and
            // ids 4, 5, 6, 7, 61, 62 and 63 need right 0.
            if (docType == 14 || docType == 15) {
                rightType = 2;
            } else if (docType == 24 || docType == 25) {
                rightType = 3;
            } else {
                rightType = 0;
            }

            if (docType == 4) {
                stepCode = 61;
            } else if (docType == 5) {
                stepCode = 62;
            } else if (docType == 6) {
                stepCode = 64;
            } else if (docType == 7) {
                stepCode = 25;
            } else if (docType == 14) {
                stepCode = 1;
            } else if (docType == 15) {
                stepCode = 6;
            } else if (docType == 24) {
                stepCode = 8;
            } else if (docType == 25) {
                stepCode = 3;
            } else if (docType == 61) {
                stepCode = 11;
            } else if (docType == 62) {
                stepCode = 12;
            } else {
                stepCode = 13;
            }
            docReport = "STFICHE";
        } else {
            rightType = 0;
            stepCode = 0;
            docReport = "";
        }

        Intent detail;
        // Stock fiches take the else branch. The five other document tables go to customer
        // selection, and an empty table name returns below without any message.
        if (!docReport.equals("SAYIM")
                && !docReport.equals("TALEP")
                && (!docReport.equals("STFICHE") && !docReport.equals("BARCODEPRINT"))) {
            if (!docReport.equals("INVOICE")
                    && !docReport.equals("ORFICHE")
                    && !docReport.equals("KSLINES")
                    && !docReport.equals("CLFICHE")
                    && !docReport.equals("CSROLL")) {
                return;
            }

            // The right is looked up by the salesman's code together with the right number chosen
            // above; a refusal only shows a toast.
            if (!db.hasRight(HomeActivity.currentSalesman.code, rightType)) {
                AppUtils.showToast(context, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
            } else {
                // Only the row id travels as menuId; the table name, code and right are not passed
                // on.
                detail = new Intent(context.getApplicationContext(), CustomersActivity.class);
                detail.putExtra("menuId", item.id);
                context.startActivity(detail);
            }
        } else {
            // These codes come from ids 4, 5, 6, 7, 61, 62 and 63. Ids 14, 15, 24 and 25 give
            // codes 1, 6, 8 and 3, so they fall to the else branch and pick a customer first.
            if (stepCode.equals(61) || stepCode.equals(62) || stepCode.equals(64) || stepCode.equals(11) || stepCode.equals(12) || stepCode.equals(13) || stepCode.equals(25)) {
                JSONObject jsonobject = new JSONObject();

                try {
                    jsonobject.put("TRCODE", stepCode);
                    jsonobject.put("SALESMANREF", HomeActivity.currentSalesman.logicalRef);
                } catch (JSONException jsonexception) {
                    jsonexception.printStackTrace();
                }

                // The right is checked only after the JSON is built; a refusal returns before any
                // screen starts.
                if (!db.hasRight(HomeActivity.currentSalesman.code, rightType)) {
                    AppUtils.showToast(context, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                    return;
                }

                Intent order = new Intent(context.getApplicationContext(), OrderEnterActivity.class);
                // No customer is attached here: the ref is 0 and the definition is empty.
                order.putExtra("clcard_logicalref", 0);
                order.putExtra("clcard_definition_", "");
                order.putExtra("DOC", "STFICHE");
                // Trcode is sent as a short, so the receiving screen has to read it as a short
                // extra. For example, id 5 sends 62.
                order.putExtra("Trcode", stepCode.shortValue());
                context.startActivity(order);
            } else {
                if (!db.hasRight(HomeActivity.currentSalesman.code, rightType)) {
                    AppUtils.showToast(context, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                } else {
                    detail = new Intent(context.getApplicationContext(), CustomersActivity.class);
                    detail.putExtra("menuId", item.id);
                    context.startActivity(detail);
                }
            }
        }
    }

    /**
     * Starts a new document of the given type for one customer. It loads the customer's
     * DEFINITION_ from CLCARD and maps the type the same way openMenuItem does. It then checks the
     * salesman's right and, where a work info list exists, whether the transaction code is
     * allowed. Finally it builds the extras and opens the entry screen for the document table.
     * Each refusal ends with a toast, while an unknown type does nothing at all.
     */
    public static void openDocument(Context context, Integer docType, Integer clientRef) {
        BarposDatabase db = BarposDatabase.getInstance(context);
        String clCardDefinition = db.queryString("CLCARD", "DEFINITION_", "LOGICALREF=?", new String[]{String.valueOf(clientRef)});
        Integer rightType;
        Integer stepCode;
        String docReport;
        // map the document type to its document table, transaction code and required right
        if (docType == 29 || docType == 30) {
            rightType = 18;
            stepCode = docType == 29 ? 70 : 72;
            docReport = "CLFICHE";
        } else if (docType == 32 || docType == 33) {
            rightType = docType == 32 ? 20 : 54;
            stepCode = docType == 32 ? 1 : 2;
            docReport = "CSROLL";
        } else if (docType == 35 || docType == 36) {
            rightType = 19;
            stepCode = docType == 35 ? 11 : 12;
            docReport = "KSLINES";
        } else if (docType == 9 || docType == 17) {
            rightType = docType == 9 ? 16 : 15;
            stepCode = docType == 9 ? 2 : 1;
            docReport = "ORFICHE";
        } else if (docType == 11 || docType == 12 || docType == 19 || docType == 20 || docType == 21 || docType == 22) {
            rightType = (docType == 11 || docType == 12) ? 11 : 12;
            if (docType == 11) {
                stepCode = 1;
            } else if (docType == 12) {
                stepCode = 6;
            } else if (docType == 19) {
                stepCode = 8;
            } else if (docType == 20) {
                stepCode = 3;
            } else if (docType == 21) {
                stepCode = 7;
            } else {
                stepCode = 2;
            }
            docReport = "INVOICE";
        } else if (docType == 4 || docType == 5 || docType == 6 || docType == 7 || docType == 14 || docType == 15
                || docType == 24 || docType == 25 || docType == 61 || docType == 62 || docType == 63) {
            if (docType == 14 || docType == 15) {
                rightType = 2;
            } else if (docType == 24 || docType == 25) {
                rightType = 3;
            } else {
                rightType = 0;
            }

            if (docType == 4) {
                stepCode = 61;
            } else if (docType == 5) {
                stepCode = 62;
            } else if (docType == 6) {
                stepCode = 64;
            } else if (docType == 7) {
                stepCode = 25;
            } else if (docType == 14) {
                stepCode = 1;
            } else if (docType == 15) {
                stepCode = 6;
            } else if (docType == 24) {
                stepCode = 8;
            } else if (docType == 25) {
                stepCode = 3;
            } else if (docType == 61) {
                stepCode = 11;
            } else if (docType == 62) {
                stepCode = 12;
            } else {
                stepCode = 13;
            }
            docReport = "STFICHE";
        } else {
            rightType = 0;
            stepCode = 0;
            docReport = "";
        }

        // A type with no mapping leaves code 0 and an empty table name, so the method ends
        // silently without a toast.
        if (!stepCode.equals(0) && docReport.length() != 0) {
            final String warn;
            // Two toasts are possible: the one in the else branch when the right is missing, and
            // the one set near the end when the code is not in the allowed list.
            if (db.hasRight(HomeActivity.currentSalesman.code, rightType)) {
                String allowedSteps = null;
                // The work info key depends on the table and the code. For invoices, codes 8, 3, 7
                // and 2 read 72, while codes 1 and 6 read 73. Stock fiches use 75 and 76 for the
                // same code groups. Order fiches and rolls never set allowedSteps, so they pass
                // the list check.
                if (docReport.equals("INVOICE")) {
                    if (stepCode.equals(8) || stepCode.equals(3) || stepCode.equals(7) || stepCode.equals(2)) {
                        allowedSteps = db.getWorkInfoValue(72);
                    }

                    if (stepCode.equals(1) || stepCode.equals(6)) {
                        allowedSteps = db.getWorkInfoValue(73);
                    }
                }

                if (docReport.equals("STFICHE")) {
                    if (stepCode.equals(8) || stepCode.equals(3) || stepCode.equals(7) || stepCode.equals(2)) {
                        allowedSteps = db.getWorkInfoValue(75);
                    }

                    if (stepCode.equals(1) || stepCode.equals(6)) {
                        allowedSteps = db.getWorkInfoValue(76);
                    }
                }

                if (docReport.equals("KSLINES") && (stepCode.equals(11) || stepCode.equals(12))) {
                    allowedSteps = db.getWorkInfoValue(74);
                }

                if (docReport.equals("CLFICHE") && (stepCode.equals(70) || stepCode.equals(73) || stepCode.equals(71) || stepCode.equals(72))) {
                    allowedSteps = db.getWorkInfoValue(78);
                }

                // the work info value lists the allowed transaction codes, separated by ';'
                boolean allowed;
                // Example: the value "8;3" with code 3 splits into "8" and "3", and the second
                // part matches. Parts that are not numeric are skipped by isNumeric.
                if (allowedSteps != null && !allowedSteps.isEmpty()) {
                    allowed = false;
                    String[] warnstep = allowedSteps.split(";");
                    for (String step : warnstep) {
                        if (ReportUtils.isNumeric(step.trim()) && stepCode.equals(Integer.valueOf(step.trim()))) {
                            allowed = true;
                            break;
                        }
                    }

                    // A second test treats the whole value as one number.
                    if (!allowed && allowedSteps.matches("^[-+]?\\d+(\\.\\d+)?$") && stepCode.equals(Integer.valueOf(allowedSteps))) {
                        allowed = true;
                    }
                } else {
                    // A null or empty value places no limit on the codes.
                    allowed = true;
                }

                if (allowed) {
                    // CYPHCODE comes from getAccessKeys, keyed by a number for each table and by
                    // the salesman's user id, with single quotes removed. KSLINES and CLFICHE
                    // share key 44.
                    JSONObject json = null;
                    try {
                        json = new JSONObject();
                        json.put("TRCODE", stepCode);
                        json.put("CLIENTREF", clientRef);
                        json.put("SALESMANREF", HomeActivity.currentSalesman.logicalRef);
                        if (docReport.equals("INVOICE")) {
                            json.put("CYPHCODE", db.getAccessKeys(23, HomeActivity.currentSalesman.userId).replace("'", ""));
                        }

                        if (docReport.equals("STFICHE")) {
                            json.put("CYPHCODE", db.getAccessKeys(19, HomeActivity.currentSalesman.userId).replace("'", ""));
                        }

                        if (docReport.equals("ORFICHE")) {
                            json.put("CYPHCODE", db.getAccessKeys(14, HomeActivity.currentSalesman.userId).replace("'", ""));
                        }

                        if (docReport.equals("KSLINES")) {
                            json.put("CYPHCODE", db.getAccessKeys(44, HomeActivity.currentSalesman.userId).replace("'", ""));
                        }

                        if (docReport.equals("CLFICHE")) {
                            json.put("CYPHCODE", db.getAccessKeys(44, HomeActivity.currentSalesman.userId).replace("'", ""));
                        }

                        if (docReport.equals("CSROLL")) {
                            json.put("CYPHCODE", db.getAccessKeys(30, HomeActivity.currentSalesman.userId).toString().replace("'", ""));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // Order, invoice and stock documents open the entry screen with the customer's
                    // ref and the definition read at the start.
                    if ((docReport.equals("ORFICHE") || docReport.equals("INVOICE") || docReport.equals("STFICHE")) && json != null) {
                        Intent order = new Intent(context, OrderEnterActivity.class);
                        order.putExtra("clcard_logicalref", clientRef);
                        order.putExtra("clcard_definition_", clCardDefinition);
                        order.putExtra("DOC", docReport);
                        order.putExtra("Trcode", stepCode.shortValue());

                        try {
                            // json.get throws JSONException when no CYPHCODE was put; that
                            // exception is only logged and the Cyphcode extra is left out.
                            order.putExtra("Cyphcode", (String) json.get("CYPHCODE"));
                        } catch (JSONException jsonexception) {
                            jsonexception.printStackTrace();
                        }

                        order.putExtra("Change", false);
                        context.startActivity(order);
                    }

                    // This return ends the three entry-screen tables after their launch, so only
                    // KSLINES, CLFICHE and CSROLL continue to the detail screens below.
                    if (!docReport.equals("KSLINES") && !docReport.equals("CLFICHE") && !docReport.equals("CSROLL") || json == null) {
                        return;
                    }

                    Intent detail = null;
                    // Each of the three remaining tables has its own screen, so detail is set by
                    // exactly one of these branches.
                    if (docReport.equals("KSLINES")) {
                        detail = new Intent(context.getApplicationContext(), CashActivity.class);
                    }

                    if (docReport.equals("CLFICHE")) {
                        detail = new Intent(context.getApplicationContext(), CrediActivity.class);
                    }

                    if (docReport.equals("CSROLL")) {
                        detail = new Intent(context.getApplicationContext(), CsrolActivity.class);
                    }

                    detail.putExtra("clcard_logicalref", clientRef);
                    detail.putExtra("DOC", docReport);
                    detail.putExtra("Trcode", stepCode.shortValue());

                    try {
                        detail.putExtra("Cyphcode", (String) json.get("CYPHCODE"));
                    } catch (JSONException jsonexception) {
                        jsonexception.printStackTrace();
                    }

                    detail.putExtra("Change", false);
                    context.startActivity(detail);
                    return;
                }

                // Reached when the right exists but the code is not in the allowed list.
                warn = "Belge Ekleme Yetkiniz Bulunmamaktadır. !!!";
            } else {
                warn = "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!";
            }

            AppUtils.showToast(context, warn);
        }
    }

    /**
     * Reads Menu.xml and returns the saved rows in file order, or null when the file is missing.
     * Only each Id element is used: the id is looked up in a fresh default menu, so the other
     * saved fields are ignored and ids absent from the defaults are dropped.
     */
    public static ArrayList<ItemRow> loadMenu() {
        // The path is downloadDir plus "/Barpos/" plus "/Menu.xml", the same string saveMenu
        // builds; the two must stay equal.
        String filename = MyApplication.downloadDir + "/Barpos/";
        String fileExt = "/Menu.xml";
        filename += fileExt;
        File file = new File(filename);
        if (!new File(filename).exists()) {
            return null;
        }

        ArrayList<ItemRow> menuRows = null;
        ItemRow item = null;
        FileInputStream fis = null;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            fis = new FileInputStream(file);
            // Namespace processing is off, so tag names come back as plain text such as "Id" and
            // "MenuInfo".
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(fis, null);
            int eventType = parser.getEventType();

            // The numbers are the XmlPullParser event constants: 0 START_DOCUMENT, 1 END_DOCUMENT,
            // 2 START_TAG and 3 END_TAG. The list is created at START_DOCUMENT, before any row can
            // be added.
            while (eventType != 1) {
                // Any exception inside the loop, including parser and I/O errors from next() and a
                // bad number, is rethrown unchecked to the caller. The outer catches therefore
                // only see errors raised while setting up the parser.
                try {
                    if (eventType == 0) {
                        menuRows = new ArrayList<>();
                    } else if (eventType == 2) {
                        String name = parser.getName();
                        if (!name.equals("MenuInfo") && name.equals("Id")) {
                            // nextText reads the text up to the Id end tag. A new MenuRepository
                            // is built for every Id, and an unknown id sets item to null.
                            item = new MenuRepository().findMenuItem(Integer.parseInt(parser.nextText()));
                        }
                    } else if (eventType == 3 && parser.getName().equalsIgnoreCase("MenuInfo") && item != null) {
                        // item is not cleared after it is added, so a MenuInfo with no Id of its
                        // own would add the previous row again.
                        menuRows.add(item);
                    }

                    eventType = parser.next();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        } catch (final XmlPullParserException ex) {
            ex.printStackTrace();
        } catch (final IOException ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed on every path, and errors from close are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The result is a list, which may be empty, or null when setup failed before the first
        // event was handled.
        return menuRows;
    }

    /**
     * Replaces Menu.xml with one MenuInfo element per row, holding the id, master id, order
     * number, language number, explanation and image name under an ArrayOfMenuInfo root. The XML
     * is built in memory first and written in one call; any failure is only logged.
     */
    public static void saveMenu(List<ItemRow> items) {
        String filename = MyApplication.downloadDir + "/Barpos/";
        String fileExt = "/Menu.xml";
        filename += fileExt;

        try {
            // The old file is removed first so the new document replaces it fully; a failed delete
            // is ignored.
            new File(filename).delete();
        } catch (Exception ignored) {
        }

        File file = new File(filename);
        // If the old file could not be removed, this test fails, nothing is written and the old
        // menu stays in place.
        if (!new File(filename).exists()) {
            try {
                file.createNewFile();
            } catch (IOException ignored) {
            }

            try {
                FileOutputStream menu = new FileOutputStream(file);
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();
                serializer.setOutput(writer);
                // The header declares UTF-8 and standalone="yes".
                serializer.startDocument("UTF-8", true);
                serializer.startTag((String) null, "ArrayOfMenuInfo");

                int i;
                for (i = 0; i < items.size(); ++i) {
                    serializer.startTag((String) null, "MenuInfo");
                    serializer.startTag((String) null, "Id");
                    // Numbers are written as decimal text, which loadMenu parses back with
                    // Integer.parseInt for the Id element.
                    serializer.text(String.valueOf(items.get(i).id));
                    serializer.endTag((String) null, "Id");
                    serializer.startTag((String) null, "MasterId");
                    serializer.text(String.valueOf(items.get(i).masterId));
                    serializer.endTag((String) null, "MasterId");
                    serializer.startTag((String) null, "OrderNr");
                    serializer.text(String.valueOf(items.get(i).orderNr));
                    serializer.endTag((String) null, "OrderNr");
                    serializer.startTag((String) null, "LangNr");
                    serializer.text(String.valueOf(items.get(i).langNr));
                    serializer.endTag((String) null, "LangNr");
                    serializer.startTag((String) null, "Explain");
                    // Explain and imageResource go in as element text. Serializer errors such as
                    // IllegalArgumentException or IllegalStateException are caught below and only
                    // logged.
                    serializer.text(items.get(i).explain);
                    serializer.endTag((String) null, "Explain");
                    serializer.startTag((String) null, "imageResource");
                    serializer.text(items.get(i).imageResource);
                    serializer.endTag((String) null, "imageResource");
                    serializer.endTag((String) null, "MenuInfo");
                }

                serializer.endTag((String) null, "ArrayOfMenuInfo");
                serializer.endDocument();
                serializer.flush();
                // The whole document goes to the file in one write, after flush has pushed it into
                // the StringWriter.
                menu.write(writer.toString().getBytes());
                menu.close();
            } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Scans this instance's list in order and returns the first row whose id equals the argument
     * by value, or null when none matches. For example, 62 returns the row created with id 62. A
     * null id throws NullPointerException at the first comparison, because the list is never
     * empty.
     */
    public final ItemRow findMenuItem(Integer id) {
        Iterator menuItems = this.menuItems.iterator();
        Object item;
        do {
            if (!menuItems.hasNext()) {
                item = null;
                break;
            }
            item = menuItems.next();
        } while (!id.equals(((ItemRow) item).id));

        return (ItemRow) item;
    }

    /**
     * Builds a new list of 45 rows on each call, and no two rows share an id. In each row the
     * second argument repeats the id of the grouping row it sits under: 6, 61, 62 and 63 carry 3,
     * while 4, 5 and 7 carry 60. Top-level rows carry 0.
     */
    public static ArrayList<ItemRow> createDefaultMenu() {
        ArrayList<ItemRow> menu = new ArrayList<ItemRow>();
        menu.add(new ItemRow(1, 0, 0, 0, "Malzeme Yönetimi", "forklift_master"));
        menu.add(new ItemRow(2, 0, 0, 0, "Malzeme Kartları", "warehouse"));
        menu.add(new ItemRow(3, 1, 0, 0, "Malzeme Yönetim Fişleri", "forklift_trans"));

        // Within a group the third argument counts up from 0, for example 0 to 3 for ids 6, 61, 62
        // and 63.
        menu.add(new ItemRow(6, 3, 0, 0, "Talep Fişi", "forklift_trans"));
        menu.add(new ItemRow(61, 3, 1, 0, "Fire Fişi", "forklift_trans"));
        menu.add(new ItemRow(62, 3, 2, 0, "Sarf Fişi", "forklift_trans"));
        menu.add(new ItemRow(63, 3, 3, 0, "Üretim Fişi", "forklift_trans"));

        menu.add(new ItemRow(60, 1, 0, 0, "İşlemler", "forklift_prog"));
        menu.add(new ItemRow(4, 60, 0, 0, "Sayım Girişi", "forklift_prog"));
        menu.add(new ItemRow(5, 60, 1, 0, "Barkod Bas", "forklift_prog"));
        menu.add(new ItemRow(7, 60, 2, 0, "Ambar Transfer", "forklift_prog"));

        menu.add(new ItemRow(8, 0, 0, 0, "Satınalma", "buy_master"));
        menu.add(new ItemRow(9, 8, 0, 0, "Verilen Sipariş", "buy_trans"));
        menu.add(new ItemRow(10, 8, 0, 0, "Satınalma Faturaları", "buy_trans"));
        menu.add(new ItemRow(11, 10, 0, 0, "Mal Alım Faturası", "buy_trans"));
        menu.add(new ItemRow(12, 10, 1, 0, "Mal Alım İade Faturası", "buy_trans"));
        menu.add(new ItemRow(13, 8, 0, 0, "Satınalma İrsaliyelesi", "buy_trans"));
        menu.add(new ItemRow(14, 13, 0, 0, "Mal Alım İrsaliyesi", "buy_trans"));
        menu.add(new ItemRow(15, 13, 1, 0, "Mal Alım İade İrsaliyesi", "buy_trans"));

        menu.add(new ItemRow(16, 0, 0, 0, "Satış ve Dağıtım", "sales_master"));
        menu.add(new ItemRow(17, 16, 0, 0, "Satış Sipariş", "sales_trans"));
        menu.add(new ItemRow(18, 16, 0, 0, "Satış Faturaları", "sales_trans"));
        menu.add(new ItemRow(19, 18, 0, 0, "Toptan Satış Faturası", "sales_trans"));
        menu.add(new ItemRow(20, 18, 1, 0, "Toptan Satış İade Faturası", "sales_trans"));
        menu.add(new ItemRow(21, 18, 2, 0, "Perakende Satış Faturası", "sales_trans"));
        menu.add(new ItemRow(22, 18, 3, 0, "Perakende Satış İade Faturası", "sales_trans"));
        menu.add(new ItemRow(23, 16, 0, 0, "Satış İrsaliyeleri", "sales_trans"));
        menu.add(new ItemRow(24, 23, 0, 0, "Toptan Satış İrsaliyesi", "sales_trans"));
        menu.add(new ItemRow(25, 23, 1, 0, "Toptan Satış İade İrsaliyesi", "sales_trans"));

        menu.add(new ItemRow(26, 0, 0, 0, "Finans", "finance_master"));
        menu.add(new ItemRow(27, 26, 0, 0, "Cari Hesaplar", "customers_master"));
        menu.add(new ItemRow(28, 26, 0, 0, "Cari Hesap Fişleri", "finance_trans"));
        menu.add(new ItemRow(29, 28, 0, 0, "Kredi Kartı Fişi", "finance_trans"));
        menu.add(new ItemRow(30, 28, 1, 0, "Firma Kredi Kartı Fişi", "finance_trans"));

        menu.add(new ItemRow(31, 26, 0, 0, "Çek/Senet Bordroları", "finance_trans"));
        menu.add(new ItemRow(32, 31, 0, 0, "Çek Tahsilatı", "finance_trans"));
        menu.add(new ItemRow(33, 31, 1, 0, "Senet Tahsilatı", "finance_trans"));

        menu.add(new ItemRow(34, 26, 0, 0, "Kasa İşlemleri", "finance_trans"));
        menu.add(new ItemRow(35, 34, 0, 0, "Nakit Tahsilat", "finance_trans"));
        menu.add(new ItemRow(36, 34, 1, 0, "Nakit Ödeme", "finance_trans"));

        // These top-level rows have no ids in openMenuItem's set, so selecting them there does
        // nothing.
        menu.add(new ItemRow(50, 0, 0, 0, "Satış Rotası", "route_master"));
        menu.add(new ItemRow(51, 0, 0, 0, "Fiyat Gör", "price_master"));
        menu.add(new ItemRow(52, 0, 0, 0, "Raporlar", "report_master"));
        menu.add(new ItemRow(53, 0, 0, 0, "Belgeler", "document_master"));
        menu.add(new ItemRow(64, 0, 0, 0, "Kontrollü Sevk İşlemleri", "forklift_prog"));
        return menu;
    }
}
