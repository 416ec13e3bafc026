/*
 * Builds an HTML report for one order (reportType 1) or one invoice (reportType 5) from the local
 * database and emails it to the address typed in the dialog. On click it reads the header row,
 * joined with the client and the payment plan, then the document lines. It renders them as a table
 * with four totals rows, writes the file through ReportUtils.writeReportHtml and passes the file's
 * path to AppUtils.shareByEmail. An empty address, any other report type, or a missing header or
 * missing lines end the click with nothing sent.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.MyApplication;

import java.io.File;
import java.util.HashMap;

public final class ReportExportClickListener implements DialogInterface.OnClickListener {

    /**
     * The dialog's address field. Its text must be non-empty before any work is done, and it is
     * read again at the end as the recipient.
     */
    public final EditText inputField;
    public final Context context;
    public final BarposDatabase database;
    /**
     * LOGICALREF of the header row. It is concatenated as text into both SQL queries, as the
     * header key and as the line filter.
     */
    public final Integer ficheRef;
    /**
     * 1 selects the order tables and wording, 5 the invoice tables; any other value builds
     * nothing.
     */
    public final int reportType;
    public final String reportTitle;

    /**
     * Only captures what the click needs; no query runs until onClick.
     */
    public ReportExportClickListener(
            EditText typedEmail,
            Context context,
            BarposDatabase database,
            Integer ficheRef,
            int reportType,
            String clientEmail) {

        this.inputField = typedEmail;
        this.context = context;
        this.database = database;
        this.ficheRef = ficheRef;
        this.reportType = reportType;
        // The clientEmail argument is kept as reportTitle.
        this.reportTitle = clientEmail;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // With no address there is nothing to send, so the click returns before any database work.
        if (inputField.length() == 0) {
            return;
        }

        StringBuilder reportBuilder = new StringBuilder();
        // trcode stays 0 unless the header row is read; it later picks the invoice email title.
        short trcode = 0;
        String prefix, reportHeader;

        // 1: order document, 5: invoice detail
        if (reportType == 1 || reportType == 5) {
            // The prefix is both the table name and the stem of every column alias: ORFICHE for
            // orders, INVOICE for invoices. The heading is the matching Turkish document label.
            if (reportType == 1) {
                prefix = "ORFICHE";
                reportHeader = "Sipariş Belgesi";
            } else {
                prefix = "INVOICE";
                reportHeader = "Fatura Detayı";
            }


            // Each header column is aliased as prefix plus a suffix, for example INVOICE_NET, and
            // later lookups rebuild those names the same way. _TOPLAM is NETTOTAL minus TOTALVAT,
            // so 118.00 and 18.00 give 100.00. CAR_VERGINO takes TAXNR when ISPERSCOMP is 0 and
            // TCKNO otherwise. The LEFT OUTER JOINs keep the header row even with no matching
            // client or payment plan, and those columns come back null.
            String sqlQuery =
                    "SELECT "
                            + prefix
                            + ".DOCODE AS "
                            + prefix
                            + "_BELGENO, "
                            + prefix
                            + ".TRCODE AS "
                            + prefix
                            + "_TRCODE, "
                             + prefix
                              + ".DATE_ AS "
                               + prefix
                               + "_TARIH, "
                               + prefix
                               + ".ADDDISCOUNTS AS "
                               + prefix
                               + "_ALTIINDTOPLAM ,"
                               + prefix
                               + ".TOTALDISCOUNTED AS "
                               + prefix
                               + "_INDSIZTOPLAM,"
                               + prefix
                               + ".TOTALDISCOUNTS AS "
                               + prefix
                               + "_TOPLAMINDIRIM,"
                                + prefix
                                        + ".NETTOTAL-TOTALVAT AS "
                                        + prefix
                                       + "_TOPLAM,"
                                 + prefix
                                       + ".TOTALVAT AS "
                                 + prefix
                                          + "_TOPLAMKDV,"
                                          + prefix
                                          + ".NETTOTAL AS "
                                          + prefix
                                          + "_NET,"
                                           + prefix
                                          + ".GENEXP1 AS "
                                           + prefix
                                          + "_ACIKLAMA1,"
                                           + prefix
                                        + ".GENEXP2 AS "
                                                       + prefix
                                          + "_ACIKLAMA2,"
                                            + prefix
                                                     + ".GROSSTOTAL AS "
                                    + prefix
                            + "_BRUTTOPLAM"
                            + ",CLCARD.CODE AS CAR_KOD, CLCARD.DEFINITION_ AS CAR_UNVAN, CLCARD.ADDR1 AS CAR_ADRES1, CLCARD.ADDR2 AS CAR_ADRES2, CLCARD.CITY AS CAR_SEHIR, CLCARD.TAXOFFICE AS CAR_VERGIDAIRE,"
                            + "CASE CLCARD.ISPERSCOMP WHEN 0 THEN CLCARD.TAXNR ELSE CLCARD.TCKNO END AS CAR_VERGINO,"
                            + "CLCARD.SPECODE AS CAR_OZELKOD, PAYPLANS.CODE AS ODEME_KODU, PAYPLANS.DEFINITION_ AS ODEME_ACIKLAMASI FROM "
                            + prefix
                            + "  LEFT OUTER JOIN CLCARD  ON "
                            + prefix
                            + ".CLIENTREF = CLCARD.LOGICALREF LEFT OUTER JOIN PAYPLANS  ON "
                            + prefix
                            + ".PAYDEFREF = PAYPLANS.LOGICALREF WHERE "
                            + prefix
                            + ".LOGICALREF ="
                            + ficheRef;
            // This cursor must be closed on every exit path; each early return below closes it
            // itself.
            Cursor cursor = database.runRawQuery(sqlQuery);
            // No header row matches ficheRef, so nothing is written or sent.
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }
            // All later header reads, including the totals at the end, come from this first row.
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for an unknown name, so every suffix used here must
                // match an alias in the query above.
                trcode = cursor.getShort(cursor.getColumnIndex(prefix + "_TRCODE"));

                // The prolog names the ISO-8859-9 (Turkish Latin) charset, and the leading space
                // is part of the text written.
                reportBuilder.append(" <?xml version=\"1.0\" encoding=\"ISO-8859-9\"?>" + "<html><body>");
                HashMap<String, Object> cursorInfo = database.getFirmInfo();
                if (cursorInfo != null) {
                    if (cursorInfo.size() != 0) {
                        String firmName = cursorInfo.get("FIRM_NAME").toString();
                        firmName = "";
                    }
                }
                reportBuilder.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">" + reportHeader + "</font>" + "<br/>");
                reportBuilder.append("<br/>");
                reportBuilder.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Müşteri Ünvanı&emsp;:" + cursor.getString(cursor.getColumnIndex("CAR_UNVAN")) + "</font>" + "<br/>");
                reportBuilder.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Belge No&emsp;&emsp;&emsp;:" + cursor.getString(cursor.getColumnIndex(prefix + "_BELGENO")) + "</font>" + "<br/>");
                reportBuilder.append("<font face=\"Times New Roman\" size=\"3\" color=\"black\">Tarihi&emsp;&emsp;&emsp;:" + cursor.getString(cursor.getColumnIndex(prefix + "_TARIH")) + "</font>" + "<br/>");
                reportBuilder.append("<br/>");

                // IFNULL gives an empty NAME to lines with no matching item. CODE holds the item
                // code for non-global LINETYPE 0 or 5, a discount label for LINETYPE 2, and is
                // empty otherwise. Order lines come from ORFLINE in LINENO_ order, invoice lines
                // from STLINE in INVOICELNNO order.
                Cursor csrLine = database.runRawQuery("SELECT IFNULL(I.NAME, '') NAME, O.VAT, O.DISCPER, O.AMOUNT, O.PRICE, O.TOTAL, O.LINETYPE, O.PARENTLNREF, O.LINEEXP, " +
                        "CASE " +
                        "  WHEN O.LINETYPE IN (0,5) AND O.GLOBTRANS=0 THEN I.CODE " +
                        "  WHEN O.LINETYPE=2 AND O.GLOBTRANS=0 THEN 'İndirim' " +
                        " WHEN O.LINETYPE=2 AND O.GLOBTRANS=1 THEN 'Gnl.İndirim' " +
                        " ELSE " +
                        "''END AS CODE " +
                        "FROM " + (reportType == 1 ? "ORFLINE" : "STLINE") + " O " +
                        "LEFT OUTER JOIN ITEMS I ON I.LOGICALREF=O.STOCKREF " +
                        "WHERE O." + (reportType == 1 ? "ORDFICHEREF" : "INVOICEREF") + "=" + ficheRef +
                        " ORDER BY " + (reportType == 1 ? "LINENO_" : "INVOICELNNO"));
                // A header with no lines gives no report, and both cursors are closed before
                // returning.
                if (csrLine.getCount() == 0) {
                    csrLine.close();
                    cursor.close();
                    return;
                }
                // The table stays open until the four totals rows below are appended.
                reportBuilder.append("<table style=\"width:100%\">");
                // This is true whenever the count above is non-zero. The do-while then writes one
                // row per line, in the order the query sorted them.
                if(csrLine.moveToFirst()) {

                    // The eight header cells match, in order, the eight cells each line row
                    // appends below.
                    reportBuilder.append("<tr><td> <font color=#3366ff><u>KODU</u></font></td><td> <font color=#3366ff><u>AÇIKLAMA</u></font></td><td> <font color=#3366ff><u>KDV</u></font></td><td> <font color=#3366ff><u>İSK.</u></font></td><td> <font color=#3366ff><u>MİKTAR</u></font></td><td> <font color=#3366ff><u>B.FİYAT</u></font></td><td> <font color=#3366ff><u>TUTAR</u></font></td><td> <font color=#3366ff><u>AÇIKLAMA</u></font></td></tr>");
                    do {
                        reportBuilder.append("<tr>");
                        reportBuilder.append("<td>"+ csrLine.getString(csrLine.getColumnIndex("CODE"))+"</td>");
                        reportBuilder.append("<td>"+ csrLine.getString(csrLine.getColumnIndex("NAME"))+"</td>");
                        // String.format without a Locale uses the default format locale, so 18 may
                        // print as 18.00 or 18,00.
                        reportBuilder.append("<td>"+ String.format("%.2f",csrLine.getDouble(csrLine.getColumnIndex("VAT")))+"</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",csrLine.getDouble(csrLine.getColumnIndex("DISCPER")))+"</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",csrLine.getDouble(csrLine.getColumnIndex("AMOUNT")))+"</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",csrLine.getDouble(csrLine.getColumnIndex("PRICE")))+"</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",csrLine.getDouble(csrLine.getColumnIndex("TOTAL")))+"</td>");
                        reportBuilder.append("<td>"+ csrLine.getString(csrLine.getColumnIndex("LINEEXP"))+"</td>");
                        reportBuilder.append("</tr>");
                    } while (csrLine.moveToNext());
                }
                // The line cursor is released here; the totals that follow read only the header
                // cursor, which is still on its first row.
                csrLine.close();
                // Each of the four rows starts with five empty cells, so the label lands under
                // B.FİYAT and the amount under TUTAR. Row x=0 holds the total discount, 1 the
                // total before VAT, 2 the VAT and 3 the net; for example 100.00, 18.00 and 118.00.
                for(int x = 0; x < 4; x++){
                    reportBuilder.append("<tr><td></td><td></td><td></td><td></td><td></td>");

                    if(x==0){
                        reportBuilder.append("<td>Toplam İndirim</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",cursor.getDouble(cursor.getColumnIndex(prefix + "_TOPLAMINDIRIM")))+"</td>");
                    }
                    if(x==1){
                        reportBuilder.append("<td>Toplam</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",cursor.getDouble(cursor.getColumnIndex(prefix + "_TOPLAM")))+"</td>");
                    }
                    if(x==2){
                        reportBuilder.append("<td>Toplam KDV</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",cursor.getDouble(cursor.getColumnIndex(prefix + "_TOPLAMKDV")))+"</td>");
                    }
                    if(x==3){
                        reportBuilder.append("<td>Net</td>");
                        reportBuilder.append("<td>"+ String.format("%.2f",cursor.getDouble(cursor.getColumnIndex(prefix + "_NET")))+"</td>");
                    }
                    reportBuilder.append("</tr>");
                }
                reportBuilder.append("</table><br/></body></html>");
            }
            // Reached only after the full report has been built, so the header cursor is closed
            // here too.
            cursor.close();
        }
        // The builder is non-empty only when a report was completed, because every earlier failure
        // returns. A report type other than 1 or 5 skips the block and ends here with nothing
        // sent.
        if (reportBuilder.length() > 0) {
            String fileName;
            // Every non-order type uses Fatura.html. The same name is passed to the writer and
            // used to build the path below, so the two must stay in step.
            if (reportType == 1) {
                fileName = "Sipariş.html";
            } else {
                fileName = "Fatura.html";
            }
            ReportUtils.writeReportHtml(fileName,reportBuilder);
            // The file ReportUtils.writeReportHtml writes: Barpos/Reports under downloadDir.
            File file = new File(new File(MyApplication.downloadDir + "/Barpos/", "Reports"), fileName);
            String filePath = file.getPath();
            String clientReportTitle;
            // Orders always get the order title. Invoices use the header's trcode: 7 or 8 gives
            // the sales invoice title, and 0 or any other value gives the plain invoice title.
            if (reportType == 1) {
                clientReportTitle = "Alınan sipariş";
            } else {
                // 7 and 8 are sales invoice codes
                if (trcode == 7 || trcode == 8) {
                    clientReportTitle = "Satış Faturası";
                } else {
                    clientReportTitle = "Fatura";
                }
            }
            // The same title is passed as both the second and third arguments, and the recipient
            // is the address field's text at the moment of the click.
            AppUtils.shareByEmail(context,filePath,clientReportTitle,clientReportTitle,inputField.getText().toString());

        }
    }
}
