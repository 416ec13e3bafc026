/*
 * Static helpers for reports and value formatting. buildPdfReport lays out the visible columns of
 * JSON rows on A4 PDF pages. The two receipt senders read a ledger record from BarposDatabase and
 * build a small HTML page. They write it with writeReportHtml into Barpos/Reports under the
 * download folder, then pass that same path to AppUtils.shareByEmail, so the write must come
 * first. formatCurrency spells amounts through numberToTurkishWords and the padding helpers. The
 * remaining methods are independent conversions sharing no state.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.print.PrintAttributes;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.ColumnSpec;

public final class ReportUtils {

    /**
     * Returns the report file under Barpos/Reports. JSON and write errors are only printed, so the
     * same File comes back whether or not it was written. Every call reuses the name
     * pdfDocument.pdf, replacing the previous report.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static File buildPdfReport(ArrayList columns, JSONArray rows, int orientation) {

        // Every later index j into calc.widths refers to this filtered list of columns whose
        // visible flag is nonzero.
        ArrayList visibleColumns = new ArrayList();
        for (int i = 0; i < columns.size(); i++) {
            if (((ColumnSpec) (columns.get(i))).visible.intValue() != 0) {
                visibleColumns.add(columns.get(i));
            }
        }

        Paint boldPaint = new Paint();
        boldPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        boldPaint.setColor(Color.BLUE);
        boldPaint.setTextSize(10);

        Paint p = new Paint();
        p.setTextSize(8);

        if (orientation == 0) {
            throw null;
        }
        // 1 = portrait, any other value = landscape
        PrintAttributes.MediaSize mediaSize = orientation == 1
                ? PrintAttributes.MediaSize.ISO_A4
                : PrintAttributes.MediaSize.ISO_A4.asLandscape();
        // Mils are truncated to whole inches before scaling to points. Portrait A4, 8270 by 11690
        // mils, gives 8*72 = 576 by 11*72 = 792; landscape gives 792 by 576.
        int height = mediaSize.getHeightMils() / 1000 * 72;
        int width = mediaSize.getWidthMils() / 1000 * 72;

        ColumnWidthCalculator calc = new ColumnWidthCalculator(boldPaint, p, visibleColumns, rows);

        // Each column's padding is its left edge: the running sum of earlier widths scaled to the
        // page, floor(width * w / total). Widths 30 and 70 on a 576-point page put column 0 at 0
        // and column 1 at floor(5.76 * 30) = 172.
        int totalWidth = 0;
        for (int i = 0; i < calc.widths.length; i++)
            totalWidth += calc.widths[i].width;
        int incrementalWidth = 0;
        for (int i = 0; i < calc.columns.size(); i++) {
            calc.widths[i].padding = incrementalWidth;
            double convertedWidth1 = (double) calc.widths[i].width.intValue();
            double convertedWidth2 = (double) totalWidth;
            incrementalWidth += (int) Math.floor(width / convertedWidth2 * (convertedWidth1 / convertedWidth2 * convertedWidth2));
        }

        File reportDirectory = new File(StringHelper.appendBoth(new StringBuilder(), MyApplication.downloadDir, "/Barpos/"), "Reports");
        reportDirectory.mkdirs();
        File file = new File(reportDirectory, "pdfDocument.pdf");

        PdfDocument document = new PdfDocument();
        try {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 0).create());

            Canvas canvas = page.getCanvas();
            // A ReceiptTextDrawer is built on each page's canvas, here and after every break,
            // before any row text is drawn.
            new ReceiptTextDrawer(boldPaint, canvas, calc, visibleColumns);

            // Rows start at 72 plus the header size (82) and step by the 8-point text size plus 5
            // (13). A page breaks once y reaches three steps above the bottom, 753 in portrait, so
            // a portrait page holds 52 rows.
            int y = (int) (72 + boldPaint.getTextSize());
            float pageFooter = height - (p.getTextSize() + 5) * 3;

            boolean dimension2 = false;
            int pageCount = 0;
            for (int i = 0; i < rows.length(); i++) {
                for (int j = 0; j < visibleColumns.size(); j++) {
                    p.setTextAlign(((ColumnSpec) visibleColumns.get(j)).alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    // A row object lacking a column's key throws JSONException, which skips the
                    // remaining drawing and the file write.
                    canvas.drawText(rows.getJSONObject(i).getString(((ColumnSpec) visibleColumns.get(j)).key).trim(), calc.widths[j].padding, y, p);
                }
                dimension2 = false;
                y = (int) (p.getTextSize() + 5 + y);
                // No break follows the last row, so every started page gets at least one row, and
                // the page still open after the loop is the one finished below.
                if (y >= pageFooter && i != rows.length() - 1) {
                    y = (int) (72 + boldPaint.getTextSize());
                    document.finishPage(page);
                    page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, pageCount += 1).create());
                    canvas = page.getCanvas();
                    new ReceiptTextDrawer(boldPaint, canvas, calc, visibleColumns);
                    dimension2 = true;
                }
            }
            if (!dimension2)
                document.finishPage(page);
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (FileNotFoundException | JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            document.close();
        }
        return file;
    }

    /**
     * Spells a digit string as Turkish words joined without spaces. It is zero-padded to 30
     * characters and read as ten three-digit groups, the first paired with scales[0] and the last
     * with the empty units scale. Only the first 30 characters are read, and a non-digit character
     * gives an out-of-range array index.
     */
    public static String numberToTurkishWords(String strNumber) {
        String[] numbers = {"", "Bir", "İki", "Üç", "Dört", "Beş", "Altı", "Yedi", "Sekiz", "Dokuz"};
        String[] tenthDigits = {"", "On", "Yirmi", "Otuz", "Kırk", "Elli", "Altmış", "Yetmiş", "Seksen", "Doksan"};
        String[] scales = {"oktilyon", "septilyon", "seksilyon", "kentilyon", "katrilyon", "trilyon", "milyar", "Milyon","Bin",""};
        String tmp = "", spellStr = "";
        int[] digits = new int[3];
        strNumber = padLeftZeros(strNumber, 30);
        for (int i = 0; i < 10; i++) {
            int tmpIdx = i * 3;
            digits[0] = strNumber.charAt(tmpIdx) - 48;
            digits[1] = strNumber.charAt(tmpIdx + 1) - 48;
            digits[2] = strNumber.charAt(tmpIdx + 2) - 48;
            // A hundreds digit of 1 gives Yüz alone, other digits give their word plus Yüz, and
            // zero digits add nothing.
            tmp = (digits[0] == 0 ? "" : digits[0] == 1 ? "Yüz" : numbers[digits[0]] + "Yüz")+tenthDigits[digits[1]] + numbers[digits[2]];
            if (!tmp.isEmpty()) tmp += scales[i];
            // For "1250" the groups 001 and 250 give BirBin and İkiYüzElli; BirBin is cut to Bin,
            // so the result is BinİkiYüzElli.
            if (i > 1 && tmp.equals("BirBin")) tmp = "Bin";
            if(!tmp.isEmpty()) spellStr += tmp;
        }
        // An all-zero input leaves every group empty.
        if (spellStr.isEmpty()) spellStr = "Sıfır";
        return spellStr;
    }

    /**
     * Zero and negative amounts give an empty string. Otherwise the amount is rounded half-up to
     * two decimals, and the whole part and any nonzero fraction are spelled separately. For
     * example, 12.5 becomes "12.50", giving Onİki Lira Elli Kuruş.
     */
    public static String formatCurrency(Context context, double amount) {

        if(amount <= 0) return "";
        // toPlainString avoids exponent form, and scale 2 guarantees a '.' for lastIndexOf to
        // find.
        String amountString = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        int i = amountString.lastIndexOf('.');
        String cName ="Lira";
        String cents = "Kuruş";
        // A period local type of 162 selects the AZN and Qepik labels, and any other value keeps
        // Lira and Kuruş.
        Integer doviz = Integer.valueOf(BarposDatabase.getInstance(context).getPeriodLocalType());


        if(doviz != 162 ) {
            cName ="Lira";
            cents = "Kuruş";
        }else{
            cName ="AZN";
            cents = "Qepik";
        }

        String result = numberToTurkishWords(amountString.substring(0, i)) + " " + cName;

        // The fraction is rounded to two digits. So 12.0 yields "00", and no cents part is
        // added.
        int k = Integer.parseInt(amountString.substring(i + 1));

        if (k != 0) {
            // The fraction already has two digits, so padRight leaves it unchanged, and 05 is
            // spelled Beş.
            result += " " + numberToTurkishWords(padRight(2, amountString.substring(i + 1)));
            result += " " + cents;
        }
        return result;
    }


    /**
     * Emails a cash receipt for the KSLINES record whose LOGICALREF is clFiche. Its TRANSREF picks
     * the CLFLINE line giving the description and a CLIENTREF. That CLIENTREF picks the CLCARD
     * whose EMAILADDR is the recipient. With no matching record, the lookups run with reference 0.
     */
    public static void sendCashReceipt(Context context, Integer clFiche) {

        BarposDatabase db = BarposDatabase.getInstance(context);

        Double amount = 0.0;
        Integer cardRef = 0;
        String ex = "";
        String custtitle = "";
        String act = "";

        String queryLine = "SELECT * FROM KSLINES WHERE LOGICALREF=" + clFiche;

        Cursor curs = db.runRawQuery(queryLine);

        if (curs.moveToFirst()) {
            cardRef = curs.getInt(curs.getColumnIndex("TRANSREF"));
            ex = db.queryString("CLFLINE","LINEEXP", "LOGICALREF=?", new String[]{String.valueOf(cardRef)});
            custtitle = curs.getString(curs.getColumnIndex("CUSTTITLE"));
            amount = getDouble(curs, "AMOUNT");
        }
        curs.close();

        cardRef = db.queryInt("CLFLINE","CLIENTREF", "LOGICALREF=?", new String[]{String.valueOf(cardRef)});
        act = db.queryString("CLCARD","EMAILADDR", "LOGICALREF=?", new String[]{String.valueOf(cardRef)});

        StringBuilder content = new StringBuilder();
        content.append(" <?xml version=\"1.0\" encoding=\"ISO-8859-9\"?><html><body>");
        content.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Nakit Tahsilat Bilgisi</font><br/><br/>");
        String caption = "";
        // FIRM_NAME is read only from a non-empty map; otherwise the caption stays empty.
        HashMap<String, String> firmcaption = db.getFirmInfo();

        if (firmcaption != null && firmcaption.size() != 0) {
            caption = StringHelper.getString(firmcaption, "FIRM_NAME");
        }
        content.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Firma Bilgisi :"+caption + "</font><br/>");
        content.append("<br/>");
        content.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Cari Bilgisi :"+custtitle + "</font><br/>");
        content.append("<br/>");
        content.append("<table style=\"width:100%\"><tr><td>Satır Açıklaması</td><td>Tutar</td></tr><tr>");
        content.append("<td>"+ex+"</td>");
        // String.format without a locale uses the device's default decimal separator.
        content.append("<td>"+String.format("%.2f", amount)+"</td>");
        content.append("</tr></table>");
        content.append("</body></html");
        // This path is built exactly as writeReportHtml builds its target, so it names the file
        // written on the next line.
        String fullpath = new File(new File(StringHelper.appendBoth(new StringBuilder(), MyApplication.downloadDir, "/Barpos/"), "Reports"), "Nakit Tahsilat.html").getPath();

        writeReportHtml("Nakit Tahsilat.html", content);

        AppUtils.shareByEmail(context, fullpath, "Nakit Tahsilat", "Nakit Tahsilat", act);

    }



    /**
     * Credit card counterpart of sendCashReceipt, keyed on CLFICHE. CLCARDREF gives the customer
     * name and email, GENEXP1 the description and CREDIT the amount. The bank name comes through
     * the BANKACCREF of the CLFLINE line with this SOURCEFREF, MODULENR 5 and TRCODE 70.
     */
    public static void sendCreditCardReceipt(Context context, Integer clFiche) {

        BarposDatabase db = BarposDatabase.getInstance(context);

        Double amount = 0.0;
        Integer cardRef = 0;
        String ex = "";
        String act = "";

        String queryLine = "SELECT * FROM CLFICHE WHERE LOGICALREF=" + clFiche;

        Cursor curs = db.runRawQuery(queryLine);

        if (curs.moveToFirst()) {
            cardRef  = curs.getInt(curs.getColumnIndex("CLCARDREF"));
            ex = curs.getString(curs.getColumnIndex("GENEXP1"));
            amount  = getDouble(curs, "CREDIT");

        }
        curs.close();
        Integer bankRef = db.queryInt("CLFLINE","BANKACCREF", "SOURCEFREF=? AND MODULENR=5 AND TRCODE=70", new String[]{String.valueOf(clFiche)});

        String bankName = db.queryString("BNKCARD", "DEFINITION_","LOGICALREF=?", new String[]{String.valueOf(bankRef)});

        String custDef = db.queryString("CLCARD","DEFINITION_", "LOGICALREF=?", new String[]{String.valueOf(cardRef)});
        act = db.queryString("CLCARD","EMAILADDR", "LOGICALREF=?", new String[]{String.valueOf(cardRef)});


        StringBuilder content = new StringBuilder();
        content.append(" <?xml version=\"1.0\" encoding=\"ISO-8859-9\"?><html><body>");
        content.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Kredi Kart Tahsilat Bilgisi</font><br/><br/>");
        String caption = "";
        HashMap<String, String> firmcaption = db.getFirmInfo();

        if (firmcaption != null && firmcaption.size() != 0) {
            caption = StringHelper.getString(firmcaption, "FIRM_NAME");
        }
        content.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Firma Bilgisi :"+caption + "</font><br/>");
        content.append("<br/>");
        content.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Cari Bilgisi :"+ custDef+ "</font><br/>");
        content.append("<br/>");
        content.append("<table style=\"width:100%\"><tr><td>Satır Açıklaması</td><td>Banka</td><td>Tutar</td></tr><tr>");
        content.append("<td>"+ex+"</td>");
        content.append("<td>"+bankName+"</td>");
        content.append("<td>"+String.format("%.2f", amount)+"</td>");
        content.append("</tr></table>");
        content.append("</body></html");
        String fullpath = new File(new File(StringHelper.appendBoth(new StringBuilder(), MyApplication.downloadDir, "/Barpos/"), "Reports"), "Kredi Kart Tahsilat.html").getPath();

        writeReportHtml("Kredi Kart Tahsilat.html", content);

        AppUtils.shareByEmail(context, fullpath, "Kredi Kart Tahsilat", "Kredi Kart Tahsilat", act);

    }




    /**
     * Writes content as UTF-16 into Barpos/<directory>, creating the folders first. An existing
     * file is overwritten either way. Failures are printed and give false.
     */
    public static boolean writeTextFile(String directory, String filename, String content, boolean deleteFile) {
        File path = new File(StringHelper.appendBoth(new StringBuilder(), MyApplication.downloadDir, "/Barpos/"), directory);
        path.mkdirs();
        File file = new File(path, filename);
        if (deleteFile) file.delete();
        try {
            // The writer is closed in finally even when write throws, and true means both write
            // and close completed.
            BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF16"));
            try {
                buf.write(content.toString());
            } finally {
                buf.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same steps as writeTextFile, with the folder fixed to Reports and no delete option or
     * result. Failures are only printed, and the receipt senders share the path regardless.
     */
    public static void writeReportHtml(String filename, StringBuilder content) {

        File path = new File(StringHelper.appendBoth(new StringBuilder(), MyApplication.downloadDir, "/Barpos/"), "Reports");
        path.mkdirs();
        File file = new File(path, filename);
        try {
            BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF16"));
            try {
                buf.write(content.toString());
            } finally {
                buf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the 13th character with an EAN-13 check digit computed from the first 12, weighting
     * even indexes 1 and odd indexes 3. For 4006381333931 the sums 20 and 69 total 89, giving 1.
     * Other lengths, or a null code, return null.
     */
    public static String appendEan13CheckDigit(String ean13code) {
        try {
            if (ean13code.length() == 13) {
                String tmpBandrole = ean13code.substring(0, 12);
                int oddSum = 0, evenSum = 0;
                for (int i = 0; i < tmpBandrole.length(); i++) {
                    if (i % 2 == 0)
                        evenSum += tmpBandrole.charAt(i) - '0';
                    else
                        oddSum += (tmpBandrole.charAt(i) - '0') * 3;
                }
                int nearest10 = 10 - ((evenSum + oddSum) % 10);
                // A total divisible by 10 gives 10 here, which is written as 0.
                if (nearest10 == 10) nearest10 = 0;
                tmpBandrole += String.valueOf(nearest10).charAt(0);
                return tmpBandrole;
            } else return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Narrows to float first, so only about seven significant digits survive, and
     * Math.round(float) limits the scaled value to the int range. roundTo(2.345, 2) scales to
     * 234.5 and returns 2.35.
     */
    public static double roundTo(double value, int precision) {
        double v = Math.pow(10, precision);
        float f = (float) value;
        float tmp = Math.round((float) (f * v));
        return tmp / v;
    }

    /**
     * Packs a:b:c as a*16777216 + b*65536 + c*256, so "1:2:3" gives 16908056. Extra parts are
     * ignored, and a missing or non-numeric part gives 0.
     */
    public static Integer parseVersionCode(String versionName) {
        try {
            String[] parts = versionName.split(":");
            int a = Integer.parseInt(parts[0]) * 256 * 256 * 256;
            int b = Integer.parseInt(parts[1]) * 256 * 256;
            int c = Integer.parseInt(parts[2]) * 256;
            return a + b + c;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Shows only the top two fields, with the second padded to two digits, so 16908056 gives
     * "1:02". A null code gives an empty string.
     */
    public static String formatVersionCode(Integer versionCode) {
        try {
            String retval = "";
            retval += versionCode / (256 * 256 * 256);
            versionCode %= (256 * 256 * 256);
            retval += ":" + padLeft(2, String.valueOf(versionCode / (256 * 256)));
            return retval;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Turkish symbols give dot grouping and comma decimals, so 1234.5 becomes 1.234,50;
     * DecimalFormat rounds half-even.
     */
    public static String formatMoney(Double value) {
        if (value == null) return "0,00";
        else {
            DecimalFormatSymbols custom = DecimalFormatSymbols.getInstance(new Locale("tr", "TR"));
            DecimalFormat df = new DecimalFormat("#,##0.00", custom);
            return df.format(value);
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Accepts an optional sign, digits and an optional dot fraction, so -12.5 matches while 1., .5
     * and 1,5 do not; a null string throws.
     */
    public static boolean isNumeric(String str) {
        return str.matches("^[-+]?\\d+(\\.\\d+)?$");
    }

    /**
     * The named column of the cursor's current row as a double.
     */
    public static double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndex(column));
    }

    /**
     * The end is clipped to the length, so ("abc", 1, 5) gives "bc"; a start beyond the end still
     * throws.
     */
    public static String safeSubstring(String value, int startIndex, int length) {
        return value.substring(startIndex, Math.min(startIndex + length, value.length()));
    }

    /**
     * Right-justifies to the width and turns every space, even those inside s, into 0, so (2, "5")
     * gives 05; longer strings stay whole.
     */
    public static String padLeft(int space, String s) {
        return String.format("%" + space + "s", s).replace(' ', '0');
    }

    public static String padLeftZeros(String str, int n) {
        return String.format("%" + n + "s", str).replace(' ', '0');
    }

    /**
     * Fills with trailing zeros instead, so (2, "5") gives 50.
     */
    public static String padRight(int space, String s) {
        return String.format("%-" + space + "s", s).replace(' ', '0');
    }

    public static String duplicate(String text) {
        return text + " " + text;
    }

    /**
     * A null val becomes the text null, which fails to parse, so it returns 0 like other
     * non-numeric text.
     */
    public static Double toDoubleOrZero(Object val) {
        try {
            return Double.parseDouble(String.valueOf(val));
        } catch (Exception ex) {
            return 0d;
        }
    }

    /**
     * Decimal text such as 12.5 fails parseInt and gives 0.
     */
    public static Integer toIntegerOrZero(Object val) {
        try {
            return Integer.parseInt(String.valueOf(val));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Text outside -32768 to 32767 also gives 0.
     */
    public static Short toShortOrZero(Object val) {
        try {
            return Short.parseShort(String.valueOf(val));
        } catch (Exception ex) {
            return 0;
        }
    }
}
