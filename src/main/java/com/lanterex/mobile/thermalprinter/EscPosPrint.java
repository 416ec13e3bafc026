/*
 * Builds ESC/POS receipt text for a stored document and keeps the printer settings the user edits
 * on this screen. onCreate reads the document id and table name from the launching intent. It
 * restores width, characters per line, DPI, QR size, the TSC checkbox and the TCP address from
 * AppSettings, then wires buttons and watchers that save edits back. printReceipt picks one
 * template per table family (KSLINES, CLFICHE, CSROLL, INVOICE/STFICHE/ORFICHE) or, for
 * BARCODEPRINT, draws a price label as a bitmap, fills placeholders from database rows and returns
 * an unsent EscPosPrinter that the USB permission receiver hands to a PrintTask. Bluetooth
 * permissions are requested one at a time, and onRequestPermissionsResult re-enters the chain
 * until the stored callback can run.
 */
package com.lanterex.mobile.thermalprinter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import app.connection.PrinterConnection;
import app.core.AppSettings;
import app.handlers.OrderTabClickListener;
import app.handlers.RowClickListener;
import app.imaging.QrCodeGenerator;
import app.listeners.ButtonClickListener;
import app.listeners.PrintButtonClickListener;
import app.listeners.PrinterCheckListener;
import app.ui.AppUtils;
import app.ui.ReportUtils;
import app.ui.StringHelper;
import app.usb.UsbPrinterConnection;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import printer.BluetoothPrinterConnection;
import printer.BluetoothPrinterFinder;

import printing.EscPosPrinter;
import printing.PrintTask;

import org.json.JSONObject;

/**
 * Activité de configuration et d'impression thermique (ESC/POS) des documents.
 */
public class EscPosPrint extends Activity {
    /**
     * Serves as the grant-result index and as the id given to the Bluetooth browse and print
     * listeners; ZERO + 2 is the id handed to the actions tab listener.
     */
    public static final int ZERO = 0;
    /**
     * Set in onCreate from BarposDatabase.getInstance; printReceipt, toEInvoiceJson and the loader
     * helpers all query through it, so none of them may run before onCreate.
     */
    public BarposDatabase database;
    /**
     * Taken from the Documentid intent extra (0 when absent) and used as LOGICALREF of the master
     * row and as the key in the line and roll queries.
     */
    public Integer documentId;
    /**
     * Kept so onRequestPermissionsResult can resume the permission chain with the same callback
     * after each system dialog.
     */
    public PermissionCallback permissionCallback;
    /**
     * Bluetooth connection whose device name equals the saved default printer name; null when
     * nothing matches or no default is stored.
     */
    public BluetoothPrinterConnection selectedUsbPrinter;
    /**
     * Selects the template branch in printReceipt and, through getDocumentTables, the line table;
     * replaced in onCreate by the table extra.
     */
    public String tableName = "";
    /**
     * The whole intent Bundle; the BARCODEPRINT branch reads product name, barcode, unit, price,
     * currency and place of production from it.
     */
    public Bundle extras = null;
    /**
     * Read from the defaultPrinterName setting; stays null when that setting is missing, which
     * skips the Bluetooth lookup in onCreate.
     */
    public String defaultPrinterName = null;

    // Printer settings
    public float printerWidthMm = 80f;
    /**
     * Passed to EscPosPrinter and used to size the product-name column (this value minus 13);
     * replaced from settings and again as the user types in its field.
     */
    public Integer nbrCharactersPerLine = 44;
    /**
     * Overwritten from the printerDpi field every time printReceipt runs, so the field, not this
     * default, decides the DPI given to EscPosPrinter.
     */
    public int DPI = 103;
    /**
     * Written into the qrcode tag's size attribute on e-documents; like DPI it is re-read from its
     * field inside printReceipt.
     */
    public int QRcodeSize = 45;

    /**
     * One receiver per activity; its onReceive prepares and prints a receipt once USB permission
     * is reported.
     */
    public final UsbPermissionReceiver usbReceiver = new UsbPermissionReceiver();

    // Barkod bitmap'i: 13 haneli sayı ise EAN-13, aksi halde CODE-128
    public static Bitmap createBarcodeBitmap(String data) {
        // Null or empty data yields null, so callers have to check before drawing, as the price
        // label does.
        if (data == null || data.isEmpty()) return null;

        Bitmap finalBitmap = null;
        try {
            BarcodeFormat format = BarcodeFormat.CODE_128;
            if (data.length() == 13 && data.matches("\\d+")) {
                format = BarcodeFormat.EAN_13;
            }

            int w = 320;
            int h = 65;

            // The writer is asked for a 320 by 65 matrix; only that area is copied below, pixel by
            // pixel, black where a module is set and white elsewhere.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(data, format, w, h);

            finalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    finalBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception e) {
            // An encoding failure, such as contents the chosen format rejects, is only printed and
            // turns into a null result instead of reaching the caller.
            e.printStackTrace();
            finalBitmap = null;
        }
        return finalBitmap;
    }

    /**
     * Prépare l'imprimante et retourne le travail d'impression prêt à l'envoi.
     */
    @SuppressLint("SimpleDateFormat")
    public final EscPosPrinter printReceipt(PrinterConnection printerConnection) {
        // Both settings fields must hold plain integers: parseInt throws on blank or non-numeric
        // text, and that exception leaves printReceipt before anything is built.
        DPI = Integer.parseInt(((EditText) findViewById(R.id.printerDpi)).getText().toString());
        QRcodeSize = Integer.parseInt(((EditText) findViewById(R.id.qrsize)).getText().toString());

        // The printer is created before the templates because logo and label images are turned
        // into tags against it through QrCodeGenerator.toImageTag.
        EscPosPrinter printer = new EscPosPrinter(printerConnection, DPI, printerWidthMm, nbrCharactersPerLine);
        // LOGO goes at the top of each document template and LOGOSAYFASONU only at the end of the
        // invoice layout; a null image simply drops its tag.
        Bitmap selectedImageBitmap = loadImage(-1, "LOGO");
        Bitmap selectedImageLogoBitmap = loadImage(-1, "LOGOSAYFASONU");
        HashMap<String, Object> mapMaster = null;
        // The price label has no master row, so mapMaster stays null for it; every other branch
        // reads mapMaster, and the table name is quoted as an identifier here.
        if (!"BARCODEPRINT".equals(tableName)) {
            mapMaster = database.queryRowMap("SELECT * FROM " + quoteIdentifier(tableName) + " WHERE LOGICALREF=" + this.documentId);
        }
        // Firm row for the active firm number; when the query returns an empty map the header
        // stays null and the templates print nothing in its place.
        HashMap<String, Object> firmmap = database.queryRowMap("SELECT * FROM L_CAPIFIRM WHERE NR=" + database.getFirmNumber().toString());
        StringBuilder firmaheader = null;
        if (!firmmap.isEmpty()) {
            firmaheader = new StringBuilder();
            // Each non-empty firm field becomes its own [C] line, in the order title, street,
            // road, door number, district and city, tax office, profile id, e-mail.
            if (!firmmap.get("OFFICALTITLE").toString().isEmpty()) { firmaheader.append("[C]").append(firmmap.get("OFFICALTITLE").toString().trim()).append("\n"); }
            if (!firmmap.get("STREET").toString().isEmpty())       { firmaheader.append("[C]").append(firmmap.get("STREET").toString().trim()).append("\n"); }
            if (!firmmap.get("ROAD").toString().isEmpty())         { firmaheader.append("[C]").append(firmmap.get("ROAD").toString().trim()).append("\n"); }
            if (firmmap.get("DOORNR") != null && !firmmap.get("DOORNR").toString().isEmpty()) { firmaheader.append("[C]").append(firmmap.get("DOORNR").toString().trim()).append("\n"); }
            // District and city share one line: DISTRICT X and CITY Y give [C]X / Y; a blank
            // district leaves only the city, and a blank city drops the district too.
            if (!firmmap.get("CITY").toString().isEmpty()) {
                firmaheader.append("[C]");
                if (!firmmap.get("DISTRICT").toString().isEmpty()) { firmaheader.append(firmmap.get("DISTRICT").toString().trim()).append(" / "); }
                firmaheader.append(firmmap.get("CITY").toString().trim()).append("\n");
            }
            // The tax line is written only when TAXOFF is set, as the tax office, a dash and the
            // number chosen below.
            if (!firmmap.get("TAXOFF").toString().isEmpty()) {
                String taxNR = StringHelper.getString(firmmap, "TAXNR");
                // When FIRMTYPE parses to 0 the employer identity number replaces TAXNR; a missing
                // or non-numeric FIRMTYPE is swallowed and TAXNR stays.
                try { if (Short.valueOf(firmmap.get("FIRMTYPE").toString()) == 0) { taxNR = firmmap.get("EMPLOYERIDTCNO").toString().trim(); } }
                catch (Exception ex) { }
                firmaheader.append("[C]").append(firmmap.get("TAXOFF").toString().trim()).append(" - ").append(taxNR).append("\n");
            }
            if (!firmmap.get("PROFILEID").toString().isEmpty())    { firmaheader.append("[C]").append(firmmap.get("PROFILEID").toString().trim()).append("\n"); }
            if (!firmmap.get("FIRMEMAILADDR").toString().isEmpty()) { firmaheader.append("[C]").append(firmmap.get("FIRMEMAILADDR").toString().trim()).append("\n"); }
        }
        // Stays empty when tableName matches no branch, so the printer is then given empty text.
        String returnstr = "";
        // Bakiye butonu bakiye getirilmişse, bakiye metni fişe eklenir
        String custmap = null;
        // This is a substring test on the button label: while it still contains Cari Bakiye Getir,
        // custmap stays null and no balance sentence is added; any other label is copied verbatim
        // into that sentence.
        if (((Button) findViewById(R.id.btnCarBalance)).getText().toString().contains("Cari Bakiye Getir") == false) {
            custmap = ((Button) findViewById(R.id.btnCarBalance)).getText().toString();
        }

        // Each branch asks whether its literal contains tableName, so an exact name such as
        // KSLINES selects it; the chain is ordered and the first match wins.
        if ("KSLINES".contains(this.tableName)) {
            // The collection line is reached through the master's TRANSREF and the client through
            // that line's CLIENTREF; the document number below also comes from this line, not from
            // the master.
            HashMap<String, Object> detaymap = database.queryRowMap("SELECT * FROM CLFLINE WHERE LOGICALREF=" + ReportUtils.toIntegerOrZero(mapMaster.get("TRANSREF")).toString());
            HashMap<String, Object> clientmap = loadClientCard(ReportUtils.toIntegerOrZero(detaymap.get("CLIENTREF")));
            // Built in two stages: the nested fill calls pair client-card columns with
            // placeholders, innermost first (DEFINITION_ with {CARIUNVAN}, ADDR1 with {ADRES1},
            // ADDR2 with {ADRES2}, TOWN with {ILCE}, CITY with {SEHIR}, TAXOFFICE with
            // {VERGIDAIRESI}, TAXNR with {VERGINO}), then the chained replace calls fill the
            // document values.
            returnstr =
                    StringHelper.fill(clientmap, "TAXNR",
                            StringHelper.fill(clientmap, "TAXOFFICE",
                                    StringHelper.fill(clientmap, "CITY",
                                            StringHelper.fill(clientmap, "TOWN",
                                                    StringHelper.fill(clientmap, "ADDR2",
                                                            StringHelper.fill(clientmap, "ADDR1",
                                                                    StringHelper.fill(clientmap, "DEFINITION_",
                                                                            StringHelper.appendBoth(new StringBuilder()
                                                                                    .append((selectedImageBitmap != null ? "[C]<img>{LOGO}</img>\n" : ""))
                                                                                    .append("[L]\n")
                                                                                    .append((firmaheader != null ? toAsciiTurkish(firmaheader.toString()) : ""))
                                                                                    .append("[L]\n[C]NAKIT TAHSILAT\n[L]\n")
                                                                                    .append("[R]BELGE NO :[R]{BELGENO}\n")
                                                                                    .append("[R]TARIH :[R]{TARIH}\n")
                                                                                    .append("[R]SAAT :[R]{SAAT}\n")
                                                                                    .append("[L]\n[C]<u><font size='normal'>{CARIUNVAN}</font></u>\n").append("[L]\n")
                                                                                    .append("[C]{ADRES1}\n")
                                                                                    .append("[C]{ADRES2}\n")
                                                                                    .append("[C]{SEHIR}\n")
                                                                                    .append("[C]{VERGIDAIRESI} {VERGINO}\n")
                                                                                    .append("[C]\n[C]================================================\n")
                                                                                    .append("[L]{LINEEXP}\n")
                                                                                    .append("[L]\n"), custmap != null
                                                                                    ? StringHelper.concat("[C]{TARIH} Tarihi itibariyle <u type='double'>", custmap, "</u>\n[C]bakiyeniz bulunmaktadır.[L]\n")
                                                                                    : "", "[L]\n[R]<u type='double'>TUTAR :</u>[R]<u type='double'>{AMOUNT}</u>\n[L]\n[L]YALNIZ :{YAZIILEYAZ}\n[C]------------------------------------------------\n[L]\n[L]IMZA\n[L]\n[C]================================================\n")
                                                                            .replace("{LOGO}", (selectedImageBitmap != null ? QrCodeGenerator.toImageTag(printer, selectedImageBitmap) : "")), "{CARIUNVAN}"), "{ADRES1}"), "{ADRES2}"), "{ILCE}"), "{SEHIR}"), "{VERGIDAIRESI}"), "{VERGINO}")
                            .replace("{BELGENO}", detaymap.get("DOCODE").toString())
                            .replace("{TARIH}", BarposDatabase.formatDate(mapMaster.get("DATE_").toString(), 1, 2))
                            .replace("{SAAT}", ReportUtils.formatVersionCode(ReportUtils.toIntegerOrZero(mapMaster.get("TIME_"))))
                            .replace("{LINEEXP}", mapMaster.get("LINEEXP").toString())
                            .replace("{AMOUNT}", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("AMOUNT"))))
                            .replace("{YAZIILEYAZ}", toAsciiTurkish(amountInWords(ReportUtils.toDoubleOrZero(mapMaster.get("AMOUNT")))));
        } else if ("CLFICHE".contains(this.tableName)) {
            // Card collections take the client straight from CLCARDREF and print CREDIT as the
            // amount and GENEXP1 as the explanation.
            HashMap<String, Object> clientmap = loadClientCard(ReportUtils.toIntegerOrZero(mapMaster.get("CLCARDREF")));
            // appendBoth receives the body, the balance sentence or an empty string, and the
            // closing block. The balance sentence carries its own {TARIH}, which the later date
            // replace fills with the document date. Amounts use String.format with the default
            // locale, so the separator follows the device, as in 12.50 or 12,50.
            returnstr =
                    StringHelper.fill(clientmap, "TAXNR",
                            StringHelper.fill(clientmap, "TAXOFFICE",
                                    StringHelper.fill(clientmap, "CITY",
                                            StringHelper.fill(clientmap, "TOWN",
                                                    StringHelper.fill(clientmap, "ADDR2",
                                                            StringHelper.fill(clientmap, "ADDR1",
                                                                    StringHelper.fill(clientmap, "DEFINITION_",
                                                                            StringHelper.appendBoth(new StringBuilder()
                                                                                    .append((selectedImageBitmap != null ? "[C]<img>{LOGO}</img>\n" : ""))
                                                                                    .append("[L]\n")
                                                                                    .append((firmaheader != null ? toAsciiTurkish(firmaheader.toString()) : ""))
                                                                                    .append("[L]\n[C]KREDI KART TAHSILAT\n[L]\n")
                                                                                    .append("[R]BELGE NO :[R]{BELGENO}\n")
                                                                                    .append("[R]TARIH :[R]{TARIH}\n")
                                                                                    .append("[L]\n[C]<u><font size='normal'>{CARIUNVAN}</font></u>\n").append("[L]\n")
                                                                                    .append("[C]{ADRES1}\n")
                                                                                    .append("[C]{ADRES2}\n")
                                                                                    .append("[C]{SEHIR}\n")
                                                                                    .append("[C]{VERGIDAIRESI} {VERGINO}\n")
                                                                                    .append("[C]\n[C]================================================\n")
                                                                                    .append("[L]{GENEXP1}\n")
                                                                                    .append("[L]\n"), custmap != null
                                                                                    ? StringHelper.concat("[C]{TARIH} Tarihi itibariyle <u type='double'>", custmap, "</u>\n[C]bakiyeniz bulunmaktadır.[L]\n")
                                                                                    : "", "[L]\n[R]<u type='double'>TUTAR :</u>[R]<u type='double'>{CREDIT}</u>\n[L]\n[L]YALNIZ :{YAZIILEYAZ}\n[C]------------------------------------------------\n[L]\n[L]IMZA\n[L]\n[C]================================================\n")
                                                                            .replace("{LOGO}", (selectedImageBitmap != null ? QrCodeGenerator.toImageTag(printer, selectedImageBitmap) : "")), "{CARIUNVAN}"), "{ADRES1}"), "{ADRES2}"), "{ILCE}"), "{SEHIR}"), "{VERGIDAIRESI}"), "{VERGINO}")
                            .replace("{BELGENO}", mapMaster.get("DOCODE").toString())
                            .replace("{TARIH}", BarposDatabase.formatDate(mapMaster.get("DATE_").toString(), 1, 2))
                            .replace("{GENEXP1}", mapMaster.get("GENEXP1").toString())
                            .replace("{CREDIT}", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("CREDIT"))))
                            .replace("{YAZIILEYAZ}", toAsciiTurkish(amountInWords(ReportUtils.toDoubleOrZero(mapMaster.get("CREDIT")))));
        } else if ("CSROLL".contains(this.tableName)) {
            // Passed as the closing block after the optional balance sentence; it only adds two
            // blank lines.
            String footer = "[L]\n[L]\n";
            HashMap<String, Object> masterclientdetail = loadClientCard(ReportUtils.toIntegerOrZero(mapMaster.get("CARDREF")));
            StringBuilder xtrans = new StringBuilder();
            // Each CSTRANS row of this roll adds five lines (debtor, serial, bank, due date,
            // amount) and a dashed separator, all read from the CSCARD row its CSREF points to; a
            // roll without rows leaves {CSLINES} empty.
            for (HashMap<String, Object> lineMap : database.queryRows("SELECT * FROM CSTRANS WHERE ROLLREF=" + this.documentId)) {
                Integer CSREF = ReportUtils.toIntegerOrZero(lineMap.get("CSREF"));
                HashMap<String, Object> detailmap = database.queryRowMap("SELECT * FROM CSCARD WHERE LOGICALREF=" + CSREF);
                xtrans.append("[L]" + "BORCLU" + " :[R]" + detailmap.get("OWING").toString() + "\n");
                xtrans.append("[L]" + "SERINO" + " :[R]" + detailmap.get("NEWSERINO").toString() + "\n");
                xtrans.append("[L]" + "BANKA" + " :[R]" + detailmap.get("BANKNAME").toString() + "\n");
                xtrans.append("[L]" + "VADE TARIHI" + " :[R]" + BarposDatabase.formatDate(detailmap.get("DUEDATE").toString(), 1, 2) + "\n");
                xtrans.append("[L]" + "TUTAR" + " :[R]" + String.format("%.2f", ReportUtils.toDoubleOrZero(detailmap.get("AMOUNT"))) + "\n");
                xtrans.append("[C]------------------------------------------------\n");
            }
            // Here the signature block belongs to the body and the balance sentence follows it.
            // {CSLINES} is replaced last, so text coming from card rows is never scanned for the
            // other placeholders; besides the firm header and amount words it is the only part
            // converted by toAsciiTurkish.
            returnstr =
                    StringHelper.fill(masterclientdetail, "TAXNR",
                            StringHelper.fill(masterclientdetail, "TAXOFFICE",
                                    StringHelper.fill(masterclientdetail, "CITY",
                                            StringHelper.fill(masterclientdetail, "TOWN",
                                                    StringHelper.fill(masterclientdetail, "ADDR2",
                                                            StringHelper.fill(masterclientdetail, "ADDR1",
                                                                    StringHelper.fill(masterclientdetail, "DEFINITION_",
                                                                            StringHelper.appendBoth(new StringBuilder()
                                                                                    .append((selectedImageBitmap != null ? "[C]<img>{LOGO}</img>\n" : "")).append("[L]\n")
                                                                                    .append((firmaheader != null ? toAsciiTurkish(firmaheader.toString()) : ""))
                                                                                    .append("[L]\n")
                                                                                    .append("[R]BELGE NO :[R]{BELGENO}\n")
                                                                                    .append("[R]TARIH :[R]{TARIH}\n")
                                                                                    .append("[L]\n[C]<u><font size='normal'>{CARIUNVAN}</font></u>\n").append("[L]\n")
                                                                                    .append("[C]{ADRES1}\n")
                                                                                    .append("[C]{ADRES2}\n")
                                                                                    .append("[C]{SEHIR}\n")
                                                                                    .append("[C]{VERGIDAIRESI} {VERGINO}\n")
                                                                                    .append("[C]\n[C]================================================\n")
                                                                                    .append("{CSLINES}")
                                                                                    .append("[L]{GENEXP1}\n")
                                                                                    .append("[R]<u type='double'>TOPLAM :</u>[R]<u type='double'>{TOTAL}</u>\n[L]\n[L]YALNIZ :{YAZIILEYAZ}\n[L]\n")
                                                                                    .append("[C]================================================\n").append("[L]\n[L]IMZA\n[L]\n[L]\n[L]\n"), custmap != null
                                                                                    ? StringHelper.concat("[C]{TARIH} Tarihi itibariyle <u type='double'>", custmap, "</u>\n[C]bakiyeniz bulunmaktadır.[L]\n")
                                                                                    : "", footer)
                                                                            .replace("{LOGO}", (selectedImageBitmap != null ? QrCodeGenerator.toImageTag(printer, selectedImageBitmap) : "")), "{CARIUNVAN}"), "{ADRES1}"), "{ADRES2}"), "{ILCE}"), "{SEHIR}"), "{VERGIDAIRESI}"), "{VERGINO}")
                            .replace("{BELGENO}", mapMaster.get("DOCODE").toString())
                            .replace("{TARIH}", BarposDatabase.formatDate(mapMaster.get("DATE_").toString(), 1, 2))
                            .replace("{GENEXP1}", mapMaster.get("GENEXP1").toString())
                            .replace("{TOTAL}", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("TOTAL"))))
                            .replace("{YAZIILEYAZ}", toAsciiTurkish(amountInWords(ReportUtils.toDoubleOrZero(mapMaster.get("TOTAL")))))
                            .replace("{CSLINES}", toAsciiTurkish(xtrans.toString()));
        } else if (Arrays.asList("INVOICE", "STFICHE", "ORFICHE").contains(this.tableName)) {
            // INVOICE and STFICHE both read STLINE, ORFICHE reads ORFLINE; the foreign-key and
            // sort columns come from the same map.
            HashMap<String, Object> tablenames = getDocumentTables();
            HashMap<String, Object> clientmap = loadClientCard(ReportUtils.toIntegerOrZero(mapMaster.get("CLIENTREF")));
            // Collects goods lines, their discounts and document-level discounts; it is converted
            // to ASCII and substituted for {STLINES} after all other placeholders, so item names
            // are never scanned for placeholders.
            StringBuilder xlines = new StringBuilder();
            // Only LINETYPE 0 and 4 rows are printed as goods lines, sorted by the table's
            // line-number column.
            for (HashMap<String, Object> lineMap : database.queryRows("SELECT * FROM " + tablenames.get("LineTableName")
                            + " WHERE LINETYPE IN (0,4) AND " + tablenames.get("WhereName") + "=" + this.documentId + " ORDER BY " + tablenames.get("OrderName"))) {
                Integer STOCKREF = ReportUtils.toIntegerOrZero(lineMap.get("STOCKREF"));
                // LINETYPE 0 takes the name from ITEMS, the other selected type (4) from SRVCARD.
                String mastatbl = (ReportUtils.toShortOrZero(lineMap.get("LINETYPE")) == 0) ? "ITEMS" : "SRVCARD";
                HashMap<String, Object> detailmap = database.queryRowMap("SELECT * FROM " + mastatbl + " WHERE LOGICALREF=" + STOCKREF);
                String linename = (String) detailmap.get("NAME");
                // With the default 44 characters the column is 31 wide: a 20-character name gets
                // 11 spaces, a 40-character name is cut to 31, and a VAT of 18 appends " %18". Any
                // exception in that step, such as a missing NAME, is swallowed and linename is
                // printed as it stood.
                int icrs = (nbrCharactersPerLine - 13);
                // Ürün adı sabit genişliğe kesilir veya boşlukla doldurulur, ardından KDV oranı eklenir
                try {
                    if (linename.length() >= icrs) {
                        linename = ReportUtils.safeSubstring(linename, 0, icrs);
                    } else {
                        int spaceToAdd = (icrs - linename.length());
                        for (int counter = 0; counter != spaceToAdd; counter++) {
                            linename += " ";
                        }
                    }
                    linename = linename + " %" + String.format("%.0f", ReportUtils.toDoubleOrZero(lineMap.get("VAT")));
                } catch (Exception ex) {
                }
                // The total column is left empty for STFICHE, so waybills print names and
                // quantities without amounts.
                xlines.append(StringHelper.builder("[L]", linename, "[R]")
                        .append(tableName.contains("STFICHE") ? "" : String.format("%.2f", ReportUtils.toDoubleOrZero(lineMap.get("TOTAL")))).append("\n").toString());
                double uomamount = ReportUtils.toDoubleOrZero(lineMap.get("AMOUNT"));
                Integer uomref = ReportUtils.toIntegerOrZero(lineMap.get("UOMREF"));
                // Unit code is the CODE of the UNITSETL row whose LOGICALREF equals the line's
                // UOMREF.
                String UNITSETL = database.queryString("UNITSETL", "CODE", "LOGICALREF=?", new String[]{String.valueOf(uomref)});
                String clineamount;
                // Whole quantities lose their fraction: 3.0 prints 3 while 2.5 stays 2.5, giving a
                // line such as "[L]  3 <code>x" followed by the price, which is again blank for
                // STFICHE.
                if (uomamount != Math.floor(uomamount)) { clineamount = String.valueOf(uomamount); }
                else { clineamount = String.valueOf(((long) uomamount)); }
                StringBuilder amountLine = new StringBuilder("[L]  ");
                StringHelper.appendAll(amountLine, clineamount, " ", UNITSETL, "x ");
                xlines.append(amountLine.append(tableName.contains("STFICHE") ? "" : String.format("%.2f", ReportUtils.toDoubleOrZero(lineMap.get("PRICE")))).append("\n").toString());
                // Satıra bağlı indirim satırları
                for (HashMap<String, Object> clineMap : database.queryRows("SELECT * FROM "
                        + tablenames.get("LineTableName") + " WHERE PARENTLNREF="
                        + ReportUtils.toIntegerOrZero(lineMap.get("LOGICALREF")) + " ORDER BY "
                        + tablenames.get("OrderName"))) {
                    // Child rows are found through PARENTLNREF. DISCPER is concatenated as a
                    // double, so 10 prints as %10.0, while TOTAL is formatted with two decimals.
                    xlines.append("[L]  - İNDİRİM %" + ReportUtils.toDoubleOrZero(clineMap.get("DISCPER")) + "[R]"
                            + String.format("%.2f", ReportUtils.toDoubleOrZero(clineMap.get("TOTAL"))) + "\n");
                }
            }
            // Document-level discounts are LINETYPE 2 rows with GLOBTRANS 1, written after all
            // goods lines.
            for (HashMap<String, Object> lineMap : database.queryRows("SELECT * FROM " + tablenames.get("LineTableName") + " WHERE LINETYPE =2 AND GLOBTRANS=1 AND " + tablenames.get("WhereName") + "=" + this.documentId + " ORDER BY " + tablenames.get("OrderName"))) {
                xlines.append("[L]  - GENEL İNDİRİM %" + ReportUtils.toDoubleOrZero(lineMap.get("DISCPER")) + "[R]"
                        + String.format("%.2f", ReportUtils.toDoubleOrZero(lineMap.get("TOTAL"))) + "\n");
            }
            String qrcode = "";
            // The QR JSON is built only for INVOICE with a nonzero EINVOICE; otherwise qrcode
            // stays empty and the QR tag is left out. The same condition later adds the Irsaliye
            // yerine gecer line.
            if (tableName.contains("INVOICE") && ReportUtils.toShortOrZero(mapMaster.get("EINVOICE")) != 0)
                {
                // EINVOICE: 0 kağıt, 1 e-fatura, diğer e-arşiv
                qrcode = toEInvoiceJson(); // E-Fatura ve E-Arsiv icin karekod JSON
                }
            // ISPERSCOMP 0 selects TAXNR and any other value TCKNO; the result replaces {VERGINO}
            // directly, which is why this fill chain has no TAXNR step.
            String tax_customer_no = clientmap.get(ReportUtils.toShortOrZero(clientmap.get("ISPERSCOMP")) == 0 ? "TAXNR" : "TCKNO").toString();
            StringBuilder udesc = new StringBuilder();
            // The Açıklama heading appears only when GENEXP1 or GENEXP2 is non-empty, followed by
            // one line for each non-empty one.
            if (!mapMaster.get("GENEXP1").toString().isEmpty() || !mapMaster.get("GENEXP2").toString().isEmpty())
                {
                udesc.append("[C]<font size='tall'>Açıklama :</font>\n");
                if (!mapMaster.get("GENEXP1").toString().isEmpty())
                    { udesc.append("[L]" + mapMaster.get("GENEXP1").toString() + "\n"); }
                if (!mapMaster.get("GENEXP2").toString().isEmpty())
                    { udesc.append("[L]" + mapMaster.get("GENEXP2").toString() + "\n"); }
                }
            StringBuilder addcust = null;
            // Only waybills get a shipping block, and only when SHIPINFO returns a row for the
            // master's CLIENTREF; otherwise addcust stays null and nothing is inserted.
            if (tableName.contains("STFICHE"))
                { HashMap<String, Object> clientshipmap = database.queryRowMap("SELECT * FROM SHIPINFO WHERE CLIENTREF="
                            + ReportUtils.toIntegerOrZero(mapMaster.get("CLIENTREF")));
                    if (clientshipmap.isEmpty() == false)
                        { addcust = StringHelper.builder("[C]<font size='tall'>Sevk Adresi :</font>\n");
                            addcust.append("[L]" + clientshipmap.get("NAME").toString() + "\n");
                            addcust.append("[L]" + clientshipmap.get("ADDR1").toString() + "\n");
                            addcust.append("[L]" + clientshipmap.get("ADDR2").toString() + "\n");
                            addcust.append("[L]" + clientshipmap.get("CITY").toString() + "\n"); }
                    }
            // The number label reads Fis No or Belge No by EINVOICE; {EBELGENO} is FICHENO when
            // set, else DOCODE, and also feeds the barcode tag. STFICHE omits the totals block.
            // With GROSSTOTAL 200, TOTALDISCOUNTS 30 and ADDDISCOUNTS 10 the block shows 200.00
            // gross, 20.00 line discount (total minus additional), 30.00 discount total and 170.00
            // before VAT (gross minus discounts).
            returnstr =
                    StringHelper.fill(clientmap, "TAXOFFICE",
                        StringHelper.fill(clientmap, "CITY",
                        StringHelper.fill(clientmap, "TOWN",
                        StringHelper.fill(clientmap, "ADDR2",
                        StringHelper.fill(clientmap, "ADDR1",
                        StringHelper.fill(clientmap, "DEFINITION_",
                            new StringBuilder()
                            .append((qrcode.length() != 0 ? "[R]<qrcode size='" + QRcodeSize + "'>{QRCODE}</qrcode>\n" : ""))
                            .append("[L]\n")
                            .append((selectedImageBitmap != null ? "[C]<img>{LOGO}</img>\n" : ""))
                            .append("[L]\n")
                            .append((firmaheader != null ? toAsciiTurkish(firmaheader.toString()) : ""))
                            .append("[L]\n")
                            .append("[R]Fatura Tipi :[R]{FATURATIPI}\n")
                            .append(((ReportUtils.toShortOrZero(mapMaster.get("EINVOICE")) != 0) ? "[R]Fis No :[R]{EBELGENO}\n" : "[R]Belge No :[R]{EBELGENO}\n"))
                            .append("[R]Tarih :[R]{TARIH}\n")
                            .append("[R]Saat :[R]{SAAT}\n")
                            .append("[L]\n[L]<font size='tall'>Sayin :</font>\n[C]<u><font size='normal'>{CARIUNVAN}</font></u>\n").append("[L]\n")
                            .append("[C]{ADRES1}\n")
                            .append("[C]{ADRES2}\n")
                            .append("[C]{SEHIR}\n")
                            .append("[C]{VERGIDAIRESI} {VERGINO}\n")
                            .append("[C]\n")
                            .append((addcust != null ? toAsciiTurkish(addcust.toString()) : ""))
                            .append("[C]\n")
                            .append("[C]============================================\n")
                            .append("{STLINES}")
                            .append("[C]--------------------------------------------\n")
                            .append(!tableName.contains("STFICHE")
                                    ? "[R]Burut Toplam :[R]{BURUTTOPLAM}\n[R]Satir Indirim Tutari :[R]{SATIRINDIRIMTUTARI}\n[R]Indirim Toplami :[R]{INDIRIMTOPLAMI}\n" +
                                    "[R]Kdv'siz Toplam :[R]{KDVSIZTOPLAM}\n[R]Toplam Kdv :[R]{TOPLAMKDV}\n[R]<u type='double'>Net Toplam :</u>[R]<u type='double'>{NETTOPLAM}</u>\n" +
                                    "[L]\n[L]Yalniz :{YAZIILEYAZ}\n[L]\n[C]============================================\n"
                                    : "")
                            .append("[L]\n[C]<barcode type='128' width='40' text='above'>{EBELGENO}</barcode>\n[L]\n")
                            .append((custmap != null ? StringHelper.concat("[C]{TARIH} Tarihi itibariyle <u type='double'>", custmap, "</u>\n[C]bakiyeniz bulunmaktadır.[L]\n") : ""))
                            .append((tableName.contains("INVOICE") && (ReportUtils.toShortOrZero(mapMaster.get("EINVOICE")) != 0) ? "[C]Irsaliye yerine gecer.\n" : ""))
                            .append("[C]\n")
                            .append(toAsciiTurkish(udesc.toString()))
                            .append("[C]\n")
                            .append((selectedImageLogoBitmap != null ? "[C]<img>{LOGOEND}</img>\n" : ""))
                            .append("[L]\n[L]\n[L]\n")
                            .toString()
                        .replace("{QRCODE}", qrcode)
                        .replace("{LOGO}", (selectedImageBitmap != null ? QrCodeGenerator.toImageTag(printer, selectedImageBitmap) : ""))
                        .replace("{LOGOEND}", (selectedImageLogoBitmap != null ? QrCodeGenerator.toImageTag(printer, selectedImageLogoBitmap) : "")), "{CARIUNVAN}"), "{ADRES1}"), "{ADRES2}"), "{ILCE}"), "{SEHIR}"), "{VERGIDAIRESI}")
                        .replace("{VERGINO}", toAsciiTurkish(tax_customer_no))
                    .replace("{EBELGENO}", mapMaster.get(!mapMaster.get("FICHENO").toString().isEmpty() ? "FICHENO" : "DOCODE").toString())
                    .replace("{FATURATIPI}", (ReportUtils.toShortOrZero(mapMaster.get("EINVOICE")) == 0 ? "KAGIT" : (ReportUtils.toShortOrZero(mapMaster.get("EINVOICE")) == 1 ? "E-FATURA" : "E-ARSIV")))
                    .replace("{TARIH}", BarposDatabase.formatDate(mapMaster.get("DATE_").toString(), 1, 2))
                    .replace("{SAAT}", ReportUtils.formatVersionCode(ReportUtils.toIntegerOrZero(mapMaster.get("TIME_"))))
                    .replace("{BURUTTOPLAM}", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("GROSSTOTAL"))))
                    .replace("{SATIRINDIRIMTUTARI}", String.format("%.2f", (ReportUtils.toDoubleOrZero(mapMaster.get("TOTALDISCOUNTS")) - ReportUtils.toDoubleOrZero(mapMaster.get("ADDDISCOUNTS")))))
                    .replace("{INDIRIMTOPLAMI}", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("TOTALDISCOUNTS"))))
                    .replace("{KDVSIZTOPLAM}", String.format("%.2f", (ReportUtils.toDoubleOrZero(mapMaster.get("GROSSTOTAL")) - ReportUtils.toDoubleOrZero(mapMaster.get("TOTALDISCOUNTS")))))
                    .replace("{TOPLAMKDV}", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("TOTALVAT"))))
                    .replace("{NETTOPLAM}", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("NETTOTAL"))))
                    .replace("{YAZIILEYAZ}", toAsciiTurkish(amountInWords(ReportUtils.toDoubleOrZero(mapMaster.get("NETTOTAL")))))
                    .replace("{STLINES}", toAsciiTurkish(xlines.toString()));
        } else if ("BARCODEPRINT".contains(this.tableName))
            {
            // Used only as the fallback price when the price extra is absent.
            Double uom_line_total = 0.0;
            // The price-change date on the label is always today's date, formatted as dd/MM/yyyy.
            String priceDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

                try {
                // Missing extras fall back to an empty name and barcode, ADET, price 0, currency
                // 160 and TÜRKİYE; a null extras Bundle throws inside this try and ends with empty
                // label text.
                String productName = extras.getString("productName", "");
                String barcode = extras.getString("barcode", "");
                String unit = extras.getString("unit", "ADET");
                Double price = extras.getDouble("price", uom_line_total);
                int salesCurrency = extras.getInt("currency", 160);
                String placeofproduction = extras.getString("placeofproduction", "TÜRKİYE");
                // The local-production logo is drawn only when the place of production equals
                // TÜRKİYE exactly, including the dotted capital İ.
                boolean isLocal = placeofproduction.equals("TÜRKİYE");
                // Döviz türü koduna göre para birimi sembolü
                String currencySymbol = "?";
                if (salesCurrency == 162) currencySymbol = "₼";
                else if (salesCurrency == 160) currencySymbol = "₺";
                else if (salesCurrency == 1) currencySymbol = "$";
                else if (salesCurrency == 20) currencySymbol = "€";
                // Rounding happens before the split: 9.995 rounds HALF_UP to 10.00, giving main
                // part 10 and cents 00. The unit price line below formats the original double on
                // its own.
                BigDecimal totalBD = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP);
                int mainPart = totalBD.intValue(); // 484
                int decimalPart = totalBD.remainder(BigDecimal.ONE).movePointRight(2).intValue(); // 85
                String subPrice = String.format(Locale.US, "%02d", decimalPart); // "85"
                String mainPrice = String.valueOf(mainPart); // "484"

                // The label is an 800 by 320 white canvas; everything below uses these pixel
                // coordinates, and the finished bitmap is sent as one image.
                Bitmap finalBitmap = Bitmap.createBitmap(800, 320, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finalBitmap);
                canvas.drawColor(Color.WHITE);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setSubpixelText(true);
                // Anti-aliasing, filtering and dithering are turned off after the constructor
                // flag, so drawn pixels stay black or white rather than getting grey edges.
                paint.setAntiAlias(false);
                paint.setFilterBitmap(false);
                paint.setDither(false);
                float currentY;
                float startX = 25;
                // --- ÜRÜN İSMİ ---
                paint.setTextSize(36);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                // The product name is drawn bold at size 36 on baseline 42 from x 25 and is not
                // wrapped; a long name runs on toward the logo and the canvas edge.
                canvas.drawText(productName, startX, 42, paint);
                // --- YERLİ ÜRETİM LOGOSU (Sadece Türkiye) ---
                if (isLocal) {
                    Bitmap logoOrig = BitmapFactory.decodeResource(getResources(), R.drawable.yerliuretim);
                    if (logoOrig != null) {
                        // Converted with toGrayscale first, so the colored resource is thresholded
                        // before scaling.
                        Bitmap logoB = toGrayscale(logoOrig);
                        int targetW = 120;
                        int targetH = 55;
                        // Fits the logo into 120 by 55 at x 640, y 10 while keeping its aspect: a
                        // 240 by 110 image scales by 0.5 to 120 by 55, a 300 by 100 image by 0.4
                        // to 120 by 40.
                        float ratio = Math.min((float) targetW / logoB.getWidth(), (float) targetH / logoB.getHeight());
                        int newW = Math.round(logoB.getWidth() * ratio);
                        int newH = Math.round(logoB.getHeight() * ratio);

                        Rect srcRect = new Rect(0, 0, logoB.getWidth(), logoB.getHeight());
                        Rect destRect = new Rect(640, 10, 640 + newW, 10 + newH);
                        canvas.drawBitmap(logoB, srcRect, destRect, paint);
                    }
                }
                // --- ÜRETİM ---
                paint.setTextSize(21);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                String metin1 = "Üretim : " + placeofproduction;
                // Text baselines step down 28 pixels from 85: production at 85, price date at 113,
                // VAT note at 141, unit price at 169.
                canvas.drawText(metin1, startX, currentY = 85, paint);
                // --- FİYAT DEĞİŞİKLİK TARİHİ ---
                paint.setTextSize(20);
                String fiyatTarihiText = "Fiyat De\u011F : " + priceDate;
                canvas.drawText(fiyatTarihiText, startX, currentY += 28, paint);
                // --- KDV TİPİ ---
                paint.setTextSize(20);
                canvas.drawText("KDV DAH\u0130LD\u0130R", startX, currentY += 28, paint);
                // --- BİRİM FİYATI ---
                paint.setTextSize(21);
                // Uses Locale.US, so the unit price always has a dot, e.g. 12.50 TL/ADET for
                // currency 160 and unit ADET.
                String metin2 = "Birim Fiyat\u0131 : " + String.format(Locale.US, "%.2f", price) + " " + (salesCurrency == 1 || salesCurrency == 20 || salesCurrency == 162 ? currencySymbol : "TL") + "/" + unit;
                canvas.drawText(metin2, startX, currentY += 28, paint);
                // --- BARKOD BİTMAPİ ---
                Bitmap bc = createBarcodeBitmap(barcode);
                // The barcode image's top edge lands at 169 + 41 = 210 and, being 65 high, ends at
                // 275; its text baseline then becomes 210 + 85 = 295.
                currentY += 41;
                // A null barcode bitmap (empty or unencodable data) leaves this area blank, while
                // the barcode text is still drawn.
                if (bc != null) {
                    canvas.drawBitmap(bc, startX, currentY, paint);
                }
                // --- BARKOD YAZISI ---
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(barcode, startX, currentY += 85, paint);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                // --- FİYAT BASAMAK DENGESİ İÇİN DİNAMİK BOYUTLAR ---
                int intLen = mainPrice.length();
                float priceFontSize, subFontSize, unitFontSize;
                if (intLen >= 5) {
                    priceFontSize = 95;
                    subFontSize = 45;
                    unitFontSize = 35;
                } else if (intLen == 4) {
                    priceFontSize = 115;
                    subFontSize = 52;
                    unitFontSize = 40;
                } else if (intLen == 3) {
                    priceFontSize = 135;
                    subFontSize = 60;
                    unitFontSize = 45;
                } else {
                    priceFontSize = 160;
                    subFontSize = 70;
                    unitFontSize = 50;
                }
                // --- HİZALAMA (Sağ alt köşeye göre) ---
                float rightMargin = 620;
                float bottomY = 240;

                // Ana Fiyat
                paint.setTextSize(priceFontSize);
                float wMain = paint.measureText(mainPrice);
                canvas.drawText(mainPrice, rightMargin - wMain, bottomY, paint);

                // Virgül ve Kuruş
                paint.setTextSize(subFontSize);
                // (rightMargin - wMain) + wMain equals rightMargin, so the cents always start at x
                // 625 whatever the measured width, and the symbol at 630.
                float subX = (rightMargin - wMain) + wMain + 5;
                // The cents are always prefixed with a comma, whatever the device locale.
                canvas.drawText("," + subPrice, subX, bottomY - (priceFontSize * 0.45f), paint);

                // Sembol (₺ / $)
                paint.setTextSize(unitFontSize);
                canvas.drawText(currencySymbol, subX + 5, bottomY - (priceFontSize * 0.45f) + (subFontSize * 1.1f), paint);
                // The whole label becomes a single image tag; BARCODEPRINT adds no other text.
                returnstr = "[C]<img>" + QrCodeGenerator.toImageTag(printer, finalBitmap) + "</img>\n";
                } catch (Exception e)
                    {
                    // Any failure while drawing the label is printed and leaves empty text for the
                    // printer.
                    e.printStackTrace();
                    returnstr = "";
                    }
            }
        // Text is only attached here and nothing is sent; the caller runs the returned printer, as
        // the USB receiver does through PrintTask.
        printer.addTextToPrint(returnstr);
        return printer;
    }

    // E-Fatura / E-Arşiv karekodu için belge bilgilerini JSON olarak hazırlar
    public final String toEInvoiceJson() {
        // Uses the firm's TAXNR as stored, unlike the printed header, which may show
        // EMPLOYERIDTCNO. It also re-reads the master and client rows instead of reusing
        // printReceipt's maps.
        String firmTaxNr = database.queryString("L_CAPIFIRM", "TAXNR", "NR=?", new String[]{String.valueOf(database.getFirmNumber())});
        HashMap<String, Object> mapMaster = database.queryRowMap("SELECT * FROM " + quoteIdentifier(this.tableName) + " WHERE LOGICALREF=" + documentId);
        HashMap<String, Object> clientmap = database.queryRowMap(String.format("SELECT * FROM CLCARD WHERE LOGICALREF=%d", mapMaster.get("CLIENTREF")));
        JSONObject json = new JSONObject();
        try {
            json.put("vkntckn", firmTaxNr);
            // The receiver id follows the same ISPERSCOMP rule as the receipt (0 gives TAXNR,
            // anything else TCKNO); EINVOICE 1 gives TEMELFATURA and any other value EARSIVFATURA.
            json.put("avkntckn", ReportUtils.toShortOrZero(clientmap.get("ISPERSCOMP")) == 0 ? clientmap.get("TAXNR") : clientmap.get("TCKNO"));
            json.put("senaryo", ReportUtils.toShortOrZero(mapMaster.get("EINVOICE")) == 1 ? "TEMELFATURA" : "EARSIVFATURA");
            json.put("tip", "SATIS");
            json.put("tarih", mapMaster.get("DATE_"));
            json.put("no", mapMaster.get("FICHENO"));
            json.put("ettn", mapMaster.get("GUID"));
            json.put("parabirimi", "TRY");
            // Amounts are formatted in the default locale and commas are then turned into dots, so
            // 170,00 is stored as 170.00; this field and kdvmatrah(8) both carry GROSSTOTAL minus
            // TOTALDISCOUNTS.
            json.put("malhizmettoplam", String.format("%.2f", (ReportUtils.toDoubleOrZero(mapMaster.get("GROSSTOTAL")) - ReportUtils.toDoubleOrZero(mapMaster.get("TOTALDISCOUNTS")))).replace(',', '.'));
            json.put("kdvmatrah(8)", String.format("%.2f", (ReportUtils.toDoubleOrZero(mapMaster.get("GROSSTOTAL")) - ReportUtils.toDoubleOrZero(mapMaster.get("TOTALDISCOUNTS")))).replace(',', '.'));
            json.put("hesaplanankdv(8)", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("TOTALVAT"))).replace(',', '.'));
            json.put("vergidahil", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("NETTOTAL"))).replace(',', '.'));
            json.put("odenecek", String.format("%.2f", ReportUtils.toDoubleOrZero(mapMaster.get("NETTOTAL"))).replace(',', '.'));
        } catch (Exception ex) { }
        // An exception from a put is swallowed, and the fields added up to that point are still
        // returned.
        return json.toString();
    }

    /**
     * Sizes are given in dp and converted with the screen density: at 2.75 the corner radius is
     * round(11.0) = 11 px and the dark grey border round(2.75) = 3 px.
     */
    public final void styleButton(Button button, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color); // arka plan rengi
        shape.setCornerRadius(Math.round(4 * getResources().getDisplayMetrics().density)); // köşe yuvarlatma
        shape.setStroke(Math.round(1 * getResources().getDisplayMetrics().density), Color.DKGRAY); // border
        button.setBackground(shape);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_escposprint);
        AppUtils.styleActionBar(getActionBar(), "Belge Yazdır");

        try {
            // A missing setting makes toString throw; the empty catch keeps defaultPrinterName
            // null, which skips the Bluetooth lookup further down.
            defaultPrinterName = AppSettings.InstanceHolder.INSTANCE.getValue("defaultPrinterName").toString();
        } catch (Exception ex) { }
        database = BarposDatabase.getInstance(this);
        Intent intent = getIntent();
        // The table extra has to be present, because tableName is used with contains() throughout
        // onCreate and in printReceipt.
        documentId = intent.getIntExtra("Documentid", 0);
        tableName = intent.getStringExtra("table");
        // Keeps the full Bundle so the BARCODEPRINT branch can read the label values when
        // printing.
        extras = intent.getExtras();
        // Event Mapping
        ((Button) this.findViewById(R.id.button_bluetooth_browse)).setOnClickListener(new ButtonClickListener(this, ZERO));
        ((Button) this.findViewById(R.id.button_bluetooth)).setOnClickListener(new PrintButtonClickListener(this, ZERO));
        ((Button) this.findViewById(R.id.button_usb)).setOnClickListener(new ButtonClickListener(this, 1));
        ((Button) this.findViewById(R.id.button_tcp)).setOnClickListener(new PrintButtonClickListener(this, 1));
        ((Button) this.findViewById(R.id.button_exit)).setOnClickListener(new ButtonClickListener(this, 2));
        // Renk ayarları
        styleButton((Button) findViewById(R.id.button_bluetooth_browse), Color.parseColor("#2196F3")); // Mavi
        styleButton((Button) findViewById(R.id.button_bluetooth), Color.parseColor("#4CAF50")); // Yeşil
        styleButton((Button) findViewById(R.id.button_tcp), Color.parseColor("#FF9800")); // Turuncu
        styleButton((Button) findViewById(R.id.eButton), Color.parseColor("#673AB7")); // Derin Mor
        styleButton((Button) findViewById(R.id.btnCarBalance), Color.parseColor("#009688")); // Turkuaz
        styleButton((Button) findViewById(R.id.button_exit), Color.parseColor("#F44336")); // Kırmızı

        // ================= E-FATURA BUTON =====================
        Button eButton = this.findViewById(R.id.eButton);
        eButton.setOnClickListener(new EInvoiceClickListener(this, eButton));
        // The e-document button starts hidden and is shown only when the row has a non-empty GUID
        // with TRCODE 7 or 8 and EINVOICE 1 or 2.
        eButton.setVisibility(View.GONE);
        if ((tableName.contains("INVOICE") || tableName.contains("STFICHE"))) {
            String etn = database.queryString(quoteIdentifier(tableName), "GUID", "TRCODE IN (7,8) AND EINVOICE IN (1,2) AND LOGICALREF=?",
                    new String[]{String.valueOf(documentId)});
            if (etn != null && etn.length() != 0) {
                eButton.setVisibility(View.VISIBLE);
            }
        }
        // ================= CARI HAREKET BALANCE BUTON =====================
        Button balanceButton = this.findViewById(R.id.btnCarBalance);
        balanceButton.setOnClickListener(new BalanceClickListener(this, balanceButton));
        // Kept only for the six tables whose templates can include a balance sentence;
        // BARCODEPRINT and any other table hide it.
        if (!tableName.contains("INVOICE") && !tableName.contains("STFICHE") &&
                !tableName.contains("ORFICHE") && !tableName.contains("CSROLL") &&
                !tableName.contains("KSLINES") && !tableName.contains("CLFICHE"))
            {
            balanceButton.setVisibility(View.GONE);
        }

        // Load default printer name and setting
        if (defaultPrinterName != null) {
            ((Button) this.findViewById(R.id.button_bluetooth_browse)).setText(defaultPrinterName);
            String targetPrinterName = defaultPrinterName;
            // Keeps the first discovered Bluetooth printer whose device name equals the saved name
            // exactly, or null when none does. The browse button still shows the saved name either
            // way.
            BluetoothPrinterConnection[] printers = new BluetoothPrinterFinder().find();
            BluetoothPrinterConnection match = null;
            for (BluetoothPrinterConnection printer : printers) {
                if (targetPrinterName.equals(printer.device.getName())) {
                    match = printer;
                    break;
                }
            }
            selectedUsbPrinter = match;

        }

        // Each setting is restored in its own try: a missing or unparsable value leaves that
        // field's default and layout text as they were, without affecting the others.
        try {
            String strtmp = AppSettings.InstanceHolder.INSTANCE.getValue("printerWidthMM");
            if (!strtmp.isEmpty()) {
                this.printerWidthMm = Float.parseFloat(strtmp);
                TextView tv_mytextview = (EditText) this.findViewById(R.id.edittext_printerWidthMM);
                double widthValue = this.printerWidthMm;
                // Whole widths are shown without a fraction: a stored 80.0 appears as 80, while
                // 57.5 stays 57.5.
                tv_mytextview.setText(String.valueOf(widthValue == Math.floor(widthValue) ? String.valueOf((long) widthValue) : String.valueOf(widthValue)));
            }
        } catch (Exception ex) {
        }
        try {
            String strtmp = AppSettings.InstanceHolder.INSTANCE.getValue("printerNbrCharactersPerLine");
            if (!strtmp.isEmpty()) {
                this.nbrCharactersPerLine = Integer.parseInt(strtmp);
                TextView tv_mytextview = (EditText) this.findViewById(R.id.edittext_printerNbrCharactersPerLine);
                tv_mytextview.setText(String.valueOf(nbrCharactersPerLine));
            }
        } catch (Exception ex) {
        }
        try {
            String strtmp = AppSettings.InstanceHolder.INSTANCE.getValue("printerDpi");
            if (!strtmp.isEmpty()) {
                this.DPI = Integer.parseInt(strtmp);
                TextView tv_mytextview = (EditText) this.findViewById(R.id.printerDpi);
                tv_mytextview.setText(String.valueOf(DPI));
            }
        } catch (Exception ex) {
        }
        try {
            String strtmp = AppSettings.InstanceHolder.INSTANCE.getValue("qrsize");
            if (!strtmp.isEmpty()) {
                this.QRcodeSize = Integer.parseInt(strtmp);
                TextView tv_mytextview = (EditText) this.findViewById(R.id.qrsize);
                tv_mytextview.setText(String.valueOf(QRcodeSize));
            }
        } catch (Exception ex) {
        }
        try {
            // The TSC box is checked only when the stored value parses to 1.
            String strtmp = AppSettings.InstanceHolder.INSTANCE.getValue("printertscmodu");
            if (!strtmp.isEmpty()) {
                ((CheckBox) this.findViewById(R.id.checkBox_tsc)).setChecked(Integer.parseInt(strtmp) == 1);
            }
        } catch (Exception ex) {
        }
        try {
            String strtmp = AppSettings.InstanceHolder.INSTANCE.getValue("printertcpip");
            if (!strtmp.isEmpty()) {
                ((EditText) this.findViewById(R.id.edittext_tcp_ip)).setText(strtmp);
            }
        } catch (Exception ex) {
        }

        // Input listeners and valueholding
        ((EditText) this.findViewById(R.id.edittext_printerWidthMM)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparsable text is ignored and the previous width kept; a valid value
                // is saved as a float string such as 80.0.
                if (s.length() != 0) {
                    float tmp = 80.0f;
                    try {
                        tmp = Float.parseFloat(s.toString());
                        EscPosPrint.this.printerWidthMm = tmp;
                        AppSettings.InstanceHolder.INSTANCE.saveValue("printerWidthMM", String.valueOf(EscPosPrint.this.printerWidthMm));
                    } catch (Exception ignored) { }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // Like the width watcher, this one is attached only after the restored value is written
        // into the field, so restoring does not trigger another save.
        final EditText charsEdit = (EditText) this.findViewById(R.id.edittext_printerNbrCharactersPerLine);
        charsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Reads the captured charsEdit rather than s; empty or non-integer text leaves
                // nbrCharactersPerLine unchanged.
                if (s.length() != 0) {
                    int tmp = 48;
                    try {
                        tmp = Integer.parseInt(charsEdit.getText().toString());
                        EscPosPrint.this.nbrCharactersPerLine = tmp;
                        AppSettings.InstanceHolder.INSTANCE.saveValue("printerNbrCharactersPerLine", String.valueOf(nbrCharactersPerLine));
                    } catch (Exception ignored) { }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        ((CheckBox) this.findViewById(R.id.checkBox_tsc)).setOnCheckedChangeListener(new PrinterCheckListener());
        ((EditText) this.findViewById(R.id.edittext_tcp_ip)).addTextChangedListener(new TcpIpTextWatcher());
        ((EditText) this.findViewById(R.id.printerDpi)).addTextChangedListener(new DpiTextWatcher());
        // ================= TAB BUTONLARI =====================
        Button btnActions = this.findViewById(R.id.btnTabActions);
        Button btnSettings = this.findViewById(R.id.btnTabSettings);

        LinearLayout layoutActions = this.findViewById(R.id.layout_tab_actions);
        LinearLayout layoutSettings = this.findViewById(R.id.layout_tab_settings);

        // Tab değiştirme
        btnActions.setOnClickListener(new RowClickListener(this, layoutActions,
                layoutSettings, btnActions, btnSettings, ZERO + 2));
        btnSettings.setOnClickListener(new OrderTabClickListener(this,
                layoutActions, layoutSettings, btnActions, btnSettings));
    }

    /**
     * Turns a bitmap into hard black and white. Saturation 0 gives a grey g, then each channel
     * becomes 201·g − 36000, clamped to 0–255: g ≤ 179 turns black, 180 stays 180 and g ≥ 181
     * turns white, while alpha is kept.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Bitmap'i gri yap
        cm.setSaturation(0);
        // Yüksek kontrast (siyah-beyaz eşikleme)
        ColorMatrix contrastCM = new ColorMatrix(new float[]{
                201f, 0, 0, 0, -200 * 180,
                0, 201f, 0, 0, -200 * 180,
                0, 0, 201f, 0, -200 * 180,
                0, 0, 0, 1f, 0
        });

        // postConcat applies the contrast matrix after the saturation matrix, so the threshold
        // works on the grey value rather than on each original color channel.
        cm.postConcat(contrastCM);

        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Wraps a name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Replaces twelve Turkish letters with ASCII ones, one replace per letter, so the İNDİRİM
     * label in item lines prints as INDIRIM; other non-ASCII characters such as â pass through.
     */
    public static String toAsciiTurkish(String s) {
        s = s.replace("ğ", "g").replace("Ğ", "G")
                .replace("ü", "u").replace("Ü", "U")
                .replace("ş", "s").replace("Ş", "S")
                .replace("ö", "o").replace("Ö", "O")
                .replace("ç", "c").replace("Ç", "C")
                .replace("ı", "i").replace("İ", "I");
        return s;
    }

    /**
     * Requests at most one missing permission per call: BLUETOOTH and then BLUETOOTH_ADMIN below
     * Android 12, BLUETOOTH_CONNECT and then BLUETOOTH_SCAN from it on, with request codes 1–4.
     * The callback runs only when none is missing; a denial ends the chain without calling it.
     */
    public final void requestBluetoothPermissions(PermissionCallback callback) {
        this.permissionCallback = callback;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_ADMIN") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.BLUETOOTH_ADMIN"}, 2);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 3);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.BLUETOOTH_SCAN"}, 4);
        } else {
            permissionCallback.onPermissionGranted();
        }
    }

    /**
     * Returns the CLCARD row whose LOGICALREF is the given value, written into the SQL as a
     * decimal integer.
     */
    public final HashMap<String, Object> loadClientCard(int CLIENTREF) {
        return database.queryRowMap(String.format("SELECT * FROM CLCARD WHERE LOGICALREF=%d", CLIENTREF));
    }

    /**
     * Passes 1, the record number as text and the field name to getTerminalImage; printReceipt
     * calls it with record -1 for LOGO and LOGOSAYFASONU.
     */
    public final Bitmap loadImage(Integer recordname, String fieldname) {
        Bitmap selectedImageBitmap;
        String[] argpoint = {String.valueOf(1), String.valueOf(recordname), fieldname};
        selectedImageBitmap = database.getTerminalImage(argpoint);
        return selectedImageBitmap;
    }

    /**
     * Unknown table names fall through the switch and every entry stays an empty string;
     * printReceipt reads LineTableName, WhereName and OrderName from the result.
     */
    public final HashMap<String, Object> getDocumentTables() {
        String HeadTableName = "";
        String LineTableName = "";
        String WhereName = "";
        String sqlprefix = "";
        String OrderName = "";
        switch (this.tableName) {
            case "INVOICE":
                HeadTableName = "INVOICE";
                LineTableName = "STLINE";
                WhereName = "INVOICEREF";
                sqlprefix = "FAT";
                OrderName = "INVOICELNNO";
                break;
            case "STFICHE":
                HeadTableName = "STFICHE";
                LineTableName = "STLINE";
                WhereName = "STFICHEREF";
                sqlprefix = "IRS";
                OrderName = "STFICHELNNO";
                break;
            case "ORFICHE":
                HeadTableName = "ORFICHE";
                LineTableName = "ORFLINE";
                WhereName = "ORDFICHEREF";
                sqlprefix = "SIP";
                OrderName = "LINENO_";
                break;
        }

        HashMap<String, Object> df = new HashMap<>();
        df.put("HeadTableName", HeadTableName);
        df.put("LineTableName", LineTableName);
        df.put("WhereName", WhereName);
        df.put("sqlprefix", sqlprefix);
        df.put("OrderName", OrderName);
        return df;
    }

    /**
     * Rounds to two decimals before passing the amount to formatCurrency with this activity as
     * context; the result fills {YAZIILEYAZ} after toAsciiTurkish.
     */
    public final String amountInWords(Double amount) {
        return app.ui.ReportUtils.formatCurrency(this, ReportUtils.roundTo(amount, 2));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result for codes 1–4 re-runs requestBluetoothPermissions with the stored
        // callback to check the next permission; an empty or denied result does nothing.
        if ((grantResults.length > 0) && (grantResults[ZERO] == PackageManager.PERMISSION_GRANTED)) {
            switch (requestCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                    requestBluetoothPermissions(permissionCallback);
                    break;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Implemented by callers of requestBluetoothPermissions and called once no listed permission
     * is missing.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
    }

    /**
     * Handles the USB permission broadcast: with permission granted and both the UsbManager and
     * the device extra present, it opens a USB connection, prepares the receipt through
     * printReceipt and runs it in a PrintTask that reports to PrintFinishedListener.
     */
    public final class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
                    UsbDevice usbPrinter = intent.getParcelableExtra("device");
                    // A denied request or a missing device or manager ends here silently, without
                    // printing.
                    if (intent.getBooleanExtra("permission", false) && usbManager != null && usbPrinter != null) {
                        UsbPrinterConnection conn = new UsbPrinterConnection(usbManager, usbPrinter);
                        new PrintTask(context, new PrintFinishedListener()).execute(printReceipt(conn));
                    }
                }
            }
        }
    }

}
