/*
 * Loads, totals and stores one accounting document held in the ledger Row, and docType decides
 * which kind of document it is. The constructor picks the header table and its column list.
 * addLines turns those columns into ledger fields, and postDocument fills them and the nested line
 * tables from SQLite by reference. save recomputes totals through computeTotals for stock, invoice
 * and order documents. It then writes the header, the lines and the linked client, payment and
 * serial rows inside one database transaction, moving GNTOTCL and GNTOTST balances through the two
 * static helpers. When a save branch runs, it leaves the saved header reference, or -1, in the
 * ledger's LOGICALREF.
 */
package app.ledger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.ItemFilter;
import app.table.Column;
import app.table.QueryResult;
import app.types.FieldDataTypeMap;
import app.ui.AppUtils;
import app.ui.ReportUtils;
import app.ui.StringHelper;
import app.util.CollectionFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * docType is fixed for the life of an instance, so one instance only ever handles one document
 * kind; reset empties the ledger so the same instance can take another document of that kind.
 */
public final class DocumentPoster {

    /**
     * Selects the header table in the constructor, the branch in postDocument and save, and the
     * line table in computeTotals (2 and 3 use ORFLINE, all others STLINE); values outside the
     * handled sets make postDocument and save do nothing.
     */
    public final int docType;
    /**
     * Header row of the document; header values are its fields, and each line table (STLINE,
     * ORFLINE, CLFLINE, PAYTRANS, CSCARD and the rest) is a field whose getLines gives the row
     * collection that save and computeTotals walk.
     */
    public final Row ledger;
    /**
     * Header table name chosen by the constructor; ClientBalanceHandler matches it by substring to
     * decide where the stored previous amount lives, and it stays empty when the database was not
     * initialized or docType is not mapped.
     */
    public String ficheType = "";
    /**
     * Raw column list from DbHolder for the header table, read by addLines; it is null until the
     * constructor assigns it.
     */
    public ArrayList items;

    /**
     * Text returned by getText; the failure paths of save set it to the empty string.
     */
    public String errorMessage = "";

    /**
     * The ledger row is final, so it is emptied in place rather than replaced: no header fields,
     * empty line tables.
     */
    public final void reset() {
        // The final ledger reference cannot be reassigned, so its two collections are emptied
        // through this alias instead.
        Row trans = ledger;
        // Dropping the columns first removes the old line tables, so rows of the previous document
        // cannot leak into the next save.
        trans.columns.clear();
        // Clearing fields removes every header value, including RECORDSTATUS and LOGICALREF, so a
        // later save of this ledger starts from an empty header.
        trans.fields.clear();
        // a new document's line tables, empty
        trans.columns.addAll(new Row().columns);
    }

    /**
     * items must hold only app.table.Column. Any other element throws ClassCastException in the
     * loop.
     */
    public final void addLines() {
        // The unchecked cast means items may hold any objects at compile time; addLines also
        // throws NullPointerException when items was never set by the constructor.
        for (app.table.Column n : (ArrayList<app.table.Column>) items) {
            // Each column becomes a field with its column's name and type and no value, so
            // postDocument can later find it by name when copying fetched values.
            SimpleField lineField = new SimpleField(n.name, null, n.type);
            // Fields are added in the order of the column list, which is the order the header copy
            // loops see them.
            ledger.addField(lineField);
        }
    }

    /**
     * Recomputes line amounts, discount spreads and header totals of the document in three passes:
     * per-line VAT and discount distribution, header sums, then cent-level reconciliation of VAT,
     * net and discount totals back onto the lines; save calls it before writing stock, invoice and
     * order documents.
     */
    public final void computeTotals() {
        // Orders (docType 2 and 3) keep their lines in ORFLINE; every other document uses STLINE,
        // and every later lookup in this method reads the same table.
        String lineTableName = (docType == 2 || docType == 3) ? "ORFLINE" : "STLINE";
        // Each accumulator is a one-element array updated through index 0; all six start at 0 for
        // every call, so nothing carries over from a previous computation.
        double[] orderTotalDiscounts = {0};
        double[] orderTotalLineDiscounts = {0};
        double[] orderTotalDepozito = {0};
        double[] orderTotalPromotions = {0};
        double[] subTotal = {0};
        double[] orderTotalVat = {0};
        // The lines kept by GlobalTransFilter are collected once and reused for every stock line
        // below, so their TOTAL can gather contributions from all lines.
        ArrayList<Record> globalDetailLevels = app.util.CollectionFilter.filter(((DocumentLines) ledger.getField(lineTableName).getLines()).rows, new GlobalTransFilter());
        // Their TOTAL is reset to 0 because the global discount loop only adds to it; without the
        // reset a second call would add each line's share again on top of the old sum.
        for (Record n : globalDetailLevels) n.getField("TOTAL").setValue(0d);

        new ZeroedDoubles(orderTotalDiscounts, orderTotalLineDiscounts, orderTotalDepozito, orderTotalPromotions);

        // Only lines kept by LineTypeFilter are priced here; lines it drops keep whatever TOTAL,
        // VATAMNT and LINENET they already had.
        for (Record trLine : (ArrayList<Record>) app.util.CollectionFilter.filter(((DocumentLines) ledger.getField(lineTableName).getLines()).rows, new LineTypeFilter())) {
            // DISTCOST and DISTDISC are cleared because the global discount loop adds to DISTCOST;
            // a recompute would otherwise double the distributed discount.
            trLine.getField("DISTCOST").setValue(0d);
            trLine.getField("DISTDISC").setValue(0d);
            double gross = 0;
            double vat = 0;
            // VATINC 0 means PRICE excludes VAT: for PRICE 10, AMOUNT 3 and VAT 18, gross is 30,
            // TOTAL and VATMATRAH 30.00, LINENET 30.00 and vat 5.4.
            if (trLine.getField("VATINC").getIntValue() == 0) {

                double lineQty = Records.getDouble(trLine, "AMOUNT");
                // gross stays unrounded here; only the stored TOTAL is rounded, so VAT is computed
                // from the exact product.
                gross = trLine.getField("PRICE").getDoubleValue() * lineQty;

                // TOTAL is rounded to two places through ReportUtils.roundTo, while VATMATRAH and
                // VATAMNT use roundToCents of this class.
                trLine.getField("TOTAL").setValue(ReportUtils.roundTo(gross, 2));
                // VAT holds a percentage, so dividing by 100 turns 18 into the factor 0.18.
                vat = gross * (trLine.getField("VAT").getDoubleValue() / 100);
                trLine.getField("VATMATRAH").setValue(roundToCents(trLine.getField("TOTAL").getDoubleValue()));
                // Before discounts the line net equals its TOTAL; the discount loops below
                // overwrite LINENET with the reduced amount.
                trLine.getField("LINENET").setValue(trLine.getField("TOTAL").getDoubleValue());
            } else {
                // Here PRICE includes VAT: PRICE 11.8, AMOUNT 1 and VAT 18 give TOTAL 11.80, a net
                // gross of 11.8 / 1.18 = 10, VATMATRAH 10.00 and vat 1.8.
                double lineQty = Records.getDouble(trLine, "AMOUNT");
                trLine.getField("TOTAL").setValue(ReportUtils.roundTo(trLine.getField("PRICE").getDoubleValue() * lineQty, 2));

                // price includes VAT: take the net amount out of the total
                gross = (trLine.getField("TOTAL").getDoubleValue() / ((trLine.getField("VAT").getDoubleValue() + 100) / 100));
                trLine.getField("VATMATRAH").setValue(roundToCents(gross));
                // For VAT-inclusive lines LINENET is the extracted net, not the TOTAL, so both
                // kinds of line report a net amount in LINENET.
                trLine.getField("LINENET").setValue(trLine.getField("VATMATRAH").getDoubleValue());

                // VAT is taken from the unrounded net, so the later cent reconciliation may still
                // find small differences against TOTALVAT.
                vat = (gross) * (trLine.getField("VAT").getDoubleValue() / 100);
            }
            // VATAMNT is written once here and rewritten after each discount step below when the
            // line carries discounts.
            trLine.getField("VATAMNT").setValue(roundToCents(vat));

            // Only LINETYPE 0 and 4 carry discounts; other lines skip both discount loops and add
            // their undiscounted gross and vat to the sums.
            if (trLine.getField("LINETYPE").getIntValue() == 0 || trLine.getField("LINETYPE").getIntValue() == 4) {
                double distCost = 0;
                // Discounts attached by ParentLineFilter compound: each applies to what earlier
                // ones left. Gross 100 with 10% then 5% gives 10, then 4.5, leaving 85.5.
                for (Record l : (ArrayList<Record>) app.util.CollectionFilter.filter(((DocumentLines) ledger.getField(lineTableName).getLines()).rows, new ParentLineFilter(trLine))) {
                    double linePrc = gross * ((l.getField("DISCPER").getDoubleValue()) / 100);
                    // The discount line's own TOTAL holds the money amount of its percentage for
                    // this parent line, rounded to cents.
                    l.getField("TOTAL").setValue(roundToCents(linePrc));
                    gross = gross - linePrc;
                    // VAT is recomputed after every step, so the last step decides the stored
                    // VATMATRAH, LINENET and VATAMNT; with 10% off 100 at VAT 18 they become
                    // 90.00, 90.00 and 16.20.
                    vat = gross * (trLine.getField("VAT").getDoubleValue() / 100);
                    trLine.getField("VATMATRAH").setValue(roundToCents(gross));
                    trLine.getField("LINENET").setValue(trLine.getField("VATMATRAH").getDoubleValue());
                    trLine.getField("VATAMNT").setValue(roundToCents(vat));
                    distCost += linePrc;
                    // distCost restarts at 0 for each parent line and is written whole each step,
                    // so DISTCOST ends equal to the sum of this line's own discounts.
                    trLine.getField("DISTCOST").setValue(roundToCents(distCost));
                    trLine.getField("DISTDISC").setValue(trLine.getField("DISTCOST").getDoubleValue());
                    // The sum of line-level discounts only reaches TOTALDISCOUNTS, not
                    // ADDDISCOUNTS.
                    orderTotalLineDiscounts[0] += linePrc;
                }
                // Global discounts apply after line discounts, to the already reduced gross: gross
                // 90 with a 5% global discount gives 4.5, leaving 85.5.
                for (Record l : globalDetailLevels) {
                    double linePrc = gross * ((l.getField("DISCPER").getDoubleValue()) / 100);
                    // Each parent line adds its share to the global line's TOTAL, so after the
                    // outer loop that TOTAL is the discount summed over every discounted line.
                    l.getField("TOTAL").setValue(roundToCents(Records.getDouble(l, "TOTAL") + linePrc));
                    gross = gross - linePrc;
                    vat = gross * (trLine.getField("VAT").getDoubleValue() / 100);
                    trLine.getField("VATMATRAH").setValue(roundToCents(gross));
                    trLine.getField("LINENET").setValue(trLine.getField("VATMATRAH").getDoubleValue());
                    trLine.getField("VATAMNT").setValue(roundToCents(vat));
                    // DISTCOST accumulates on top of the line-level discounts set above; with 10
                    // of line discount and 4.5 of global discount it ends at 14.50.
                    trLine.getField("DISTCOST").setValue(roundToCents(Records.getDouble(trLine, "DISTCOST") + linePrc));
                    trLine.getField("DISTDISC").setValue(trLine.getField("DISTCOST").getDoubleValue());
                    // Global discounts feed ADDDISCOUNTS and TOTALDISCOUNTED as well as
                    // TOTALDISCOUNTS.
                    orderTotalDiscounts[0] += linePrc;
                }
            }
            if (trLine.getField("LINETYPE").getIntValue() == 5) {
                // Deposit lines (LINETYPE 5) are summed by LINENET, after the VAT split, for the
                // TRCODE-dependent adjustment further down.
                orderTotalDepozito[0] = orderTotalDepozito[0] + trLine.getField("LINENET").getDoubleValue();
            }
            // subTotal and the VAT sum take the post-discount values, so a line with 10% off 100
            // at VAT 18 adds 90 and 16.2.
            subTotal[0] += gross;
            orderTotalVat[0] += vat;
        }
        // Promotions are LINETYPE 1 rows of the whole line table, not only the rows LineTypeFilter
        // kept.
        ArrayList<Record> promotions = new ArrayList<>();
        for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(1)) {
                promotions.add(n);
            }
        }
        for (Record n : promotions) {
            orderTotalPromotions[0] = orderTotalPromotions[0] + n.getField("LINENET").getDoubleValue();
        }
        // ADDDISCOUNTS is the global discount sum alone; TOTALDISCOUNTS adds line discounts and
        // promotions to it.
        ledger.getField("ADDDISCOUNTS").setValue(roundToCents(orderTotalDiscounts[0]));
        ledger.getField("TOTALDISCOUNTS").setValue(roundToCents(orderTotalLineDiscounts[0] + orderTotalDiscounts[0] + orderTotalPromotions[0]));
        // TOTALDISCOUNTED adds the global discount back onto the net subtotal, each part rounded
        // separately: 85.5 plus 4.5 gives 90.00.
        ledger.getField("TOTALDISCOUNTED").setValue(roundToCents(subTotal[0]) + roundToCents(orderTotalDiscounts[0]));
        ledger.getField("TOTALVAT").setValue(roundToCents(orderTotalVat[0]));
        // NETTOTAL is the rounded subtotal plus rounded VAT: subtotal 90 and VAT 16.2 give 106.20.
        ledger.getField("NETTOTAL").setValue(roundToCents(subTotal[0]) + roundToCents(orderTotalVat[0]));
        // TOTALPROMOTIONS is stored unrounded, unlike the other header sums.
        ledger.getField("TOTALPROMOTIONS").setValue(orderTotalPromotions[0]);
        // GROSSTOTAL rebuilds the amount before discounts: NETTOTAL 106.20 minus TOTALVAT 16.20
        // plus TOTALDISCOUNTS 10 gives 100.
        ledger.getField("GROSSTOTAL").setValue(ledger.getField("NETTOTAL").getDoubleValue() - ledger.getField("TOTALVAT").getDoubleValue() + ledger.getField("TOTALDISCOUNTS").getDoubleValue());

        // For TRCODE 1 and 2 the deposit sum is neither subtracted nor written to TOTALDEPOZITO.
        if (!ledger.getField("TRCODE").getIntValue().equals(1) && !ledger.getField("TRCODE").getIntValue().equals(2)) {
            if (orderTotalDepozito[0] > 0) {
                // Both branches subtract the deposit sum: a sum of 3 lowers TOTALDISCOUNTED by 3,
                // and a sum of -3 raises it by 3.
                ledger.getField("TOTALDISCOUNTED").setValue(ledger.getField("TOTALDISCOUNTED").getDoubleValue() - orderTotalDepozito[0]);
            }
            if (orderTotalDepozito[0] < 0) {
                ledger.getField("TOTALDISCOUNTED").setValue(ledger.getField("TOTALDISCOUNTED").getDoubleValue() + (-1 * orderTotalDepozito[0]));
            }
            // TOTALDEPOZITO keeps the signed, unrounded deposit sum.
            ledger.getField("TOTALDEPOZITO").setValue(orderTotalDepozito[0]);
        }


        // The VAT check compares VATAMNT of LINETYPE 0 lines with TOTALVAT, which also includes
        // VAT of other priced line types, so the two can differ by more than rounding.
        double linesTotalVat = 0;

        ArrayList<Record> vatLines = new ArrayList<>();
        for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(0)) {
                vatLines.add(n);
            }
        }
        for (Record Fi : vatLines) {
            linesTotalVat = linesTotalVat + Fi.getField("VATAMNT").getDoubleValue();
        }

        // spread the rounding difference of the VAT over the lines in steps of 0.01
        if (roundToCents(linesTotalVat) != roundToCents(ledger.getField("TOTALVAT").getDoubleValue())) {
            // The direction of the correction follows the sign of the difference: missing VAT is
            // added to lines, excess VAT is taken off.
            if (ledger.getField("TOTALVAT").getDoubleValue() > linesTotalVat) {
                // For TOTALVAT 16.22 and a line sum of 16.20 the difference is 0.02, so the first
                // two LINETYPE 0 lines each gain 0.01.
                double differenceOfVat = roundToCents(ledger.getField("TOTALVAT").getDoubleValue() - linesTotalVat);
                ArrayList<Record> lines = new ArrayList<>();
                for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
                    if (n.getField("LINETYPE").getIntValue().equals(0)) {
                        lines.add(n);
                    }
                }
                // Lines are adjusted in table order by one cent each; when the difference exceeds
                // the number of lines, the remainder stays unassigned.
                for (Record Fi : lines) {
                    Fi.getField("VATAMNT").setValue(Fi.getField("VATAMNT").getDoubleValue() + 0.01);
                    differenceOfVat = differenceOfVat - 0.01;
                    // The test uses <= 0 because repeated subtraction of 0.01 in floating point
                    // may land slightly above or below zero.
                    if (differenceOfVat <= 0) {
                        break;
                    }
                }
            } else {
                // Mirror of the branch above: an excess of 0.03 takes one cent off each of the
                // first three LINETYPE 0 lines.
                double differenceOfVat = roundToCents(linesTotalVat - ledger.getField("TOTALVAT").getDoubleValue());
                ArrayList<Record> lines = new ArrayList<>();
                for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
                    if (n.getField("LINETYPE").getIntValue().equals(0)) {
                        lines.add(n);
                    }
                }
                for (Record Fi : lines) {
                    Fi.getField("VATAMNT").setValue(Fi.getField("VATAMNT").getDoubleValue() - 0.01);
                    differenceOfVat = differenceOfVat - 0.01;
                    if (differenceOfVat <= 0) {
                        break;
                    }
                }
            }
        }
        // Sums net plus VAT over LINETYPE 0 lines, using the VATAMNT values just reconciled, to
        // compare against NETTOTAL.
        double totalVATMATRAH = 0;
        ArrayList<Record> matrahLines = new ArrayList<>();
        for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(0)) {
                matrahLines.add(n);
            }
        }
        for (Record Fi : matrahLines) {
            double vatMatrah = Records.getDouble(Fi, "VATMATRAH");
            totalVATMATRAH = Fi.getField("VATAMNT").getDoubleValue() + vatMatrah + totalVATMATRAH;
        }
        // take the excess over the net total off the line nets in steps of 0.01
        if (roundToCents(totalVATMATRAH) > roundToCents(ledger.getField("NETTOTAL").getDoubleValue())) {
            // Only an excess is corrected: with a line sum of 106.21 against NETTOTAL 106.20, the
            // first line's LINENET drops by 0.01; a shortfall leaves the lines unchanged.
            double differenceOfVat = roundToCents(totalVATMATRAH - ledger.getField("NETTOTAL").getDoubleValue());
            ArrayList<Record> lines = new ArrayList<>();
            for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
                // Records.getInt reads the same LINETYPE as getField().getIntValue() elsewhere;
                // the selection is again LINETYPE 0 lines in table order.
                if (Records.getInt(n, "LINETYPE") == 0) {
                    lines.add(n);
                }
            }
            for (Record Fi : lines) {
                // Only LINENET changes; VATMATRAH and VATAMNT keep their values, so LINENET can
                // end a cent away from VATMATRAH.
                Fi.getField("LINENET").setValue(Fi.getField("LINENET").getDoubleValue() - 0.01);
                differenceOfVat = differenceOfVat - 0.01;
                if (differenceOfVat <= 0) {
                    break;
                }
            }
        }

        // The distributed discount sum covers LINETYPE 0 lines only, while TOTALDISCOUNTS also
        // holds promotions and the discounts of LINETYPE 4 lines.
        double totalDistDisc = 0;
        ArrayList<Record> distLines = new ArrayList<>();
        for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(0)) {
                distLines.add(n);
            }
        }
        for (Record Fi : distLines) {
            totalDistDisc = totalDistDisc + Fi.getField("DISTCOST").getDoubleValue();
        }
        // put the remaining discount difference on the first line and the first type 2 line
        if (roundToCents(totalDistDisc) != roundToCents(ledger.getField("TOTALDISCOUNTS").getDoubleValue())) {
            // For TOTALDISCOUNTS 14.50 and a distributed sum of 14.49, diff is 0.01; a negative
            // diff takes the amount off instead.
            double diff = roundToCents(ledger.getField("TOTALDISCOUNTS").getDoubleValue() - totalDistDisc);
            Record fi = null;
            // The whole diff goes to the first LINETYPE 0 line in table order rather than being
            // spread.
            for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
                if (n.getField("LINETYPE").getIntValue().equals(0)) {
                    fi = n;
                    break;
                }
            }
            // With no LINETYPE 0 line the distributed discount stays short by diff.
            if (fi != null) {
                fi.getField("DISTCOST").setValue(Records.getDouble(fi, "DISTCOST") + diff);
                fi.getField("DISTDISC").setValue(fi.getField("DISTCOST").getDoubleValue());
            }
            Record fi2 = null;
            // The same diff is also added to the TOTAL of the first LINETYPE 2 line, so that
            // discount line's amount moves with the distribution.
            for (Record n : ((DocumentLines) ledger.getField(lineTableName).getLines()).rows) {
                if (n.getField("LINETYPE").getIntValue().equals(2)) {
                    fi2 = n;
                    break;
                }
            }
            if (fi2 != null) {
                fi2.getField("TOTAL").setValue(Records.getDouble(fi2, "TOTAL") + diff);
            }
        }
    }

    // Loads the fiche with LOGICALREF=ledgerRef and its lines from the database into the ledger
    public final Boolean postDocument(Integer ledgerRef){
        // The handle comes straight from DbHolder.instance, so DbHolder must be initialized before
        // loading.
        SQLiteDatabase db = DbHolder.instance.db; // database handle
        // addLines runs first so every header column exists as a ledger field before the copy
        // loops look fields up by name.
        addLines();
        // Query each table by the fiche reference, then copy the values into the ledger
        Row r = ledger; // abbreviate
        // A docType without a case copies nothing and still returns true.
        switch (docType) {
            case 8:
                // Query the fiche header, then copy everything to ledger
                RowQuery f=new RowQuery(db,"CSROLL", String.format("LOGICALREF=%d",ledgerRef));
                // Only the first fetched row is used; the code expects the reference to match one
                // row and indexes it without a null check.
                Record[] rws = (Record[])f.fetchRows();
                // Copies by column name, so each fetched column must exist as a ledger field
                // created by addLines.
                for ( RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                DocumentLines lns;
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                // insertRow(null) appends an empty row, and the loop below writes into the last
                // row, which is that new one.
                lns.insertRow(null);
                // MODULENR 6 is the value save's roll branch passes for the client line, so the
                // same row is found again.
                f=new RowQuery(db,"CLFLINE",String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=6");
                rws=(Record[]) f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                // Three parallel tables grow together: for each CSTRANS row one CSCARD and one
                // PAYTRANS row are appended, so row i of each belongs to the same card.
                CardCollection clines = r.getField("CSTRANS").getLines(), cclines = r.getField("CSCARD").getLines(), pclines = r.getField("PAYTRANS").getLines();
                // The roll's card movements are found through ROLLREF, the value save's roll
                // branch writes when it creates a CSTRANS row.
                f=new RowQuery(db,"CSTRANS",String.format("ROLLREF=%d",ledgerRef)); // query CSTRANS lines of this roll
                rws=f.fetchRows();
                // The for-each keeps the array it started with, so reassigning rws inside the loop
                // for the card and payment queries does not change the iteration.
                for(Record cl : rws){
                    lns = (DocumentLines) clines;
                    lns.insertRow(null); //insert empty row
                    for (RecordField fl : (ArrayList<RecordField>)((Record)cl).getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    lns = (DocumentLines) cclines;
                    lns.insertRow(null); //insert empty row
                    // The card header is found through the movement's CSREF, the same link save
                    // uses when it pairs cards and movements.
                    f=new RowQuery(db,"CSCARD",String.format("LOGICALREF=%d",cl.getField("CSREF").getIntValue()));
                    rws=f.fetchRows(); //query cscard header
                    for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    lns = (DocumentLines) pclines;
                    lns.insertRow(null); //insert empty row
                    // PAYTRANS is linked to the card movement through FICHELINEREF, matching the
                    // value save's roll branch sets to the CSTRANS reference.
                    f=new RowQuery(db,"PAYTRANS",String.format("FICHELINEREF=%d",cl.getField("LOGICALREF").getIntValue()));
                    rws=f.fetchRows(); //query pay header
                    for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                }
                break;
            // A cash line loads its header from KSLINES plus one client line and one payment row.
            case 9:
                // Query the fiche header, then copy everything to ledger
                f=new RowQuery(db,"KSLINES", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                lns.insertRow(null);
                // MODULENR 10 matches the value save's cash branch writes on the client line.
                f=new RowQuery(db,"CLFLINE", String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=10");
                rws=(Record[])f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("PAYTRANS").getLines();
                lns.insertRow(null);
                // The payment is found through FICHEREF equal to the cash line reference, which
                // save's cash branch writes on new documents.
                f=new RowQuery(db,"PAYTRANS", String.format("FICHEREF=%d",ledgerRef)+" AND MODULENR=10");
                rws=(Record[])f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                break;
            // A client account fiche loads its header from CLFICHE, then one client line and one
            // payment.
            case 10:
                f=new RowQuery(db,"CLFICHE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();//Go thru all fields
                for ( RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                lns.insertRow(null);
                // MODULENR 5 matches the value save's client fiche branch sets on each client
                // line.
                f=new RowQuery(db,"CLFLINE", String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=5");
                rws=(Record[])f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                // PAYTRANS is found by the LOGICALREF of the CLFLINE row
                DocumentLines plns=(DocumentLines) r.getField("PAYTRANS").getLines();
                plns.insertRow(null);
                // Only the first client line's payment is loaded, although save writes one payment
                // per client line.
                f=new RowQuery(db,"PAYTRANS", String.format("FICHEREF=%d",
                        lns.getRow(Integer.valueOf(lns.rows.length - 1)).getField("LOGICALREF").getIntValue())+" AND MODULENR=5");
                rws=(Record[])f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    plns.getRow(plns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                break;
            // Orders load the ORFICHE header and all ORFLINE rows; client and payment rows are not
            // loaded here.
            case 2:case 3:
                // Query the order header, then copy everything to ledger
                f=new RowQuery(db,"ORFICHE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                CardCollection orLines = r.getField("ORFLINE").getLines(); //ORFLINE
                // The fourth argument names LINENO_, the column save numbers from 1 for each order
                // line.
                f=new RowQuery(db,"ORFLINE", String.format("ORDFICHEREF=%d",ledgerRef),"LINENO_");
                rws=(Record[])f.fetchRows();
                // Each fetched order line is appended as a new row, in the order fetchRows returns
                // them.
                for (Record rd : rws){
                    lns=(DocumentLines) orLines;
                    lns.insertRow(null); //insert empty row
                    for (RecordField fl : (ArrayList<RecordField>)rd.getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                }
                break;
            // Invoices load the INVOICE header, its STFICHE, client line and payment, then its
            // stock lines with their serial rows.
            case 6:case 7:
                // Query the invoice header, then copy everything to ledger
                f=new RowQuery(db,"INVOICE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("STFICHE").getLines();
                lns.insertRow(null);
                // The stock fiche is found through INVOICEREF, which save writes on the fiche row
                // of a new invoice.
                f=new RowQuery(db,"STFICHE", String.format("INVOICEREF=%d",ledgerRef));
                rws=(Record[])f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("CLFLINE").getLines(); //CLFLINE
                lns.insertRow(null);
                // MODULENR 4 matches the value save's invoice branch gives the client line and the
                // payment.
                f=new RowQuery(db,"CLFLINE", String.format("SOURCEFREF=%d",ledgerRef)+" AND MODULENR=4");
                rws=(Record[])f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                lns=(DocumentLines) r.getField("PAYTRANS").getLines();
                lns.insertRow(null);
                f=new RowQuery(db,"PAYTRANS", String.format("FICHEREF=%d",ledgerRef)+" AND MODULENR=4");
                rws=(Record[])f.fetchRows();
                for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                }
                //bottom line
                CardCollection stLines = r.getField("STLINE").getLines();
                // Lines are found by INVOICEREF rather than STFICHEREF, so global discount lines,
                // which save writes with STFICHEREF 0, are loaded too.
                f=new RowQuery(db,"STLINE", String.format("INVOICEREF=%d",ledgerRef),"STFICHELNNO");
                rws=(Record[])f.fetchRows();
                // The outer loop keeps iterating the line array although rws is reassigned for
                // each line's SLTRANS query inside it.
                for (Record rd : rws){
                    lns=(DocumentLines) stLines;
                    lns.insertRow(null); //insert empty row
                    for (RecordField fl : (ArrayList<RecordField>)rd.getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    // The serial rows go into the nested SLTRANS table of the line just filled,
                    // not into the ledger-level SLTRANS table.
                    CardCollection slLines = lns.getRow(lns.rows.length - 1).getField("SLTRANS").getLines(); //SLTRANS lines of this row
                    f=new RowQuery(db,"SLTRANS", String.format("STTRANSREF=%d",rd.getField("LOGICALREF").getIntValue()));
                    rws=(Record[])f.fetchRows();
                    // fetchRows may return null, in which case the line simply gets no serial
                    // rows.
                    if(rws!=null){
                        for (Record rds : rws){
                            DocumentLines slns=(DocumentLines) slLines;
                            slns.insertRow(null); //insert empty row
                            for (RecordField fl : (ArrayList<RecordField>)rds.getFields()){ // Go thru all fields, insert into last row
                                slns.getRow(slns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                            }
                        }
                    }
                }
                break;
            // Stock fiches load the STFICHE header, an e-document detail row when EINVOICE asks
            // for one, and the lines with their serials.
            case 1:case 4:case 5:case 11:case 12:case 13:
                // Query the fiche header, then copy everything to ledger
                f=new RowQuery(db,"STFICHE", String.format("LOGICALREF=%d",ledgerRef));
                rws = (Record[])f.fetchRows();
                for ( RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                    r.getField(fl.getName()).setValue(fl.getValue());
                }
                int eInvoice = r.getField("EINVOICE").getIntValue();
                // EINVOICE 1 selects EINVOICEDET and 2 EARCHIVEDET; other values load no detail
                // row.
                if (eInvoice==1||eInvoice==2){
                    String einvdet=(eInvoice==1) ? "EINVOICEDET":"EARCHIVEDET";
                    lns=(DocumentLines) r.getField(einvdet).getLines();
                    lns.insertRow(null);
                    f=new RowQuery(db,einvdet, String.format("STFREF=%d",ledgerRef));
                    rws=(Record[])f.fetchRows();
                    // The empty detail row is appended before the query, so it stays empty when no
                    // detail was found.
                    if(rws!=null){
                        for (RecordField fl : (ArrayList<RecordField>)((Record)rws[0]).getFields()){ //Go thru all fields
                            lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                        }
                    }
                }
                CardCollection ficheLines = r.getField("STLINE").getLines();
                String wc=String.format("STFICHEREF=%d",ledgerRef);
                // For TRCODE 25 save writes each line twice, an outgoing row with IOCODE 3 and an
                // incoming row with IOCODE 2 under the same line number; loading only IOCODE 3
                // keeps one row per line.
                if(r.getField("TRCODE").getIntValue()==25)
                    wc=StringHelper.concat(wc," AND IOCODE=3");
                f=new RowQuery(db,"STLINE", wc,"STFICHELNNO");
                rws=(Record[])f.fetchRows();
                for (Record rd : rws){
                    lns=(DocumentLines) ficheLines;
                    lns.insertRow(null); //insert empty row
                    for (RecordField fl : (ArrayList<RecordField>)rd.getFields()){ // Go thru all fields, insert into last row
                        lns.getRow(lns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                    }
                    CardCollection slLines = lns.getRow(lns.rows.length - 1).getField("SLTRANS").getLines(); //SLTRANS lines of this row
                    // Each line's serial rows are fetched through STTRANSREF, the line reference
                    // that save writes into SLTRANS.
                    Record[] sltrnss=new RowQuery(db,"SLTRANS", String.format("STTRANSREF=%d",rd.getField("LOGICALREF").getIntValue())).fetchRows();
                    if(sltrnss!=null){
                        for (Record rds : sltrnss){
                            DocumentLines slns=(DocumentLines) slLines;
                            slns.insertRow(null); //insert empty row
                            for (RecordField fl : (ArrayList<RecordField>)rds.getFields()){ // Go thru all fields, insert into last row
                                slns.getRow(slns.rows.length - 1).getField(fl.getName()).setValue(fl.getValue());
                            }
                        }
                    }
                }
                break;
        }
        // Reaching the end means every query ran; there is no other return value, so failures
        // surface only as exceptions.
        return true;
    }

    // Columns of the given table
    public final ArrayList<Column> queryColumns(String table) {
        // valueOf throws IllegalArgumentException for a name that is not a LedgerTable constant,
        // so only known tables reach DbHolder.
        return DbHolder.instance.getColumns(LedgerTable.valueOf(table).name());
    }

    /**
     * Fixes the document kind and builds an empty ledger; the column list is loaded only when
     * DbHolder is initialized, so otherwise items stays null and addLines cannot be called.
     */
    public DocumentPoster(int docType) {
        this.docType = docType;
        ledger = new Row();
        // Without an initialized database the object keeps its empty ledger and empty ficheType.
        if (DbHolder.initialized) {
            if (docType == 0) {
                // Throwing null raises a NullPointerException, so docType 0 is rejected once the
                // database is up.
                throw null;
            }
            // table holding the fiche for this document type
            String table;
            // The same docType groups map to the same header tables that postDocument queries and
            // save writes.
            switch (docType) {
                case 1: case 4: case 5: case 11: case 12: case 13:
                    table = "STFICHE";
                    break;
                case 2: case 3:
                    table = "ORFICHE";
                    break;
                case 6: case 7:
                    table = "INVOICE";
                    break;
                case 8:
                    table = "CSROLL";
                    break;
                case 9:
                    table = "KSLINES";
                    break;
                case 10:
                    table = "CLFICHE";
                    break;
                default:
                    // Unmapped values return with items null and ficheType empty.
                    return;
            }
            items = DbHolder.instance.getColumns(table);
            // ficheType keeps the header table name for ClientBalanceHandler's lookup of previous
            // amounts.
            ficheType = table;
        }
    }

    /**
     * Scales by 100 and rounds with Math.round, which sends halves toward positive infinity:
     * 12.3456 gives 12.35, and -0.125 gives -0.12.
     */
    public static double roundToCents(double d) {return  (double)((long)Math.round(d*100))/100;}

    // Client balance update. Values inserted/updated to GNTOTCL
    public static void updateClientTotals(SQLiteDatabase db,Integer clRef, byte debitCode,double dblDebit, double dblCredit,short branch){
        // The net lands on one side only: with debitCode 1, dblDebit 100 and dblCredit 40, CREDIT
        // grows by 60 and DEBIT by 0; with debitCode 0, DEBIT grows by 60.
        if(debitCode!=0){
            dblCredit=dblDebit-dblCredit;dblDebit=0.0;
        }else{
            dblDebit=dblDebit-dblCredit;dblCredit=0.0;
        }
        // Update GNTOTCL for the specific client
        // First try an update with the current value from db increased by the totals
        Integer iRecordUpdated=0; // number of updated rows, stays 0 whenever the update request fails
        // cv stays empty when no GNTOTCL row exists, which sends the update below into its catch.
        ContentValues cv= new ContentValues(); // values
        try {
            // The existing row is read through DbHolder.instance, while the update and
            // insert below use the db argument. The key is always CARDREF, TOTTYP 1 and BRANCH.
            Cursor cr = DbHolder.instance.select("GNTOTCL", "CARDREF=? AND TOTTYP=? AND BRANCH=?", new String[]{String.valueOf(clRef), String.valueOf(1), String.valueOf(branch)});
            // The net amounts are added to the stored values, so calling twice with the same
            // arguments moves the balance twice.
            if (cr.moveToFirst()) { // record found, get values from db and increase with totals extracted above
                cv.put("DEBIT", cr.getDouble(cr.getColumnIndex("DEBIT")) + dblDebit);
                cv.put("CREDIT", cr.getDouble(cr.getColumnIndex("CREDIT")) + dblCredit);
            }
            cr.close(); // clean resources
        }catch (Exception ee){} // ignored
        // SQLiteDatabase.update throws IllegalArgumentException for empty values; the catch leaves
        // iRecordUpdated at 0 so a new row is inserted below.
        try {iRecordUpdated= db.update("GNTOTCL",cv,"CARDREF=? AND TOTTYP=? AND BRANCH=?",new String[]{String.valueOf(clRef),String.valueOf(1),String.valueOf(branch)});}
        catch(Exception ee){} // ignored
        // A fresh row starts from the netted amounts alone, with one of DEBIT and CREDIT at 0.
        if(iRecordUpdated==0) { // no update was performed. add as new record
            ContentValues c = new ContentValues();
            c.put("CARDREF", clRef);
            c.put("TOTTYP", (byte) 1);
            c.put("DEBIT", dblDebit);c.put("CREDIT", dblCredit);
            c.put("BRANCH", branch);
            db.insert("GNTOTCL", null, c);
        }
    }


    /**
     * Moves the ONHAND stock balance of stRef at its inventory and in the overall row; callers
     * pass the new quantity as dblDebit and the quantity to reverse as dblCredit.
     */
    public static void updateStockTotals(SQLiteDatabase db,int stRef, short branch, short inventory, double dblDebit,double dblCredit,short  fiche){
        // Fiche types 61 to 64 never move stock balances.
        if(fiche==61 || fiche==62 ||
           fiche==63 || fiche==64){return;}
        // inventory 1 or 2 adds new minus previous, any other code adds previous minus new: new 5
        // and previous 2 give +3 for code 1 and -3 for code 4.
        if(inventory==1 || inventory==2){dblDebit=dblDebit-dblCredit;dblCredit=0.0;}
        else{dblCredit=dblCredit-dblDebit;dblDebit=0.0;}
        //amount sign depends on inout code
        //update global stock totals
        for(int invTot=0;invTot<2;invTot++){ // do 1st for invennr=-1, then for input invennr
            // The row with INVENNO -1 is updated by every call, so it accumulates the movement
            // across all inventories; a branch of -1 would hit that row twice.
            short invennr=(invTot==0)?(short)-1:branch;
            Integer iRecordUpdated=0; // 0 when the update request fails
            ContentValues cv= new ContentValues(); // values to update, if record is found
            try {
                Cursor cr = DbHolder.instance.select("GNTOTST", "(INVENNO=?) AND (STOCKREF=?)", new String[]{String.valueOf(invennr), String.valueOf(stRef)});
                if (cr.moveToFirst()) { // record found, get values from db and increase with totals extracted above
                    // After netting one of the two amounts is 0, so their sum is the signed change
                    // of ONHAND.
                    cv.put("ONHAND", cr.getDouble(cr.getColumnIndex("ONHAND")) + dblDebit + dblCredit);
                }
                cr.close();
            }catch (Exception ee){}// ignored
            // As in updateClientTotals, an empty cv makes update throw, the catch keeps 0, and the
            // insert below runs.
            try {iRecordUpdated= db.update("GNTOTST",cv,"(INVENNO=?) AND (STOCKREF=?)",new String[]{String.valueOf(invennr),String.valueOf(stRef)});}
            catch(Exception ee){}// if no update has been done, insert new record
            if(iRecordUpdated==0) {
                ContentValues c = new ContentValues();
                c.put("INVENNO", invennr);
                c.put("STOCKREF", stRef);
                c.put("ONHAND", dblDebit + dblCredit);
                // New rows start with TEMPIN and TEMPOUT at 0, and ONHAND at the netted change.
                c.put("TEMPIN", 0);
                c.put("TEMPOUT", 0);
                db.insert("GNTOTST", null, c);
            }
        }
    }

    /**
     * Gives the live ledger, not a copy, so callers edit the document that save writes.
     */
    public final Row getRecords() {return ledger;}
    public final String getText() {return errorMessage;}

    /**
     * Writes the whole document in the branch matching docType, inside one SQLite transaction that
     * commits only when every save returned something other than -1; errors inside it are caught
     * at several points and do not always roll back.
     */
    public final void save() {
        // The moment is captured once, so hour, minute, second, month and year written below all
        // come from the start of the save.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Boxed constants serve as setValue arguments and as equals operands against the Integer
        // values from getIntValue.
        Integer zero = 0;
        Integer one = 1;
        Integer two = 2;
        Integer three = 3;
        Integer four = 4;
        Integer five = 5;
        Integer six = 6;
        Integer minusOne = -1;
        Double zeroAmount = 0.0;

        // Reverses stock and removes serial lots of stock lines deleted from the document.
        final class DeletedLineHandler {
            /**
             * Reverses stock bookings of deleted stock lines, deletes their serial rows and the
             * lines themselves; sign is the inventory code passed to updateStockTotals.
             */
            public final void run(SQLiteDatabase database, int trCode, byte sign) {
                // deleted holds rows removed from the STLINE table in memory since it was loaded.
                ArrayList removed = ((DocumentLines) ledger.getField("STLINE").getLines()).deleted;
                ArrayList stored = new ArrayList<>();
                for (Object item : removed) {
                    // Only rows already stored (RECORDSTATUS 1) touch the database; rows never
                    // saved have nothing to reverse or delete.
                    if (((Record) item).getField("RECORDSTATUS").getIntValue().equals(1)) {
                        stored.add(item);
                    }
                }
                for (Record line : (ArrayList<Record>) stored) {
                    // Only plain stock lines (LINETYPE 0, GLOBTRANS 0) booked stock, so only they
                    // are reversed.
                    if (line.getField("LINETYPE").getIntValue().equals(0) && line.getField("GLOBTRANS").getIntValue().equals(0)) {
                        // The reversed amount is read from the stored row, so edits made in memory
                        // before the deletion do not change what is taken back.
                        QueryResult previous = (QueryResult) DbHolder.instance.queryTable("SELECT UINFO1, UINFO2, AMOUNT FROM STLINE WHERE LOGICALREF="
                                + line.getField("LOGICALREF").getIntValue()).rows.get(0);
                        // The stored quantity is scaled by the factor AppUtils.ratio gives for the
                        // stored UINFO1 and UINFO2, the same scaling StockMovementHandler uses
                        // when booking.
                        double amount = AppUtils.ratio(previous.getCell("UINFO1").asDouble(), previous.getCell("UINFO2").asDouble())
                                * previous.getCell("AMOUNT").asDouble();
                        int stockRef = Records.getInt(line, "STOCKREF");
                        short sourceIndex = line.getField("SOURCEINDEX").getIntValue().shortValue();
                        short trCodeValue = (short) trCode;
                        // Passing 0 as new and amount as previous undoes the booking: with code 1,
                        // 4 units lower ONHAND by 4; with code 3 or 4 they raise it by 4.
                        updateStockTotals(database, stockRef, sourceIndex, (short) sign, 0.0, amount, trCodeValue);
                        // For TRCODE 25 the destination inventory, booked with code 2, is reversed
                        // as well, so a removed transfer line takes back both sides.
                        if (trCode == 25) {
                            int destStockRef = Records.getInt(line, "STOCKREF");
                            short destIndex = line.getField("DESTINDEX").getIntValue().shortValue();
                            updateStockTotals(database, destStockRef, destIndex, (short) 2, 0.0, amount, trCodeValue);
                        }
                        // Serial rows are matched by STTRANSREF to the line's reference before
                        // being deleted one by one.
                        Record[] serials = ((DocumentLines) line.getField("SLTRANS").getLines()).rows;
                        ArrayList lineSerials = new ArrayList<>();
                        for (Record serial : serials) {
                            if (serial.getField("STTRANSREF").getIntValue().equals(line.getField("LOGICALREF").getIntValue())) {
                                lineSerials.add(serial);
                            }
                        }
                        for (Object serial : lineSerials) {
                            database.delete("SLTRANS", "LOGICALREF=?",
                                    new String[]{String.valueOf(((Record) serial).getField("LOGICALREF").getIntValue())});
                        }
                    }
                    // The STLINE row itself is deleted for every stored removed line, stock or
                    // not.
                    database.delete("STLINE", "LOGICALREF=?", new String[]{String.valueOf(line.getField("LOGICALREF").getIntValue())});
                }
            }
        }
        // Removes serial lot transactions deleted from stored stock lines.
        final class DeletedSerialHandler {
            /**
             * Deletes serial rows that were removed from stored stock lines, together with the
             * SERILOTN row each one points to.
             */
            public final void run(SQLiteDatabase database) {
                Record[] rows = ((DocumentLines) ledger.getField("STLINE").getLines()).rows;
                ArrayList storedLines = new ArrayList<>();
                for (Record line : rows) {
                    // Only stored lines are checked, because a new line's serial rows were never
                    // written.
                    if (line.getField("RECORDSTATUS").getIntValue().equals(1)) {
                        storedLines.add(line);
                    }
                }
                for (Record line : (ArrayList<Record>) storedLines) {
                    if (line.getField("LINETYPE").getIntValue().equals(0)) {
                        ArrayList removed = ((DocumentLines) line.getField("SLTRANS").getLines()).deleted;
                        ArrayList storedSerials = new ArrayList<>();
                        for (Object item : removed) {
                            // Only stored serial rows (RECORDSTATUS 1) are deleted; unsaved ones
                            // simply vanish with the in-memory list.
                            if (((Record) item).getField("RECORDSTATUS").getIntValue().equals(1)) {
                                storedSerials.add(item);
                            }
                        }
                        for (Record serial : (ArrayList<Record>) storedSerials) {
                            database.delete("SLTRANS", "LOGICALREF=?",
                                    new String[]{String.valueOf(serial.getField("LOGICALREF").getIntValue())});
                            try {
                                // The SERILOTN row is found through the serial's SLREF; a failure
                                // here is swallowed, so the SLTRANS deletion above stands on its
                                // own.
                                database.execSQL("DELETE FROM SERILOTN WHERE LOGICALREF=" + serial.getField("SLREF").getIntValue());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
        // Books the stock movement of every stock line, reversing the stored amounts of edited lines.
        final class StockMovementHandler {
            /**
             * Books every plain stock line's change against what is already stored: new lines book
             * their full quantity, edited lines only the difference, and moved lines switch
             * inventories.
             */
            public final void run(SQLiteDatabase database, int trCode, byte sign) {
                Record[] rows = ((DocumentLines) ledger.getField("STLINE").getLines()).rows;
                ArrayList stockLines = new ArrayList<>();
                for (Record line : rows) {
                    if (line.getField("LINETYPE").getIntValue().equals(0) && line.getField("GLOBTRANS").getIntValue().equals(0)) {
                        stockLines.add(line);
                    }
                }
                for (Record line : (ArrayList<Record>) stockLines) {
                    // The new quantity is AMOUNT scaled by the AppUtils.ratio factor of the line's
                    // UINFO1 and UINFO2.
                    double newAmount = AppUtils.ratio(line.getField("UINFO1").getDoubleValue(), line.getField("UINFO2").getDoubleValue())
                            * line.getField("AMOUNT").getDoubleValue();
                    double destPrevious;
                    double sourcePrevious;
                    if (line.getField("RECORDSTATUS").getIntValue().equals(1)) {
                        // The stored row is read before save rewrites STLINE further down, so
                        // these are still the values of the last save.
                        QueryResult stored = (QueryResult) DbHolder.instance.queryTable("SELECT UINFO1, UINFO2, AMOUNT, SOURCEINDEX, DESTINDEX FROM STLINE WHERE LOGICALREF="
                                + line.getField("LOGICALREF").getIntValue()).rows.get(0);
                        double factor = AppUtils.ratio(stored.getCell("UINFO1").asDouble(), stored.getCell("UINFO2").asDouble());
                        // Source and destination start from the same stored quantity; each is
                        // cleared separately when its inventory changed.
                        sourcePrevious = stored.getCell("AMOUNT").asDouble() * factor;
                        destPrevious = sourcePrevious;
                        // If SOURCEINDEX changed, the old inventory gets its whole previous
                        // quantity back and the new one is booked in full.
                        if (!Objects.equals(stored.getCell("SOURCEINDEX").asInteger(), line.getField("SOURCEINDEX").getIntValue())) {
                            int stockRef = Records.getInt(line, "STOCKREF");
                            short previousIndex = stored.getCell("SOURCEINDEX").asInteger().shortValue();
                            // Example: 4 units stored at inventory 1 with code 1 and 6 now at
                            // inventory 2: inventory 1 drops by 4, sourcePrevious becomes 0, and
                            // inventory 2 rises by 6 below.
                            updateStockTotals(database, stockRef, previousIndex, (short) sign, 0.0, sourcePrevious, (short) trCode);
                            sourcePrevious = 0.0;
                        }
                        // The destination side exists only for TRCODE 25 and is always booked with
                        // inventory code 2.
                        if (trCode == 25 && !Objects.equals(stored.getCell("DESTINDEX").asInteger(), line.getField("DESTINDEX").getIntValue())) {
                            int stockRef = Records.getInt(line, "STOCKREF");
                            short previousIndex = stored.getCell("DESTINDEX").asInteger().shortValue();
                            updateStockTotals(database, stockRef, previousIndex, (short) 2, 0.0, destPrevious, (short) trCode);
                            destPrevious = 0.0;
                        }
                    } else {
                        destPrevious = 0.0;
                        // A line not yet stored has nothing booked at its source or destination,
                        // so both previous amounts are 0.
                        sourcePrevious = 0.0;
                    }
                    int stockRef = Records.getInt(line, "STOCKREF");
                    short sourceIndex = line.getField("SOURCEINDEX").getIntValue().shortValue();
                    short trCodeValue = (short) trCode;
                    // With an unchanged inventory this books the difference: 4 stored and 6 now
                    // with code 1 raise ONHAND by 2.
                    updateStockTotals(database, stockRef, sourceIndex, (short) sign, newAmount, sourcePrevious, trCodeValue);
                    if (trCode == 25) {
                        int destStockRef = Records.getInt(line, "STOCKREF");
                        short destIndex = line.getField("DESTINDEX").getIntValue().shortValue();
                        // For a transfer the destination receives the same quantity change with
                        // code 2, the code that adds new minus previous.
                        updateStockTotals(database, destStockRef, destIndex, (short) 2, newAmount, destPrevious, trCodeValue);
                    }
                }
            }
        }

        // Stock fiche
        if (docType == 5 || docType == 4 || docType == 1 || docType == 11 || docType == 12 || docType == 13) {
            // The flags record which line tables already hold rows; the ordinal that
            // FieldDataTypeMap gives a column's LedgerTable decides which flag it sets.
            boolean hasHeaderLines = false;
            boolean hasStockLines = false;
            boolean hasArchiveLines = false;
            boolean hasEInvoiceLines = false;
            // Each column name goes through LedgerTable.valueOf, which throws
            // IllegalArgumentException for a name that is not a constant.
            for (Object item : getRecords().getColumns()) {
                RecordField column = (RecordField) item;
                int ordinal = FieldDataTypeMap.ordinal(LedgerTable.valueOf(column.getName()));
                if (ordinal == 1) {
                    hasHeaderLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 2) {
                    hasStockLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 15) {
                    hasArchiveLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 18) {
                    hasEInvoiceLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                }
            }
            // Nothing is written, and LOGICALREF is left unchanged, unless the table with ordinal
            // 2 has rows.
            if (hasStockLines) {
                // An empty detail row is added when none exists, so the later getRow(zero) for
                // EARCHIVEDET finds a row to fill.
                CardCollection archiveLines = ledger.getField("EARCHIVEDET").getLines();
                if (!hasArchiveLines) {
                    ((DocumentLines) archiveLines).addRow();
                }
                // The same holds for EINVOICEDET, which the save below reaches through row zero
                // when EINVOICE is 1.
                CardCollection eInvoiceLines = ledger.getField("EINVOICEDET").getLines();
                if (!hasEInvoiceLines) {
                    ((DocumentLines) eInvoiceLines).addRow();
                }
                int trCode = ledger.getField("TRCODE").getIntValue();
                // Totals are recomputed before anything is written, so header sums and line
                // amounts match the current lines.
                computeTotals();
                int sign;
                int ioCode;
                int groupCode;
                int lineTrCode;
                int returnCostType;
                // sign serves twice: as the inventory code for updateStockTotals and as the IOCODE
                // written on each line.
                switch (trCode) {
                    case 1:
                        sign = 1; ioCode = 1; groupCode = 1; lineTrCode = 1; returnCostType = 0;
                        break;
                    case 2:
                        sign = 1; ioCode = 1; groupCode = 2; lineTrCode = 2; returnCostType = 1;
                        break;
                    case 3:
                        sign = 1; ioCode = 1; groupCode = 2; lineTrCode = 3; returnCostType = 1;
                        break;
                    case 6:
                        sign = 4; ioCode = 3; groupCode = 1; lineTrCode = 6; returnCostType = 1;
                        break;
                    case 7:
                        sign = 4; ioCode = 3; groupCode = 2; lineTrCode = 7; returnCostType = 0;
                        break;
                    case 8:
                        sign = 4; ioCode = 3; groupCode = 2; lineTrCode = 8; returnCostType = 0;
                        break;
                    case 11:
                        sign = 4; ioCode = 3; groupCode = 3; lineTrCode = 11; returnCostType = 0;
                        break;
                    case 12:
                        sign = 4; ioCode = 3; groupCode = 3; lineTrCode = 12; returnCostType = 0;
                        break;
                    case 13:
                        sign = 1; ioCode = 1; groupCode = 3; lineTrCode = 13; returnCostType = 0;
                        break;
                    case 14:
                        sign = 1; ioCode = 1; groupCode = 3; lineTrCode = 14; returnCostType = 0;
                        break;
                    case 25:
                        sign = 3; ioCode = 2; groupCode = 3; lineTrCode = 25; returnCostType = 0;
                        break;
                    case 26:
                        sign = 1; ioCode = 1; groupCode = 1; lineTrCode = 26; returnCostType = 0;
                        break;
                    case 50:
                        sign = 1; ioCode = 1; groupCode = 3; lineTrCode = 50; returnCostType = 0;
                        break;
                    case 51:
                        sign = 4; ioCode = 3; groupCode = 3; lineTrCode = 51; returnCostType = 0;
                        break;
                    case 61:
                    case 62:
                    case 64:
                        // These codes get sign 0 and keep their own code as line code;
                        // updateStockTotals returns early for 61, 62 and 64, so they move no
                        // balance.
                        sign = 0; ioCode = 0; groupCode = 0; lineTrCode = trCode; returnCostType = 0;
                        break;
                    default:
                        // Unlisted codes get all zeros, which updateStockTotals treats like codes
                        // 3 and 4 (previous minus new).
                        sign = 0; ioCode = 0; groupCode = 0; lineTrCode = 0; returnCostType = 0;
                        break;
                }
                SQLiteDatabase database = DbHolder.instance.getDatabase();
                // Every write below, including the balance changes, belongs to this transaction
                // and is undone unless it is marked successful.
                database.beginTransaction();
                // Deletions are reversed before new bookings, so removed lines give back their
                // quantity before the remaining lines book theirs.
                new DeletedLineHandler().run(database, trCode, (byte) sign);
                new DeletedSerialHandler().run(database);
                new StockMovementHandler().run(database, trCode, (byte) sign);
                ledger.getField("IOCODE").setValue((byte) ioCode);
                ledger.getField("GRPCODE").setValue((byte) groupCode);
                ledger.getField("CAPIBLOCK_CREATEDBY").setValue(one);
                // The creation date comes from a new Date formatted as yyyy-MM-dd, not from the
                // captured calendar.
                ledger.getField("CAPIBLOCK_CREADEDDATE").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                // The hour, minute and second are those of the instant captured on entry.
                ledger.getField("CAPIBLOCK_CREATEDHOUR").setValue(calendar.get(Calendar.HOUR_OF_DAY));
                ledger.getField("CAPIBLOCK_CREATEDMIN").setValue(calendar.get(Calendar.MINUTE));
                ledger.getField("CAPIBLOCK_CREATEDSEC").setValue(calendar.get(Calendar.SECOND));
                // A GUID is created only when the field is empty, so saving an existing document
                // keeps its identifier.
                if (ledger.getField("GUID").getStringValue().equals("")) {
                    ledger.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
                }
                int ficheRef;
                // RECORDSTATUS 0 means the header was never stored: saveRecord gets no key and
                // inserts; otherwise LOGICALREF selects the row to update.
                if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                    ficheRef = LocalDatabase.saveRecord(database, "STFICHE", ledger.getFields(), new Integer[0]);
                } else {
                    ficheRef = LocalDatabase.saveRecord(database, "STFICHE", ledger.getFields(),
                            new Integer[]{ledger.getField("LOGICALREF").getIntValue()});
                }
                // The e-document detail is saved only after the fiche has a reference; any
                // exception here is swallowed and does not prevent the commit.
                if (ficheRef != -1) {
                    try {
                        int eInvoice = ledger.getField("EINVOICE").getIntValue();
                        if (eInvoice == 1) {
                            DocumentLines details = (DocumentLines) eInvoiceLines;
                            // STFREF ties the detail to the fiche reference just returned, the key
                            // postDocument uses to load it back.
                            details.getRow(zero).getField("STFREF").setValue(ficheRef);
                            if (details.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                                LocalDatabase.saveRecord(database, "EINVOICEDET", details.getRow(zero).getFields(), new Integer[0]).intValue();
                            } else {
                                LocalDatabase.saveRecord(database, "EINVOICEDET", details.getRow(zero).getFields(),
                                        new Integer[]{details.getRow(zero).getField("LOGICALREF").getIntValue()}).intValue();
                            }
                        } else if (eInvoice == 2) {
                            DocumentLines details = (DocumentLines) archiveLines;
                            details.getRow(zero).getField("STFREF").setValue(ficheRef);
                            if (details.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                                LocalDatabase.saveRecord(database, "EARCHIVEDET", details.getRow(zero).getFields(), new Integer[0]).intValue();
                            } else {
                                LocalDatabase.saveRecord(database, "EARCHIVEDET", details.getRow(zero).getFields(),
                                        new Integer[]{details.getRow(zero).getField("LOGICALREF").getIntValue()}).intValue();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                // a warehouse transfer books every line twice: outgoing and incoming
                int passes = lineTrCode == 25 ? 2 : 1;
                // lineResult holds the result of the last line saved; the commit test below looks
                // only at it and the fiche reference.
                int lineResult;
                if (ficheRef != -1) {
                    Record[] lines = ((DocumentLines) ledger.getField("STLINE").getLines()).getRows();
                    lineResult = 0;
                    // parentLineRef starts at 0, so discount or promotion lines placed before any
                    // stock line get 0 as parent.
                    int parentLineRef = 0;
                    Integer lineNo = zero;
                    for (Record line : lines) {
                        for (int pass = 0; pass < passes; pass++) {
                            // Pass 0 takes the next number and pass 1 reuses it: two transfer
                            // lines become rows 1, 1, 2, 2, while other documents number 1, 2, 3.
                            Integer currentLineNo = pass == 0 ? Integer.valueOf(lineNo.intValue() + 1) : lineNo;
                            // Source and destination values come from the header on every pass, so
                            // lines cannot keep their own inventories in this document.
                            int sourceIndex = ledger.getField("SOURCEINDEX").getIntValue();
                            int sourceCostGroup = ledger.getField("SOURCECOSTGRP").getIntValue();
                            int destIndex = ledger.getField("DESTINDEX").getIntValue();
                            int destCostGroup = ledger.getField("DESTCOSTGRP").getIntValue();
                            // Pass 0 of a transfer is the outgoing row with IOCODE 3; for other
                            // documents IOCODE is the sign chosen by TRCODE.
                            int lineIoCode = lineTrCode == 25 && pass == 0 ? 3 : sign;
                            // The incoming row swaps source and destination and uses IOCODE 2, the
                            // code postDocument leaves out when loading TRCODE 25 lines.
                            if (lineTrCode == 25 && pass == 1) {
                                sourceIndex = ledger.getField("DESTINDEX").getIntValue();
                                sourceCostGroup = ledger.getField("DESTCOSTGRP").getIntValue();
                                destIndex = ledger.getField("SOURCEINDEX").getIntValue();
                                destCostGroup = ledger.getField("SOURCECOSTGRP").getIntValue();
                                lineIoCode = 2;
                            }
                            // The same in-memory line is rewritten on each pass, so after a
                            // transfer it holds the incoming row's values.
                            line.getField("SOURCEINDEX").setValue(sourceIndex);
                            line.getField("SOURCECOSTGRP").setValue(sourceCostGroup);
                            line.getField("DESTINDEX").setValue(destIndex);
                            line.getField("DESTCOSTGRP").setValue(destCostGroup);
                            line.getField("TRCODE").setValue(trCode);
                            line.getField("IOCODE").setValue((byte) lineIoCode);
                            line.getField("STFICHEREF").setValue(ficheRef);
                            line.getField("STFICHELNNO").setValue(currentLineNo);
                            // Calendar.MONTH counts from 0, hence the + 1 for MONTH_.
                            line.getField("MONTH_").setValue(calendar.get(Calendar.MONTH) + 1);
                            line.getField("YEAR_").setValue(calendar.get(Calendar.YEAR));
                            line.getField("CLIENTREF").setValue(ledger.getField("CLIENTREF").getIntValue());
                            line.getField("DATE_").setValue(ledger.getField("DATE_").getStringValue());
                            // Discount and promotion lines attached to a line (LINETYPE 2 or 1,
                            // GLOBTRANS 0) get the reference of the last LINETYPE 0 line saved
                            // before them, so they must follow their parent in table order.
                            if ((line.getField("LINETYPE").getIntValue().intValue() == 2
                                    || Records.getInt(line, "LINETYPE") == 1)
                                    && Records.getInt(line, "GLOBTRANS") == 0) {
                                line.getField("PARENTLNREF").setValue(parentLineRef);
                            }
                            line.getField("SALESMANREF").setValue(ledger.getField("SALESMANREF").getValue());
                            // Deposit lines (LINETYPE 5) are stored with positive amounts: a
                            // negative AMOUNT flips TOTAL, a negative LINENET is flipped and a
                            // negative VATMATRAH becomes 0.
                            if (line.getField("LINETYPE").getIntValue().intValue() == 5) {
                                if (Records.getDouble(line, "AMOUNT") < 0.0) {
                                    line.getField("TOTAL").setValue(line.getField("TOTAL").getDoubleValue() * -1.0);
                                }
                                if (Records.getDouble(line, "VATMATRAH") < 0.0) {
                                    line.getField("VATMATRAH").setValue(zero);
                                }
                                if (Records.getDouble(line, "LINENET") < 0.0) {
                                    line.getField("LINENET").setValue(line.getField("LINENET").getDoubleValue() * -1.0);
                                }
                            }
                            line.getField("RETCOSTTYPE").setValue(returnCostType);
                            int lineRef;
                            // A new line is inserted on each pass, so a new transfer line yields
                            // two STLINE rows.
                            if (line.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                                lineRef = LocalDatabase.saveRecord(database, "STLINE", line.getFields(), new Integer[0]);
                            } else if (pass != 0) {
                                QueryResult incoming = DbHolder.instance.queryTable("SELECT LOGICALREF FROM STLINE WHERE IOCODE=2 AND STFICHEREF="
                                        + String.valueOf(ficheRef) + " AND STFICHELNNO=" + currentLineNo).rows.get(zero);
                                lineRef = LocalDatabase.saveRecord(database, "STLINE", line.getFields(),
                                        new Integer[]{incoming.getCell("LOGICALREF").asInteger()});
                            } else {
                                lineRef = LocalDatabase.saveRecord(database, "STLINE", line.getFields(),
                                        new Integer[]{line.getField("LOGICALREF").getIntValue()});
                            }
                            // A failed save (-1) is recorded here and ends the passes for this
                            // line; lineNo still advances.
                            lineResult = lineRef;
                            lineNo = currentLineNo;
                            if (lineRef == -1) {
                                break;
                            }
                            // Only LINETYPE 0 lines become parents for the discount and promotion
                            // lines that follow.
                            if (Records.getInt(line, "LINETYPE") == 0) {
                                parentLineRef = lineRef;
                            }
                            // Serial rows are written on pass 0 only, so a transfer's serials are
                            // stored once and point to the outgoing row.
                            if (pass == 0) {
                                Record[] serials = ((DocumentLines) line.getField("SLTRANS").getLines()).getRows();
                                for (Record serial : serials) {
                                    double amount = Records.getDouble(serial, "AMOUNT");
                                    try {
                                        // Row 0 of the ledger-level SLTRANS table serves as the
                                        // record that is filled and saved for each serial.
                                        DocumentLines serialTrans = (DocumentLines) ledger.getField("SLTRANS").getLines();
                                        serialTrans.addRow();
                                        // For the listed codes the serial data comes from the
                                        // line's own serial row; for all other codes the lot is
                                        // looked up in SERILOTN.
                                        if (trCode != 6 && trCode != 7 && trCode != 8
                                                && trCode != 11 && trCode != 12 && trCode != 51
                                                && trCode != 25) {
                                            // The lot must have state 0 and match the serial's
                                            // type, reference and the line's stock item.
                                            String sql = "SELECT * FROM SERILOTN WHERE (SLTYPE = " + serial.getField("SLTYPE").getIntValue()
                                                    + ") AND (STATE = 0) AND (LOGICALREF=" + serial.getField("SLREF").getIntValue()
                                                    + ") AND (ITEMREF =" + line.getField("STOCKREF").getIntValue() + ")";
                                            // With no matching lot rows.get(0) throws; the catch
                                            // below skips that serial and the save carries on.
                                            QueryResult lot = (QueryResult) DbHolder.instance.queryTable(sql).rows.get(0);
                                            serialTrans.getRow(zero).getField("STFICHEREF").setValue(ficheRef);
                                            serialTrans.getRow(zero).getField("STTRANSREF").setValue(lineRef);
                                            serialTrans.getRow(zero).getField("INTRANSREF").setValue(zero);
                                            serialTrans.getRow(zero).getField("INSLTRANSREF").setValue(zero);
                                            serialTrans.getRow(zero).getField("INSLAMOUNT").setValue(zero);
                                            serialTrans.getRow(zero).getField("LINENR").setValue(line.getField("STFICHELNNO").getIntValue());
                                            serialTrans.getRow(zero).getField("ITEMREF").setValue(lot.getCell("ITEMREF").asInteger());
                                            serialTrans.getRow(zero).getField("DATE_").setValue(ledger.getField("DATE_").getStringValue());
                                            serialTrans.getRow(zero).getField("IOCODE").setValue(line.getField("IOCODE").getValue());
                                            serialTrans.getRow(zero).getField("INVENNO").setValue(ledger.getField("SOURCEINDEX").getIntValue());
                                            serialTrans.getRow(zero).getField("FICHETYPE").setValue(ledger.getField("TRCODE").getIntValue());
                                            serialTrans.getRow(zero).getField("SLTYPE").setValue(lot.getCell("SLTYPE").asInteger());
                                            serialTrans.getRow(zero).getField("SLREF").setValue(lot.getCell("LOGICALREF").asInteger());
                                            serialTrans.getRow(zero).getField("LOCREF").setValue(zero);
                                            serialTrans.getRow(zero).getField("MAINAMOUNT").setValue(amount);
                                            serialTrans.getRow(zero).getField("UOMREF").setValue(line.getField("UOMREF").getIntValue());
                                            serialTrans.getRow(zero).getField("AMOUNT").setValue(amount);
                                            serialTrans.getRow(zero).getField("UINFO1").setValue(line.getField("UINFO1").getDoubleValue());
                                            serialTrans.getRow(zero).getField("UINFO2").setValue(line.getField("UINFO2").getDoubleValue());
                                            serialTrans.getRow(zero).getField("EXPDATE").setValue(ledger.getField("DATE_").getStringValue());
                                            serialTrans.getRow(zero).getField("OUTCOST").setValue(line.getField("PRICE").getDoubleValue());
                                            // Lots of type 2 get state 1 once booked by this path,
                                            // which also takes them out of the state 0 lookup
                                            // above.
                                            if (lot.getCell("SLTYPE").asInteger().intValue() == 2) {
                                                database.execSQL("UPDATE SERILOTN SET STATE=1 WHERE LOGICALREF="
                                                        + lot.getCell("LOGICALREF").asInteger());
                                            }
                                        } else {
                                            // Here the incoming references, amount and cost come
                                            // from the serial row itself rather than from
                                            // SERILOTN.
                                            Integer inventoryNo = ledger.getField("SOURCEINDEX").getIntValue();
                                            serialTrans.getRow(zero).getField("STFICHEREF").setValue(ficheRef);
                                            serialTrans.getRow(zero).getField("STTRANSREF").setValue(lineRef);
                                            serialTrans.getRow(zero).getField("INTRANSREF").setValue(serial.getField("INTRANSREF").getIntValue());
                                            serialTrans.getRow(zero).getField("INSLTRANSREF").setValue(serial.getField("INSLTRANSREF").getIntValue());
                                            serialTrans.getRow(zero).getField("INSLAMOUNT").setValue(amount);
                                            serialTrans.getRow(zero).getField("LINENR").setValue(line.getField("STFICHELNNO").getIntValue());
                                            serialTrans.getRow(zero).getField("ITEMREF").setValue(serial.getField("ITEMREF").getIntValue());
                                            serialTrans.getRow(zero).getField("DATE_").setValue(ledger.getField("DATE_").getStringValue());
                                            serialTrans.getRow(zero).getField("IOCODE").setValue(line.getField("IOCODE").getValue());
                                            serialTrans.getRow(zero).getField("INVENNO").setValue(inventoryNo);
                                            serialTrans.getRow(zero).getField("FICHETYPE").setValue(ledger.getField("TRCODE").getIntValue());
                                            serialTrans.getRow(zero).getField("SLTYPE").setValue(serial.getField("SLTYPE").getIntValue());
                                            serialTrans.getRow(zero).getField("SLREF").setValue(serial.getField("SLREF").getIntValue());
                                            serialTrans.getRow(zero).getField("LOCREF").setValue(zero);
                                            serialTrans.getRow(zero).getField("MAINAMOUNT").setValue(amount);
                                            serialTrans.getRow(zero).getField("UOMREF").setValue(line.getField("UOMREF").getIntValue());
                                            serialTrans.getRow(zero).getField("AMOUNT").setValue(amount);
                                            serialTrans.getRow(zero).getField("UINFO1").setValue(line.getField("UINFO1").getDoubleValue());
                                            serialTrans.getRow(zero).getField("UINFO2").setValue(line.getField("UINFO2").getDoubleValue());
                                            serialTrans.getRow(zero).getField("EXPDATE").setValue(ledger.getField("DATE_").getStringValue());
                                            serialTrans.getRow(zero).getField("OUTCOST").setValue(serial.getField("OUTCOST").getDoubleValue());
                                            // This path marks type 2 lots with state 2 instead of
                                            // 1.
                                            if (serial.getField("SLTYPE").getIntValue().intValue() == 2) {
                                                database.execSQL("UPDATE SERILOTN SET STATE=2 WHERE LOGICALREF="
                                                        + serial.getField("SLREF").getIntValue());
                                            }
                                        }
                                        // Insert or update is decided by the serial's own
                                        // RECORDSTATUS.
                                        if (serial.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                                            LocalDatabase.saveRecord(database, "SLTRANS", serialTrans.getRow(zero).getFields(), new Integer[0]);
                                        } else {
                                            LocalDatabase.saveRecord(database, "SLTRANS", serialTrans.getRow(zero).getFields(),
                                                    new Integer[]{serial.getField("LOGICALREF").getIntValue()});
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                } else {
                    lineResult = 0;
                }
                // The fiche commits only when the fiche and the last line saved succeeded; a
                // failed serial save does not block it.
                if (ficheRef != -1 && lineResult != -1) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    // LOGICALREF gets the fiche reference after the commit, so a following save
                    // updates this fiche instead of inserting it again.
                    ledger.getField("LOGICALREF").setValue(ficheRef);
                } else {
                    // Ending without setTransactionSuccessful rolls back every write of this save,
                    // including the stock balance changes.
                    database.endTransaction();
                    ledger.getField("LOGICALREF").setValue(minusOne);
                    this.errorMessage = "";
                }
            }
        }

        // Updates the client balance, reversing the stored amount of an edited document.
        final class ClientBalanceHandler {
            /**
             * Books the client balance change of the document: for a stored document it first
             * reads the previous amount from the header table named by ficheType, then passes new
             * and previous amounts to updateClientTotals.
             */
            public final void run(Integer clientRef, Double amount, Short branch, SQLiteDatabase database, byte sign) {
                double previousAmount;
                if (ledger.getField("RECORDSTATUS").getIntValue().equals(1)) {
                    String table = ficheType;
                    QueryResult previous;
                    short previousBranch;
                    // The header table is recognized by substring, so ficheType decides which
                    // stored column counts as the previous amount.
                    if (table.contains("INVOICE")) {
                        previous = (QueryResult) DbHolder.instance.queryTable("SELECT NETTOTAL, BRANCH FROM INVOICE WHERE LOGICALREF="
                                + ledger.getField("LOGICALREF").getIntValue()).rows.get(0);
                        previousAmount = previous.getCell("NETTOTAL").asDouble();
                        previousBranch = previous.getCell("BRANCH").asInteger().shortValue();
                    } else if (table.contains("CSROLL")) {
                        previous = (QueryResult) DbHolder.instance.queryTable("SELECT TOTAL, BRANCH FROM CSROLL WHERE LOGICALREF="
                                + ledger.getField("LOGICALREF").getIntValue()).rows.get(0);
                        previousAmount = previous.getCell("TOTAL").asDouble();
                        previousBranch = previous.getCell("BRANCH").asInteger().shortValue();
                    } else if (table.contains("KSLINES")) {
                        previous = (QueryResult) DbHolder.instance.queryTable("SELECT AMOUNT, BRANCH FROM KSLINES WHERE LOGICALREF="
                                + ledger.getField("LOGICALREF").getIntValue()).rows.get(0);
                        previousAmount = previous.getCell("AMOUNT").asDouble();
                        previousBranch = previous.getCell("BRANCH").asInteger().shortValue();
                    } else if (table.contains("CLFICHE")) {
                        previous = (QueryResult) DbHolder.instance.queryTable("SELECT CREDIT, DEBIT, BRANCH FROM CLFICHE WHERE LOGICALREF="
                                + ledger.getField("LOGICALREF").getIntValue()).rows.get(0);
                        // For client fiches the previous amount comes from CREDIT when sign is 1
                        // and from DEBIT otherwise, matching the column the caller passes as the
                        // new amount.
                        previousAmount = previous.getCell(sign == 1 ? "CREDIT" : "DEBIT").asDouble();
                        previousBranch = previous.getCell("BRANCH").asInteger().shortValue();
                    } else {
                        // Other tables, or an empty ficheType, give a previous amount of 0, so the
                        // full new amount is booked.
                        previousAmount = 0.0;
                        previousBranch = 0;
                    }
                    // When the branch changed, the previous amount is taken off the old branch and
                    // the new branch receives the full new amount.
                    if (branch.shortValue() != previousBranch) {
                        // Passing 0 as new and the previous amount reverses it: with sign 1 and
                        // 100 stored, CREDIT at the old branch drops by 100.
                        updateClientTotals(database, clientRef, sign, 0.0, previousAmount, previousBranch);
                        previousAmount = 0.0;
                    }
                } else {
                    previousAmount = 0.0;
                }
                double newAmount = amount;
                short currentBranch = branch;
                // Unchanged branch: stored 100 and now 120 with sign 1 add 20 to CREDIT; with sign
                // 0 they add 20 to DEBIT.
                updateClientTotals(database, clientRef, sign, newAmount, previousAmount, currentBranch);
            }
        }

        // Invoice
        if (docType == 7 || docType == 6) {
            // The flags record which of the invoice's line tables already hold rows, chosen by
            // their FieldDataTypeMap ordinal.
            boolean hasStFiche = false;
            boolean hasStockLines = false;
            boolean hasClientLines = false;
            boolean hasPayments = false;
            boolean hasArchiveLines = false;
            for (Object item : getRecords().getColumns()) {
                RecordField column = (RecordField) item;
                int ordinal = FieldDataTypeMap.ordinal(LedgerTable.valueOf(column.getName()));
                if (ordinal == 1) {
                    hasStFiche = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 2) {
                    hasStockLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 4) {
                    hasClientLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 6) {
                    hasPayments = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 15) {
                    hasArchiveLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                }
            }
            // Nothing is written unless the table with ordinal 2 has rows.
            if (hasStockLines) {
                // STFICHE, CLFLINE, PAYTRANS and EARCHIVEDET each get an empty row when empty, so
                // every getRow(zero) below finds a row.
                CardCollection stFicheLines = ledger.getField("STFICHE").getLines();
                if (!hasStFiche) {
                    ((DocumentLines) stFicheLines).addRow();
                }
                CardCollection clientLines = ledger.getField("CLFLINE").getLines();
                if (!hasClientLines) {
                    ((DocumentLines) clientLines).addRow();
                }
                CardCollection paymentLines = ledger.getField("PAYTRANS").getLines();
                if (!hasPayments) {
                    ((DocumentLines) paymentLines).addRow();
                }
                CardCollection archiveLines = ledger.getField("EARCHIVEDET").getLines();
                if (!hasArchiveLines) {
                    ((DocumentLines) archiveLines).addRow();
                }
                int trCode = ledger.getField("TRCODE").getIntValue();
                // Totals come first because NETTOTAL feeds the client balance, TRNET and the
                // client line amount below.
                computeTotals();
                int sign;
                int clientSign;
                int groupCode;
                int ioCode;
                int clientTrCode;
                int returnCostType;
                // Besides the stock sign, each code fixes the client side: clientSign 1 for codes
                // 1 to 3, and clientTrCode 0 for codes that post no client movement.
                switch (trCode) {
                    case 1:
                        sign = 1; clientSign = 1; groupCode = 1; ioCode = 1; clientTrCode = 31; returnCostType = 0;
                        break;
                    case 2:
                        sign = 1; clientSign = 1; groupCode = 2; ioCode = 1; clientTrCode = 32; returnCostType = 1;
                        break;
                    case 3:
                        sign = 1; clientSign = 1; groupCode = 2; ioCode = 1; clientTrCode = 33; returnCostType = 1;
                        break;
                    case 6:
                        sign = 4; clientSign = 0; groupCode = 1; ioCode = 3; clientTrCode = 36; returnCostType = 1;
                        break;
                    case 7:
                        sign = 4; clientSign = 0; groupCode = 2; ioCode = 3; clientTrCode = 37; returnCostType = 0;
                        break;
                    case 8:
                        sign = 4; clientSign = 0; groupCode = 2; ioCode = 3; clientTrCode = 38; returnCostType = 0;
                        break;
                    case 11:
                    case 12:
                    case 51:
                        sign = 4; clientSign = 0; groupCode = 3; ioCode = 3; clientTrCode = 0; returnCostType = 0;
                        break;
                    case 13:
                    case 14:
                    case 50:
                        sign = 1; clientSign = 0; groupCode = 3; ioCode = 1; clientTrCode = 0; returnCostType = 0;
                        break;
                    case 25:
                        sign = 3; clientSign = 0; groupCode = 3; ioCode = 2; clientTrCode = 0; returnCostType = 0;
                        break;
                    case 26:
                        sign = 1; clientSign = 0; groupCode = 1; ioCode = 1; clientTrCode = 0; returnCostType = 0;
                        break;
                    default:
                        sign = 0; clientSign = 0; groupCode = 0; ioCode = 0; clientTrCode = 0; returnCostType = 0;
                        break;
                }
                SQLiteDatabase database = DbHolder.instance.getDatabase();
                database.beginTransaction();
                // The balance handler runs before the INVOICE row is rewritten, so the NETTOTAL it
                // reads is the one stored by the last save.
                new ClientBalanceHandler().run(ledger.getField("CLIENTREF").getIntValue(), ledger.getField("NETTOTAL").getDoubleValue(),
                        ledger.getField("BRANCH").getIntValue().shortValue(), database, (byte) clientSign);
                new DeletedLineHandler().run(database, trCode, (byte) sign);
                new DeletedSerialHandler().run(database);
                // Stock reversals and bookings run in the same order as for stock fiches, before
                // any line is rewritten.
                new StockMovementHandler().run(database, trCode, (byte) sign);
                if (ledger.getField("EINVOICE").getIntValue().intValue() == 1 || ledger.getField("EINVOICE").getIntValue().intValue() == 2) {
                    ledger.getField("EINVOICE").getIntValue().intValue();
                    ledger.getField("EINVOICE").getIntValue().intValue();
                }
                ledger.getField("GRPCODE").setValue((byte) groupCode);
                if (trCode == 7 || trCode == 2) {
                    // Codes 7 and 2 get GVATINC 1; the other codes leave the stored value.
                    ledger.getField("GVATINC").setValue(one);
                }
                // These header fields receive fixed values on every invoice save.
                ledger.getField("ENTEGSET").setValue(247);
                ledger.getField("VAT").setValue(18);
                ledger.getField("DEDUCTIONPART1").setValue(two);
                ledger.getField("DEDUCTIONPART2").setValue(three);
                ledger.getField("CAPIBLOCK_CREATEDBY").setValue(one);
                ledger.getField("CAPIBLOCK_CREADEDDATE").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                ledger.getField("CAPIBLOCK_CREATEDHOUR").setValue(calendar.get(Calendar.HOUR_OF_DAY));
                ledger.getField("CAPIBLOCK_CREATEDMIN").setValue(calendar.get(Calendar.MINUTE));
                ledger.getField("CAPIBLOCK_CREATEDSEC").setValue(calendar.get(Calendar.SECOND));
                if ("".equals(ledger.getField("GUID").getStringValue())) {
                    ledger.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
                }
                // TRNET left at 0 takes NETTOTAL, so a document without a separate transaction
                // amount carries its net total.
                if (ledger.getField("TRNET").getDoubleValue().doubleValue() == 0.0) {
                    ledger.getField("TRNET").setValue(ledger.getField("NETTOTAL").getValue());
                }
                DocumentLines ficheLines = (DocumentLines) stFicheLines;
                // Read the Records chain from the innermost call outward: it pairs the ledger's
                // FICHENO with INVNO of row 0 of the stock fiche table, gives BILLED and FICHECNT
                // the value one, pairs GRPCODE and TRCODE with fields of the same name, and the
                // final setValue writes ioCode into IOCODE.
                Records.copyField(ledger, "TRCODE",
                        Records.copyField(ledger, "GRPCODE",
                        Records.setField(Records.setField(Records.copyField(ledger, "FICHENO", ficheLines.getRow(zero).getField("INVNO"), ficheLines,
                        zero), "BILLED", one, ficheLines, zero), "FICHECNT", one, ficheLines, zero)
                        .getField("GRPCODE"), ficheLines, zero).getField("TRCODE"), ficheLines, zero).getField("IOCODE").setValue((byte) ioCode);
                // Innermost first, this chain pairs CLIENTREF, SOURCEINDEX, SOURCECOSTGRP, BRANCH
                // and DATE_ with same-named fields, TIME_ with FTIME, then SALESMANREF, SPECODE
                // and GENEXCTYP, sets DISPSTATUS to one and RECSTATUS to zero, and pairs the four
                // creation fields up to the minute.
                Record headerLine = Records.copyField(ledger, "CAPIBLOCK_CREATEDMIN",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDHOUR",
                        Records.copyField(ledger, "CAPIBLOCK_CREADEDDATE",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDBY",
                        Records.setField(Records.setField(Records.copyField(ledger, "GENEXCTYP",
                        Records.copyField(ledger, "SPECODE",
                        Records.copyField(ledger, "SALESMANREF",
                        Records.copyField(ledger, "TIME_",
                        Records.copyField(ledger, "DATE_",
                        Records.copyField(ledger, "BRANCH",
                        Records.copyField(ledger, "SOURCECOSTGRP",
                        Records.copyField(ledger, "SOURCEINDEX",
                        Records.copyField(ledger, "CLIENTREF", ficheLines.getRow(zero).getField("CLIENTREF"), ficheLines, zero)
                        .getField("SOURCEINDEX"), ficheLines, zero).getField("SOURCECOSTGRP"), ficheLines, zero).getField("BRANCH"), ficheLines,
                        zero).getField("DATE_"), ficheLines, zero).getField("FTIME"), ficheLines, zero).getField("SALESMANREF"), ficheLines,
                        zero).getField("SPECODE"), ficheLines, zero).getField("GENEXCTYP"), ficheLines, zero), "DISPSTATUS",
                        one, ficheLines, zero), "RECSTATUS", zero, ficheLines, zero).getField("CAPIBLOCK_CREATEDBY"),
                        ficheLines, zero).getField("CAPIBLOCK_CREADEDDATE"), ficheLines, zero).getField("CAPIBLOCK_CREATEDHOUR"), ficheLines,
                        zero).getField("CAPIBLOCK_CREATEDMIN"), ficheLines, zero);
                // Continuing from the returned record, it pairs the creation second and the header
                // totals from ADDDISCOUNTS to NETTOTAL, TOTALDEPOZITO, both deduction parts, the
                // report and transaction currency fields and GENEXCTYP, then sets LINEEXCTYP from
                // the ledger.
                Records.copyField(ledger, "GENEXCTYP",
                        Records.copyField(ledger, "TRNET",
                        Records.copyField(ledger, "TRRATE",
                        Records.copyField(ledger, "TRCURR",
                        Records.copyField(ledger, "REPORTNET",
                        Records.copyField(ledger, "REPORTRATE",
                        Records.copyField(ledger, "DEDUCTIONPART2",
                        Records.copyField(ledger, "DEDUCTIONPART1",
                        Records.copyField(ledger, "TOTALDEPOZITO",
                        Records.copyField(ledger, "NETTOTAL",
                        Records.copyField(ledger, "GROSSTOTAL",
                        Records.copyField(ledger, "TOTALVAT",
                        Records.copyField(ledger, "TOTALDISCOUNTED",
                        Records.copyField(ledger, "TOTALDISCOUNTS",
                        Records.copyField(ledger, "ADDDISCOUNTS",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDSEC", headerLine.getField("CAPIBLOCK_CREATEDSEC"), ficheLines,
                        zero).getField("ADDDISCOUNTS"), ficheLines, zero).getField("TOTALDISCOUNTS"), ficheLines, zero)
                        .getField("TOTALDISCOUNTED"), ficheLines, zero).getField("TOTALVAT"), ficheLines, zero).getField("GROSSTOTAL"), ficheLines,
                        zero).getField("NETTOTAL"), ficheLines, zero).getField("TOTALDEPOZITO"), ficheLines, zero)
                        .getField("DEDUCTIONPART1"), ficheLines, zero).getField("DEDUCTIONPART2"), ficheLines, zero).getField("REPORTRATE"), ficheLines,
                        zero).getField("REPORTNET"), ficheLines, zero).getField("TRCURR"), ficheLines, zero).getField("TRRATE"), ficheLines,
                        zero).getField("TRNET"), ficheLines, zero).getField("GENEXCTYP"), ficheLines, zero).getField("LINEEXCTYP")
                        .setValue(ledger.getField("LINEEXCTYP").getValue());
                DocumentLines clfLines = (DocumentLines) clientLines;
                // The client line starts from the ledger's CLIENTREF, then gets MODULENR four and
                // the clientTrCode chosen above.
                Record clientLine = Records.copyField(ledger, "CLIENTREF", clfLines.getRow(zero).getField("CLIENTREF"), clfLines, zero);
                Records.setField(clientLine, "MODULENR", four, clfLines, zero).getField("TRCODE").setValue((byte) clientTrCode);
                // SIGN on the client line follows clientSign, so purchase-type codes and
                // sales-type codes post to opposite sides.
                clfLines.getRow(zero).getField("SIGN").setValue((byte) clientSign);
                clfLines.getRow(zero).getField("LINENR").setValue(zero);
                // Innermost first, DATE_ pairs with DATE_, FICHENO with TRANNO and NETTOTAL with
                // AMOUNT; the four account references are set to zero, and MONTH_ comes from the
                // captured calendar.
                Records.setField(Records.setField(Records.setField(Records.setField(Records.copyField(ledger, "NETTOTAL",
                        Records.copyField(ledger, "FICHENO",
                        Records.copyField(ledger, "DATE_", clfLines.getRow(zero).getField("DATE_"), clfLines, zero)
                        .getField("TRANNO"), clfLines, zero).getField("AMOUNT"), clfLines, zero), "CLACCREF", zero, clfLines,
                        zero), "CASHACCOUNTREF", zero, clfLines, zero), "PAYDEFREF", zero, clfLines,
                        zero), "BANKACCREF", zero, clfLines, zero).getField("MONTH_").setValue(calendar.get(Calendar.MONTH) + 1);
                clfLines.getRow(zero).getField("YEAR_").setValue(calendar.get(Calendar.YEAR));
                // This chain pairs BRANCH and DEPARTMENT, TIME_ with FTIME, the five creation
                // fields, the report and transaction currency fields, and ends by setting
                // SALESMANREF.
                Records.copyField(ledger, "TRNET",
                        Records.copyField(ledger, "TRRATE",
                        Records.copyField(ledger, "TRCURR",
                        Records.copyField(ledger, "REPORTNET",
                        Records.copyField(ledger, "REPORTRATE",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDSEC",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDMIN",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDHOUR",
                        Records.copyField(ledger, "CAPIBLOCK_CREADEDDATE",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDBY",
                        Records.copyField(ledger, "TIME_",
                        Records.copyField(ledger, "DEPARTMENT",
                        Records.copyField(ledger, "BRANCH", clfLines.getRow(zero).getField("BRANCH"), clfLines, zero)
                        .getField("DEPARTMENT"), clfLines, zero).getField("FTIME"), clfLines, zero).getField("CAPIBLOCK_CREATEDBY"), clfLines,
                        zero).getField("CAPIBLOCK_CREADEDDATE"), clfLines, zero).getField("CAPIBLOCK_CREATEDHOUR"), clfLines,
                        zero).getField("CAPIBLOCK_CREATEDMIN"), clfLines, zero).getField("CAPIBLOCK_CREATEDSEC"), clfLines, zero)
                        .getField("REPORTRATE"), clfLines, zero).getField("REPORTNET"), clfLines, zero).getField("TRCURR"), clfLines, zero)
                        .getField("TRRATE"), clfLines, zero).getField("TRNET"), clfLines, zero).getField("SALESMANREF")
                        .setValue(ledger.getField("SALESMANREF").getValue());
                DocumentLines payLines = (DocumentLines) paymentLines;
                // The payment pairs CLIENTREF with CARDREF, gets MODULENR four and the same sign
                // as the client line.
                Records.setField(Records.copyField(ledger, "CLIENTREF", payLines.getRow(zero).getField("CARDREF"), payLines, zero),
                        "MODULENR", four, payLines, zero).getField("SIGN").setValue((byte) clientSign);
                // TRCODE pairs with the payment's TRCODE and CROSSREF is set to zero; the returned
                // record continues the chain below.
                Record crossLine = Records.setField(Records.copyField(ledger, "TRCODE", payLines.getRow(zero).getField("TRCODE"), payLines,
                        zero), "CROSSREF", zero, payLines, zero);
                // PAYNO gets one, BANKACCREF and PAYMENTTYPE zero, and the ledger's DATE_ is given
                // to DATE_, PROCDATE and DISCDUEDATE.
                Records.copyField(ledger, "DATE_",
                        Records.copyField(ledger, "DATE_",
                        Records.setField(Records.setField(Records.setField(crossLine, "PAYNO", one, payLines, zero), "BANKACCREF", zero, payLines,
                        zero), "PAYMENTTYPE", zero, payLines, zero).getField("DATE_"), payLines, zero).getField("PROCDATE"),
                        payLines, zero).getField("DISCDUEDATE").setValue(ledger.getField("DATE_").getValue());
                // With a payment plan the first PAYLINES row is read; any failure, such as no row,
                // leaves the dates set above.
                if (ledger.getField("PAYDEFREF").getIntValue().intValue() != 0) {
                    try {
                        QueryResult plan = (QueryResult) DbHolder.instance.queryTable(new StringBuilder()
                                .append("SELECT FORMULA, DAY_ FROM PAYLINES WHERE PAYPLANREF=")
                                .append(ledger.getField("PAYDEFREF").getIntValue()).toString()).rows.get(0);
                        String formula = plan.getCell("FORMULA").asString();
                        Double.valueOf(plan.getCell("DAY_").asString()).doubleValue();
                        // Formula P1 moves the due date and the payment date to today's date.
                        if ("P1".equals(formula)) {
                            payLines.getRow(zero).getField("DISCDUEDATE").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                            payLines.getRow(zero).getField("DATE_").setValue(payLines.getRow(zero).getField("DISCDUEDATE").getValue());
                        }
                    } catch (Exception ignored) {
                    }
                }
                payLines.getRow(zero).getField("CROSSTOTAL").setValue(zero);
                // Innermost first, REPORTRATE, TRCURR, TRRATE and TRNET pair with same-named
                // payment fields, then TRNET goes to TOTAL, TRCURR to PAYTRCURR, TRRATE to
                // PAYTRRATE, and PAYTRNET gets the ledger's TRNET.
                Records.copyField(ledger, "TRRATE",
                        Records.copyField(ledger, "TRCURR",
                        Records.copyField(ledger, "TRNET",
                        Records.copyField(ledger, "TRNET",
                        Records.copyField(ledger, "TRRATE",
                        Records.copyField(ledger, "TRCURR",
                        Records.copyField(ledger, "REPORTRATE", payLines.getRow(zero).getField("REPORTRATE"), payLines,
                        zero).getField("TRCURR"), payLines, zero).getField("TRRATE"), payLines, zero).getField("TRNET"), payLines, zero)
                        .getField("TOTAL"), payLines, zero).getField("PAYTRCURR"), payLines, zero).getField("PAYTRRATE"), payLines, zero)
                        .getField("PAYTRNET").setValue(ledger.getField("TRNET").getValue());
                // A zero TRRATE clears the currency and net fields of the payment again, both the
                // transaction and the pay-currency pairs.
                if (ledger.getField("TRRATE").getDoubleValue().doubleValue() == 0.0) {
                    payLines.getRow(zero).getField("TRCURR").setValue(zero);
                    payLines.getRow(zero).getField("TRNET").setValue(zeroAmount);
                    Records.setField(payLines.getRow(zero), "PAYTRCURR", zero, payLines, zero).getField("PAYTRNET").setValue(zeroAmount);
                }
                int invoiceRef;
                // RECORDSTATUS 0 inserts the invoice; otherwise LOGICALREF picks the row to
                // update.
                if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                    invoiceRef = LocalDatabase.saveRecord(database, "INVOICE", ledger.getFields(), new Integer[0]);
                } else {
                    invoiceRef = LocalDatabase.saveRecord(database, "INVOICE", ledger.getFields(),
                            new Integer[]{ledger.getField("LOGICALREF").getIntValue()});
                }
                // Only a new invoice hands its fresh reference to the child rows; stored children
                // keep the references loaded by postDocument.
                if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero) && invoiceRef != -1) {
                    ficheLines.getRow(zero).getField("INVOICEREF").setValue(invoiceRef);
                    clfLines.getRow(zero).getField("SOURCEFREF").setValue(invoiceRef);
                    payLines.getRow(zero).getField("FICHEREF").setValue(invoiceRef);
                }
                // The archive detail is written here only when GENEXP5 contains the marker text in
                // the literal and EINVOICE is 2; any error is swallowed.
                if (ledger.getField("GENEXP5").getValue() != null && ledger.getField("GENEXP5").getStringValue().contains("Pavo Sat\u0131\u015f No:")) {
                    if (invoiceRef != -1) {
                        DocumentLines details = null;
                        Record detail = null;
                        try {
                            if (ledger.getField("EINVOICE").getIntValue().intValue() == 2) {
                                details = (DocumentLines) archiveLines;
                                detail = details.getRow(zero);
                            }
                        } catch (Exception ignored) {
                        }
                        if (detail != null) {
                            try {
                                detail.getField("INVOICEREF").setValue(invoiceRef);
                                if (details.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                                    LocalDatabase.saveRecord(database, "EARCHIVEDET", details.getRow(zero).getFields(), new Integer[0]);
                                } else {
                                    LocalDatabase.saveRecord(database, "EARCHIVEDET", details.getRow(zero).getFields(),
                                            new Integer[]{details.getRow(zero).getField("LOGICALREF").getIntValue()});
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                int ficheRef;
                // Each child is saved only when every earlier save succeeded; a skipped save
                // records 0, and the final check then fails on the earlier -1.
                if (invoiceRef != -1) {
                    if (ficheLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                        ficheRef = LocalDatabase.saveRecord(database, "STFICHE", ficheLines.getRow(zero).getFields(), new Integer[0]);
                    } else {
                        ficheRef = LocalDatabase.saveRecord(database, "STFICHE", ficheLines.getRow(zero).getFields(),
                                new Integer[]{ficheLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                    }
                } else {
                    ficheRef = 0;
                }
                int clientLineRef;
                if (invoiceRef != -1 && ficheRef != -1) {
                    if (clfLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                        clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(), new Integer[0]);
                    } else {
                        clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(),
                                new Integer[]{clfLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                    }
                } else {
                    clientLineRef = 0;
                }
                int paymentRef;
                if (invoiceRef != -1 && ficheRef != -1 && clientLineRef != -1) {
                    if (payLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                        paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(zero).getFields(), new Integer[0]);
                    } else {
                        paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(zero).getFields(),
                                new Integer[]{payLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                    }
                } else {
                    paymentRef = 0;
                }
                int lineResult;
                if (invoiceRef != -1 && ficheRef != -1 && clientLineRef != -1 && paymentRef != -1) {
                    Record[] lines = ((DocumentLines) ledger.getField("STLINE").getLines()).getRows();
                    lineResult = 0;
                    int parentLineRef = 0;
                    int invoiceLineCount = 0;
                    int lineNo = 0;
                    // Every STLINE row, whatever its type, gets the invoice's codes, references,
                    // header inventory and date before it is saved.
                    for (Record line : lines) {
                        line.getField("TRCODE").setValue(trCode);
                        // Invoice lines take the stock sign as IOCODE, as stock fiche lines do.
                        line.getField("IOCODE").setValue(sign);
                        line.getField("STFICHEREF").setValue(ficheRef);
                        line.getField("INVOICEREF").setValue(invoiceRef);
                        line.getField("SOURCEINDEX").setValue(ledger.getField("SOURCEINDEX").getValue());
                        line.getField("CLIENTREF").setValue(ledger.getField("CLIENTREF").getValue());
                        line.getField("DATE_").setValue(ledger.getField("DATE_").getValue());
                        line.getField("SALESMANREF").setValue(ledger.getField("SALESMANREF").getValue());
                        // Lines are numbered 1, 2, 3 in table order, and INVOICELNNO copies that
                        // number for now.
                        lineNo++;
                        line.getField("STFICHELNNO").setValue(lineNo);
                        line.getField("INVOICELNNO").setValue(line.getField("STFICHELNNO").getIntValue());
                        line.getField("BILLED").setValue(one);
                        line.getField("MONTH_").setValue(calendar.get(Calendar.MONTH) + 1);
                        line.getField("YEAR_").setValue(calendar.get(Calendar.YEAR));
                        // As for stock fiches, attached discount and promotion lines take the last
                        // LINETYPE 0 line's reference as parent.
                        if ((line.getField("LINETYPE").getIntValue().intValue() == 2
                                || Records.getInt(line, "LINETYPE") == 1)
                                && Records.getInt(line, "GLOBTRANS") == 0) {
                            line.getField("PARENTLNREF").setValue(parentLineRef);
                        }
                        if (Records.getInt(line, "LINETYPE") == 5) {
                            if (Records.getDouble(line, "AMOUNT") < 0.0) {
                                line.getField("TOTAL").setValue(line.getField("TOTAL").getDoubleValue() * -1.0);
                            }
                            if (Records.getDouble(line, "VATMATRAH") < 0.0) {
                                line.getField("VATMATRAH").setValue(zeroAmount);
                            }
                            if (Records.getDouble(line, "LINENET") < 0.0) {
                                line.getField("LINENET").setValue(line.getField("LINENET").getDoubleValue() * -1.0);
                            }
                        }
                        line.getField("RETCOSTTYPE").setValue(returnCostType);
                        // Global discount lines (LINETYPE 2, GLOBTRANS 1) are first saved without
                        // invoice reference and number; the loop after this one saves them again
                        // with both.
                        if (line.getField("LINETYPE").getIntValue().intValue() == 2
                                && Records.getInt(line, "GLOBTRANS") == 1) {
                            line.getField("INVOICEREF").setValue(zero);
                            line.getField("INVOICELNNO").setValue(zero);
                        }
                        // invoiceLineCount counts lines that keep an invoice reference, which sets
                        // where global discount lines are numbered later.
                        if (Records.getInt(line, "INVOICEREF") != 0) {
                            invoiceLineCount++;
                        }
                        int lineRef;
                        if (line.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                            lineRef = LocalDatabase.saveRecord(database, "STLINE", line.getFields(), new Integer[0]);
                        } else {
                            lineRef = LocalDatabase.saveRecord(database, "STLINE", line.getFields(),
                                    new Integer[]{line.getField("LOGICALREF").getIntValue()});
                        }
                        lineResult = lineRef;
                        // A failed line save stops the loop, and lineResult keeps the -1 that
                        // makes the transaction roll back.
                        if (lineRef == -1) {
                            break;
                        }
                        if (Records.getInt(line, "LINETYPE") == 0) {
                            parentLineRef = lineRef;
                        }
                        // Serial rows are processed for every saved line, using row 0 of the
                        // ledger-level SLTRANS table as the record to fill, as in the stock
                        // branch.
                        Record[] serials = ((DocumentLines) line.getField("SLTRANS").getLines()).getRows();
                        for (Record serial : serials) {
                            DocumentLines serialTrans = (DocumentLines) ledger.getField("SLTRANS").getLines();
                            serialTrans.addRow();
                            double amount = serial.getField("AMOUNT").getDoubleValue();
                            try {
                                // This code list leaves out 11, so invoices with TRCODE 11 take
                                // the SERILOTN lookup path, unlike stock fiches.
                                if (trCode != 6 && trCode != 7 && trCode != 8 && trCode != 12 && trCode != 51
                                        && trCode != 25) {
                                    String sql = "SELECT * FROM SERILOTN WHERE (SLTYPE = " + serial.getField("SLTYPE").getIntValue()
                                            + ") AND (STATE = 0) AND (LOGICALREF=" + serial.getField("SLREF").getIntValue()
                                            + ") AND (ITEMREF =" + line.getField("STOCKREF").getIntValue() + ")";
                                    // No matching lot makes rows.get(0) throw; the catch logs the
                                    // message and skips that serial.
                                    QueryResult lot = (QueryResult) DbHolder.instance.queryTable(sql).rows.get(0);
                                    serialTrans.getRow(zero).getField("STFICHEREF").setValue(ficheRef);
                                    serialTrans.getRow(zero).getField("STTRANSREF").setValue(lineRef);
                                    serialTrans.getRow(zero).getField("INTRANSREF").setValue(zero);
                                    serialTrans.getRow(zero).getField("INSLTRANSREF").setValue(zero);
                                    serialTrans.getRow(zero).getField("INSLAMOUNT").setValue(zero);
                                    serialTrans.getRow(zero).getField("LINENR").setValue(line.getField("STFICHELNNO").getIntValue());
                                    serialTrans.getRow(zero).getField("ITEMREF").setValue(lot.getCell("ITEMREF").getValue());
                                    serialTrans.getRow(zero).getField("DATE_").setValue(ledger.getField("DATE_").getValue());
                                    serialTrans.getRow(zero).getField("IOCODE").setValue(line.getField("IOCODE").getIntValue().intValue());
                                    serialTrans.getRow(zero).getField("INVENNO").setValue(ledger.getField("SOURCEINDEX").getValue());
                                    serialTrans.getRow(zero).getField("FICHETYPE").setValue(ledger.getField("TRCODE").getValue());
                                    serialTrans.getRow(zero).getField("SLTYPE").setValue(((Integer) lot.getCell("SLTYPE").getValue()).intValue());
                                    serialTrans.getRow(zero).getField("SLREF").setValue(lot.getCell("LOGICALREF").getValue());
                                    serialTrans.getRow(zero).getField("LOCREF").setValue(zero);
                                    serialTrans.getRow(zero).getField("MAINAMOUNT").setValue(amount);
                                    serialTrans.getRow(zero).getField("UOMREF").setValue(line.getField("UOMREF").getIntValue());
                                    serialTrans.getRow(zero).getField("AMOUNT").setValue(amount);
                                    serialTrans.getRow(zero).getField("UINFO1").setValue(line.getField("UINFO1").getDoubleValue());
                                    serialTrans.getRow(zero).getField("UINFO2").setValue(line.getField("UINFO2").getDoubleValue());
                                    serialTrans.getRow(zero).getField("EXPDATE").setValue(ledger.getField("DATE_").getValue());
                                    serialTrans.getRow(zero).getField("OUTCOST").setValue(line.getField("PRICE").getValue());
                                    if (((Integer) lot.getCell("SLTYPE").getValue()).intValue() == 2) {
                                        database.execSQL("UPDATE SERILOTN SET STATE=1 WHERE LOGICALREF="
                                                + lot.getCell("LOGICALREF").asInteger());
                                    }
                                } else {
                                    serialTrans.getRow(zero).getField("STFICHEREF").setValue(ficheRef);
                                    serialTrans.getRow(zero).getField("STTRANSREF").setValue(lineRef);
                                    serialTrans.getRow(zero).getField("INTRANSREF").setValue(serial.getField("INTRANSREF").getValue());
                                    serialTrans.getRow(zero).getField("INSLTRANSREF").setValue(serial.getField("INSLTRANSREF").getValue());
                                    serialTrans.getRow(zero).getField("INSLAMOUNT").setValue(amount);
                                    serialTrans.getRow(zero).getField("LINENR").setValue(line.getField("STFICHELNNO").getIntValue().intValue());
                                    serialTrans.getRow(zero).getField("ITEMREF").setValue(serial.getField("ITEMREF").getValue());
                                    serialTrans.getRow(zero).getField("DATE_").setValue(ledger.getField("DATE_").getValue());
                                    serialTrans.getRow(zero).getField("IOCODE").setValue(line.getField("IOCODE").getIntValue().intValue());
                                    serialTrans.getRow(zero).getField("INVENNO").setValue(((Integer) ledger.getField("SOURCEINDEX").getValue()).intValue());
                                    serialTrans.getRow(zero).getField("FICHETYPE").setValue(((Integer) ledger.getField("TRCODE").getValue()).intValue());
                                    serialTrans.getRow(zero).getField("SLTYPE").setValue(((Integer) serial.getField("SLTYPE").getValue()).intValue());
                                    serialTrans.getRow(zero).getField("SLREF").setValue(serial.getField("SLREF").getValue());
                                    serialTrans.getRow(zero).getField("LOCREF").setValue(zero);
                                    serialTrans.getRow(zero).getField("MAINAMOUNT").setValue(amount);
                                    serialTrans.getRow(zero).getField("UOMREF").setValue(line.getField("UOMREF").getIntValue());
                                    serialTrans.getRow(zero).getField("AMOUNT").setValue(amount);
                                    serialTrans.getRow(zero).getField("UINFO1").setValue(line.getField("UINFO1").getDoubleValue());
                                    serialTrans.getRow(zero).getField("UINFO2").setValue(line.getField("UINFO2").getDoubleValue());
                                    serialTrans.getRow(zero).getField("EXPDATE").setValue(ledger.getField("DATE_").getValue());
                                    serialTrans.getRow(zero).getField("OUTCOST").setValue(serial.getField("OUTCOST").getValue());
                                    if (((Integer) serial.getField("SLTYPE").getValue()).intValue() == 2) {
                                        database.execSQL("UPDATE SERILOTN SET STATE=2 WHERE LOGICALREF="
                                                + serial.getField("SLREF").getIntValue());
                                    }
                                }
                                if (serial.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                                    LocalDatabase.saveRecord(database, "SLTRANS", serialTrans.getRow(zero).getFields(), new Integer[0]);
                                } else {
                                    LocalDatabase.saveRecord(database, "SLTRANS", serialTrans.getRow(zero).getFields(),
                                            new Integer[]{serial.getField("LOGICALREF").getIntValue()});
                                }
                            } catch (Exception e) {
                                Log.e("aa", e.getMessage() + " <---");
                            }
                        }
                    }
                    // Global discount lines are saved again only when every other line succeeded.
                    if (lineResult != -1) {
                        // global discount lines are numbered after the stock lines and not tied to the stock fiche
                        Record[] allLines = ((DocumentLines) ledger.getField("STLINE").getLines()).getRows();
                        ArrayList globalLines = new ArrayList<>();
                        for (Record line : allLines) {
                            if (Records.getInt(line, "LINETYPE") == 2 && Records.getInt(line, "GLOBTRANS") == 1) {
                                globalLines.add(line);
                            }
                        }
                        // Example: lines A (stock), B (global discount), C (stock) give
                        // STFICHELNNO 1, 2, 3 in the first loop; here B gets STFICHELNNO 4 and
                        // INVOICELNNO 3.
                        for (Object item : globalLines) {
                            Record line = (Record) item;
                            invoiceLineCount++;
                            line.getField("TRCODE").setValue(trCode);
                            line.getField("FTIME").setValue(zero);
                            line.getField("IOCODE").setValue(zero);
                            // STFICHEREF 0 and IOCODE 0 keep global discount lines out of the
                            // stock fiche, which is why postDocument loads invoice lines by
                            // INVOICEREF.
                            line.getField("STFICHEREF").setValue(zero);
                            lineNo++;
                            line.getField("STFICHELNNO").setValue(lineNo);
                            line.getField("INVOICEREF").setValue(invoiceRef);
                            line.getField("INVOICELNNO").setValue(invoiceLineCount);
                            int lineRef;
                            if (line.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                                lineRef = LocalDatabase.saveRecord(database, "STLINE", line.getFields(), new Integer[0]);
                            } else {
                                lineRef = LocalDatabase.saveRecord(database, "STLINE", line.getFields(),
                                        new Integer[]{line.getField("LOGICALREF").getIntValue()});
                            }
                            lineResult = lineRef;
                            if (lineRef == -1) {
                                break;
                            }
                        }
                    }
                } else {
                    lineResult = 0;
                }
                // The invoice commits only when the header, fiche, client line, payment and the
                // last line saved all succeeded.
                if (invoiceRef != -1 && ficheRef != -1 && clientLineRef != -1 && paymentRef != -1 && lineResult != -1) {
                    ledger.getField("LOGICALREF").setValue(invoiceRef);
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    ledger.getField("LOGICALREF").setValue(minusOne);
                    database.endTransaction();
                    this.errorMessage = "";
                }
            }
        }

        // Order
        if (docType == 2 || docType == 3) {
            // The flags record which order tables hold rows; the ORFLINE table (ordinal 9) must
            // have rows for anything to be written.
            boolean hasOrderLines = false;
            boolean hasClientLines = false;
            boolean hasPayments = false;
            boolean hasArchiveLines = false;
            for (Object item : getRecords().getColumns()) {
                RecordField column = (RecordField) item;
                int ordinal = FieldDataTypeMap.ordinal(LedgerTable.valueOf(column.getName()));
                if (ordinal == 4) {
                    hasClientLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 6) {
                    hasPayments = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 15) {
                    hasArchiveLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 8) {
                    int rowCount = ((DocumentLines) column.getLines()).getRows().length;
                } else if (ordinal == 9) {
                    hasOrderLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                }
            }
            if (hasOrderLines) {
                // CLFLINE, PAYTRANS and EARCHIVEDET get an empty row when empty, so getRow(zero)
                // below always finds one.
                CardCollection clientLines = ledger.getField("CLFLINE").getLines();
                if (!hasClientLines) {
                    ((DocumentLines) clientLines).addRow();
                }
                CardCollection paymentLines = ledger.getField("PAYTRANS").getLines();
                if (!hasPayments) {
                    ((DocumentLines) paymentLines).addRow();
                }
                CardCollection archiveLines = ledger.getField("EARCHIVEDET").getLines();
                if (!hasArchiveLines) {
                    ((DocumentLines) archiveLines).addRow();
                }
                int trCode = ledger.getField("TRCODE").getIntValue();
                // Totals are computed over ORFLINE, since computeTotals picks that table for
                // docType 2 and 3.
                computeTotals();
                SQLiteDatabase database = DbHolder.instance.getDatabase();
                database.beginTransaction();
                // Stored order lines removed in memory are deleted from ORFLINE; unlike stock
                // lines they move no balance.
                ArrayList removedLines = ((DocumentLines) ledger.getField("ORFLINE").getLines()).getDeleted();
                ArrayList storedLines = new ArrayList<>();
                for (Object item : removedLines) {
                    if (((Record) item).getField("RECORDSTATUS").getIntValue().equals(one)) {
                        storedLines.add(item);
                    }
                }
                for (Object item : storedLines) {
                    database.delete("ORFLINE", "LOGICALREF=?",
                            new String[]{String.valueOf(((Record) item).getField("LOGICALREF").getIntValue())});
                }
                ledger.getField("CAPIBLOCK_CREATEDBY").setValue(one);
                ledger.getField("CAPIBLOCK_CREADEDDATE").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                ledger.getField("CAPIBLOCK_CREATEDHOUR").setValue(calendar.get(Calendar.HOUR_OF_DAY));
                ledger.getField("CAPIBLOCK_CREATEDMIN").setValue(calendar.get(Calendar.MINUTE));
                ledger.getField("CAPIBLOCK_CREATEDSEC").setValue(calendar.get(Calendar.SECOND));
                if ("".equals(ledger.getField("GUID").getStringValue())) {
                    ledger.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
                }
                // As for invoices, a zero TRNET takes the freshly computed NETTOTAL.
                if (ledger.getField("TRNET").getDoubleValue().doubleValue() == 0.0) {
                    ledger.getField("TRNET").setValue(ledger.getField("NETTOTAL").getDoubleValue());
                }
                int orderRef;
                if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                    orderRef = LocalDatabase.saveRecord(database, "ORFICHE", ledger.getFields(), new Integer[0]);
                } else {
                    orderRef = LocalDatabase.saveRecord(database, "ORFICHE", ledger.getFields(),
                            new Integer[]{ledger.getField("LOGICALREF").getIntValue()});
                }
                // Both start at 0, so when WITHPAYTRANS is not 1 the final check passes without
                // client or payment rows.
                int clientLineRef = 0;
                int paymentRef = 0;
                if (ledger.getField("WITHPAYTRANS").getIntValue().intValue() == 1) {
                    DocumentLines clfLines = (DocumentLines) clientLines;
                    Record clientLine = Records.copyField(ledger, "CLIENTREF", clfLines.getRow(zero).getField("CLIENTREF"), clfLines,
                            zero);
                    // The code is built as text: "8" followed by TRCODE 2 gives 82, and TRCODE 3
                    // gives 83.
                    Records.setField(clientLine, "MODULENR", three, clfLines, zero).getField("TRCODE").setValue(Integer.valueOf("8" + trCode));
                    // SIGN is 1 only for TRCODE 2; the payment below gets the same value.
                    clfLines.getRow(zero).getField("SIGN").setValue(trCode == 2 ? 1 : 0);
                    clfLines.getRow(zero).getField("LINENR").setValue(zero);
                    // Innermost first, DATE_ pairs with DATE_, FICHENO with TRANNO and NETTOTAL
                    // with AMOUNT; the four account references are set to zero and MONTH_ comes
                    // from the calendar.
                    Records.setField(Records.setField(Records.setField(Records.setField(Records.copyField(ledger, "NETTOTAL",
                            Records.copyField(ledger, "FICHENO",
                            Records.copyField(ledger, "DATE_", clfLines.getRow(zero).getField("DATE_"), clfLines, zero)
                            .getField("TRANNO"), clfLines, zero).getField("AMOUNT"), clfLines, zero), "CLACCREF", zero, clfLines,
                            zero), "CASHACCOUNTREF", zero, clfLines, zero), "PAYDEFREF", zero, clfLines,
                            zero), "BANKACCREF", zero, clfLines, zero).getField("MONTH_").setValue(calendar.get(Calendar.MONTH) + 1);
                    clfLines.getRow(zero).getField("YEAR_").setValue(calendar.get(Calendar.YEAR));
                    // This chain pairs BRANCH, DEPARTMENT, TIME_ with FTIME and the creation
                    // fields up to the hour; its result feeds the next chain.
                    Record auditLine = Records.copyField(ledger, "CAPIBLOCK_CREATEDHOUR",
                            Records.copyField(ledger, "CAPIBLOCK_CREADEDDATE",
                            Records.copyField(ledger, "CAPIBLOCK_CREATEDBY",
                            Records.copyField(ledger, "TIME_",
                            Records.copyField(ledger, "DEPARTMENT",
                            Records.copyField(ledger, "BRANCH", clfLines.getRow(zero).getField("BRANCH"), clfLines,
                            zero).getField("DEPARTMENT"), clfLines, zero).getField("FTIME"), clfLines, zero)
                            .getField("CAPIBLOCK_CREATEDBY"), clfLines, zero).getField("CAPIBLOCK_CREADEDDATE"), clfLines, zero)
                            .getField("CAPIBLOCK_CREATEDHOUR"), clfLines, zero);
                    // Continuing, it pairs the creation minute and second, the report and
                    // transaction currency fields and SALESMANREF, then sets SOURCEFREF to the
                    // order reference even when that save returned -1.
                    Records.copyField(ledger, "SALESMANREF",
                            Records.copyField(ledger, "TRNET",
                            Records.copyField(ledger, "TRRATE",
                            Records.copyField(ledger, "TRCURR",
                            Records.copyField(ledger, "REPORTNET",
                            Records.copyField(ledger, "REPORTRATE",
                            Records.copyField(ledger, "CAPIBLOCK_CREATEDSEC",
                            Records.copyField(ledger, "CAPIBLOCK_CREATEDMIN",
                            auditLine.getField("CAPIBLOCK_CREATEDMIN"), clfLines, zero).getField("CAPIBLOCK_CREATEDSEC"), clfLines,
                            zero).getField("REPORTRATE"), clfLines, zero).getField("REPORTNET"), clfLines, zero).getField("TRCURR"),
                            clfLines, zero).getField("TRRATE"), clfLines, zero).getField("TRNET"), clfLines, zero)
                            .getField("SALESMANREF"), clfLines, zero).getField("SOURCEFREF").setValue(orderRef);
                    DocumentLines payLines = (DocumentLines) paymentLines;
                    // NETTOTAL goes to the payment's TOTAL and CLIENTREF to CARDREF; MODULENR
                    // three and the same SIGN follow.
                    Records.setField(Records.copyField(ledger, "CLIENTREF",
                            Records.copyField(ledger, "NETTOTAL", payLines.getRow(zero).getField("TOTAL"), payLines,
                            zero).getField("CARDREF"), payLines, zero), "MODULENR", three, payLines, zero)
                            .getField("SIGN").setValue(trCode == 2 ? 1 : 0);
                    Record crossLine = Records.setField(Records.copyField(ledger, "TRCODE", payLines.getRow(zero).getField("TRCODE"), payLines,
                            zero), "CROSSREF", zero, payLines, zero);
                    // PAYNO one, BANKACCREF and PAYMENTTYPE zero, the ledger date in DATE_,
                    // PROCDATE and DISCDUEDATE, and FICHEREF set to the order reference.
                    Records.copyField(ledger, "DATE_",
                            Records.copyField(ledger, "DATE_",
                            Records.copyField(ledger, "DATE_",
                            Records.setField(Records.setField(Records.setField(crossLine, "PAYNO", one, payLines, zero), "BANKACCREF", zero, payLines,
                            zero), "PAYMENTTYPE", zero, payLines, zero).getField("DATE_"), payLines, zero)
                            .getField("PROCDATE"), payLines, zero).getField("DISCDUEDATE"), payLines, zero).getField("FICHEREF")
                            .setValue(orderRef);
                    // Client line and payment are saved only once the order header has a
                    // reference.
                    if (orderRef != -1) {
                        if (clfLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                            clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(), new Integer[0]);
                        } else {
                            clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(),
                                    new Integer[]{clfLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                        }
                        if (payLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                            paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(zero).getFields(), new Integer[0]);
                        } else {
                            paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(zero).getFields(),
                                    new Integer[]{payLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                        }
                    }
                }
                int lineResult;
                if (orderRef != -1) {
                    Record[] lines = ((DocumentLines) ledger.getField("ORFLINE").getLines()).getRows();
                    lineResult = 0;
                    int parentLineRef = 0;
                    int lineNo = 0;
                    for (Record line : lines) {
                        // Each order line takes salesman, status, code, reference, branch,
                        // inventory, payment flag, client, date and time from the header.
                        line.getField("SALESMANREF").setValue(ledger.getField("SALESMANREF").getValue());
                        line.getField("STATUS").setValue(ledger.getField("STATUS").getValue());
                        line.getField("TRCODE").setValue(trCode);
                        line.getField("ORDFICHEREF").setValue(orderRef);
                        line.getField("BRANCH").setValue(ledger.getField("BRANCH").getValue());
                        line.getField("SOURCEINDEX").setValue(ledger.getField("SOURCEINDEX").getValue());
                        line.getField("WITHPAYTRANS").setValue(ledger.getField("WITHPAYTRANS").getValue());
                        line.getField("CLIENTREF").setValue(ledger.getField("CLIENTREF").getValue());
                        line.getField("DATE_").setValue(ledger.getField("DATE_").getValue());
                        line.getField("TIME_").setValue(ledger.getField("TIME_").getValue());
                        // Unlike stock and invoice lines, only LINETYPE 2 lines with GLOBTRANS 0
                        // get a parent here, not LINETYPE 1.
                        if (line.getField("LINETYPE").getIntValue().intValue() == 2
                                && Records.getInt(line, "GLOBTRANS") == 0) {
                            line.getField("PARENTLNREF").setValue(parentLineRef);
                        }
                        // LINENO_ is renumbered 1, 2, 3 in table order on every save.
                        lineNo++;
                        line.getField("LINENO_").setValue(lineNo);
                        int lineRef;
                        if (line.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                            lineRef = LocalDatabase.saveRecord(database, "ORFLINE", line.getFields(), new Integer[0]);
                        } else {
                            lineRef = LocalDatabase.saveRecord(database, "ORFLINE", line.getFields(),
                                    new Integer[]{line.getField("LOGICALREF").getIntValue()});
                        }
                        // The parent reference is taken before the failure check; a -1 here only
                        // matters if a later line read it, and the loop stops first.
                        if (Records.getInt(line, "LINETYPE") == 0) {
                            parentLineRef = lineRef;
                        }
                        lineResult = lineRef;
                        if (lineRef == -1) {
                            break;
                        }
                    }
                } else {
                    lineResult = 0;
                }
                if (orderRef != -1 && lineResult != -1 && clientLineRef != -1 && paymentRef != -1) {
                    ledger.getField("LOGICALREF").setValue(orderRef);
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    ledger.getField("LOGICALREF").setValue(minusOne);
                    database.endTransaction();
                    this.errorMessage = "";
                }
            }
        }

        // Cheque and note roll
        if (docType == 8) {
            // The roll's flags record which tables already hold rows; nothing is written unless
            // the card table (ordinal 12) has rows.
            boolean hasClientLines = false;
            boolean hasPayments = false;
            boolean hasCards = false;
            for (Object item : getRecords().getColumns()) {
                RecordField column = (RecordField) item;
                int ordinal = FieldDataTypeMap.ordinal(LedgerTable.valueOf(column.getName()));
                if (ordinal == 4) {
                    hasClientLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 6) {
                    hasPayments = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 11) {
                    int rowCount = ((DocumentLines) column.getLines()).getRows().length;
                } else if (ordinal == 12) {
                    hasCards = ((DocumentLines) column.getLines()).getRows().length != 0;
                }
            }
            if (hasCards) {
                CardCollection clientLines = ledger.getField("CLFLINE").getLines();
                if (!hasClientLines) {
                    ((DocumentLines) clientLines).addRow();
                }
                int trCode = ledger.getField("TRCODE").getIntValue();
                SQLiteDatabase database = DbHolder.instance.getDatabase();
                database.beginTransaction();
                // Cards removed in memory that were stored are deleted together with their
                // movement and payment rows.
                ArrayList removedCards = ((DocumentLines) ledger.getField("CSCARD").getLines()).getDeleted();
                ArrayList storedCards = new ArrayList<>();
                for (Object item : removedCards) {
                    if (((Record) item).getField("RECORDSTATUS").getIntValue().equals(one)) {
                        storedCards.add(item);
                    }
                }
                for (Record card : (ArrayList<Record>) storedCards) {
                    // Each deleted card's movement is found in the loaded CSTRANS rows by CSREF
                    // and this roll's LOGICALREF, so the roll must have been loaded through
                    // postDocument.
                    Record cardTrans = (Record) CollectionFilter.findFirst(((DocumentLines) getRecords().getField("CSTRANS").getLines()).getRows(), new ItemFilter() {
                        @Override
                        public final boolean apply(Object item) {
                            Record trans = (Record) item;
                            return trans.getField("CSREF").getIntValue().equals(card.getField("LOGICALREF").getIntValue())
                                    && trans.getField("ROLLREF").getIntValue().equals(DocumentPoster.this.ledger.getField("LOGICALREF").getIntValue());
                        }
                    });
                    // The payment is matched by FICHELINEREF equal to the movement's reference and
                    // FICHEREF equal to the roll, the links save writes for new payments.
                    Record payment = (Record) CollectionFilter.findFirst(((DocumentLines) getRecords().getField("PAYTRANS").getLines()).getRows(), new ItemFilter() {
                        @Override
                        public final boolean apply(Object item) {
                            Record trans = (Record) item;
                            return trans.getField("FICHELINEREF").getIntValue().equals(cardTrans.getField("LOGICALREF").getIntValue())
                                    && trans.getField("FICHEREF").getIntValue().equals(DocumentPoster.this.ledger.getField("LOGICALREF").getIntValue());
                        }
                    });
                    database.delete("CSTRANS", "LOGICALREF=?",
                            new String[]{String.valueOf(cardTrans.getField("LOGICALREF").getIntValue())});
                    database.delete("PAYTRANS", "LOGICALREF=?",
                            new String[]{String.valueOf(payment.getField("LOGICALREF").getIntValue())});
                    database.delete("CSCARD", "LOGICALREF=?",
                            new String[]{String.valueOf(card.getField("LOGICALREF").getIntValue())});
                }
                // roll total is the sum of its cheques and notes
                new Object() {
                    // The roll total is recomputed from the cards still in the table, so deleted
                    // cards no longer count: 150 and 250 give TOTAL and TRNET 400 with TRRATE 1.
                    public final void run() {
                        Record[] cards = ((DocumentLines) ledger.getField("CSCARD").getLines()).rows;
                        double total = 0.0;
                        for (Record card : cards) {
                            total += card.getField("AMOUNT").getDoubleValue();
                        }
                        ledger.getField("TOTAL").setValue(total);
                        ledger.getField("TRNET").setValue(total);
                        ledger.getField("TRRATE").setValue(1);
                    }
                }.run();
                // The client balance uses the fresh TOTAL and posts with sign 1 for TRCODE 1 and
                // 2, 0 otherwise; it runs before the CSROLL row is rewritten, so it reads the
                // stored TOTAL.
                new ClientBalanceHandler().run(ledger.getField("CARDREF").getIntValue(), ledger.getField("TOTAL").getDoubleValue(),
                        ledger.getField("BRANCH").getIntValue().shortValue(), database,
                        trCode != 1 && trCode != 2 ? (byte) 0 : (byte) 1);
                ledger.getField("CARDMD").setValue(five);
                ledger.getField("GENEXCTYP").setValue(one);
                // DOCCNT is the number of cards left in the table.
                ledger.getField("DOCCNT").setValue(((DocumentLines) ledger.getField("CSCARD").getLines()).getRowCount());
                ledger.getField("CAPIBLOCK_CREATEDBY").setValue(one);
                ledger.getField("CAPIBLOCK_CREADEDDATE").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                ledger.getField("CAPIBLOCK_CREATEDHOUR").setValue(calendar.get(Calendar.HOUR_OF_DAY));
                ledger.getField("CAPIBLOCK_CREATEDMIN").setValue(calendar.get(Calendar.MINUTE));
                ledger.getField("CAPIBLOCK_CREATEDSEC").setValue(calendar.get(Calendar.SECOND));
                if ("".equals(ledger.getField("GUID").getStringValue())) {
                    ledger.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
                }
                DocumentLines clfLines = (DocumentLines) clientLines;
                // CARDREF pairs with the client line's CLIENTREF, MODULENR gets six, and TRCODE is
                // built as text: "6" followed by 1 gives 61.
                Records.setField(Records.copyField(ledger, "CARDREF", clfLines.getRow(zero).getField("CLIENTREF"), clfLines,
                        zero), "MODULENR", six, clfLines, zero).getField("TRCODE")
                        .setValue(Integer.valueOf("6" + trCode));
                // The client line's SIGN uses the same rule as the balance update: 1 for TRCODE 1
                // and 2.
                clfLines.getRow(zero).getField("SIGN").setValue(trCode != 1 && trCode != 2 ? 0 : 1);
                clfLines.getRow(zero).getField("LINENR").setValue(zero);
                Record dateLine = Records.copyField(ledger, "DATE_", clfLines.getRow(zero).getField("DATE_"), clfLines,
                        zero);
                // Innermost first, ROLLNO pairs with TRANNO, TRNET with AMOUNT and with TRNET,
                // then TRRATE, REPORTRATE and REPORTNET; the four account references get zero and
                // MONTH_ the calendar month.
                Records.setField(Records.setField(Records.setField(Records.setField(Records.copyField(ledger, "REPORTNET",
                        Records.copyField(ledger, "REPORTRATE",
                        Records.copyField(ledger, "TRRATE",
                        Records.copyField(ledger, "TRNET",
                        Records.copyField(ledger, "TRNET",
                        Records.copyField(ledger, "ROLLNO", dateLine.getField("TRANNO"), clfLines, zero).getField("AMOUNT"),
                        clfLines, zero).getField("TRNET"), clfLines, zero).getField("TRRATE"), clfLines, zero).getField("REPORTRATE"),
                        clfLines, zero).getField("REPORTNET"), clfLines, zero), "CLACCREF", zero, clfLines, zero),
                        "CASHACCOUNTREF", zero, clfLines, zero), "PAYDEFREF", zero, clfLines, zero),
                        "BANKACCREF", zero, clfLines, zero).getField("MONTH_").setValue(calendar.get(Calendar.MONTH) + 1);
                clfLines.getRow(zero).getField("YEAR_").setValue(calendar.get(Calendar.YEAR));
                // BRANCH, DEPARTMENT and SALESMANREF pair with same-named client line fields; the
                // result continues below.
                Record salesLine = Records.copyField(ledger, "SALESMANREF",
                        Records.copyField(ledger, "DEPARTMENT",
                        Records.copyField(ledger, "BRANCH", clfLines.getRow(zero).getField("BRANCH"), clfLines,
                        zero).getField("DEPARTMENT"), clfLines, zero).getField("SALESMANREF"), clfLines, zero);
                // AFFECTRISK and the creation fields pair with same-named fields, and the last
                // setValue writes the creation second.
                Records.copyField(ledger, "CAPIBLOCK_CREATEDMIN",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDHOUR",
                        Records.copyField(ledger, "CAPIBLOCK_CREADEDDATE",
                        Records.copyField(ledger, "CAPIBLOCK_CREATEDBY",
                        Records.copyField(ledger, "AFFECTRISK", salesLine.getField("AFFECTRISK"), clfLines, zero)
                        .getField("CAPIBLOCK_CREATEDBY"), clfLines, zero).getField("CAPIBLOCK_CREADEDDATE"), clfLines, zero)
                        .getField("CAPIBLOCK_CREATEDHOUR"), clfLines, zero).getField("CAPIBLOCK_CREATEDMIN"), clfLines, zero)
                        .getField("CAPIBLOCK_CREATEDSEC").setValue(ledger.getField("CAPIBLOCK_CREATEDSEC").getValue());
                int rollRef;
                if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                    rollRef = LocalDatabase.saveRecord(database, "CSROLL", ledger.getFields(), new Integer[0]);
                } else {
                    rollRef = LocalDatabase.saveRecord(database, "CSROLL", ledger.getFields(),
                            new Integer[]{ledger.getField("LOGICALREF").getIntValue()});
                }
                // The client line is pointed at the roll only when the roll save succeeded.
                if (rollRef != -1) {
                    clfLines.getRow(zero).getField("SOURCEFREF").setValue(rollRef);
                }
                int clientLineRef;
                if (rollRef != -1) {
                    if (clfLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                        clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(), new Integer[0]);
                    } else {
                        clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(),
                                new Integer[]{clfLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                    }
                } else {
                    clientLineRef = 0;
                }
                int paymentResult;
                int cardResult;
                int transResult;
                // Cards are saved only after both the roll and its client line succeeded;
                // otherwise the results stay 0 and the earlier -1 fails the final check.
                if (rollRef != -1 && clientLineRef != -1) {
                    Record[] cards = ((DocumentLines) ledger.getField("CSCARD").getLines()).getRows();
                    paymentResult = 0;
                    cardResult = 0;
                    transResult = 0;
                    int lineNo = 0;
                    for (Record card : cards) {
                        // Each card takes DOC from the roll's TRCODE and its current status,
                        // salesman, creation stamp and branch from the roll.
                        card.getField("DOC").setValue(ledger.getField("TRCODE").getValue());
                        card.getField("CURRSTAT").setValue(one);
                        card.getField("SALESMANREF").setValue(ledger.getField("SALESMANREF").getValue());
                        card.getField("CAPIBLOCK_CREATEDBY").setValue(ledger.getField("CAPIBLOCK_CREATEDBY").getValue());
                        card.getField("CAPIBLOCK_CREADEDDATE").setValue(ledger.getField("CAPIBLOCK_CREADEDDATE").getValue());
                        card.getField("CAPIBLOCK_CREATEDHOUR").setValue(ledger.getField("CAPIBLOCK_CREATEDHOUR").getValue());
                        card.getField("CAPIBLOCK_CREATEDMIN").setValue(ledger.getField("CAPIBLOCK_CREATEDMIN").getValue());
                        card.getField("CAPIBLOCK_CREATEDSEC").setValue(ledger.getField("CAPIBLOCK_CREATEDSEC").getValue());
                        card.getField("BRANCH").setValue(ledger.getField("BRANCH").getValue());
                        try {
                            QueryResult client = (QueryResult) DbHolder.instance.queryTable(new StringBuilder()
                                    .append("SELECT DEFINITION_ FROM CLCARD WHERE LOGICALREF=")
                                    .append(ledger.getField("CARDREF").getIntValue()).toString()).rows.get(0);
                            // An empty OWING is filled from the client card's DEFINITION_,
                            // trimmed; any failure leaves it empty.
                            if (card.getField("OWING").getStringValue().length() == 0) {
                                card.getField("OWING").setValue(client.getCell("DEFINITION_").asString().trim());
                            }
                        } catch (Exception ignored) {
                        }
                        int cardRef;
                        if (card.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                            cardRef = LocalDatabase.saveRecord(database, "CSCARD", card.getFields(), new Integer[0]);
                        } else {
                            cardRef = LocalDatabase.saveRecord(database, "CSCARD", card.getFields(),
                                    new Integer[]{card.getField("LOGICALREF").getIntValue()});
                        }
                        // A failed card save ends the loop with cardResult -1.
                        if (cardRef == -1) {
                            cardResult = cardRef;
                            break;
                        }
                        Record cardTrans = null;
                        // The movement is matched by CSREF against the reference the card save
                        // just returned; a new card finds none and gets a fresh movement row.
                        for (Record trans : ((DocumentLines) ledger.getField("CSTRANS").getLines()).getRows()) {
                            if (trans.getField("CSREF").getIntValue().equals(cardRef)) {
                                cardTrans = trans;
                                break;
                            }
                        }
                        lineNo++;
                        int transRef;
                        // A matched movement is only renumbered and updated, never inserted.
                        if (cardTrans != null) {
                            cardTrans.getField("LINENO_").setValue(lineNo);
                            transRef = LocalDatabase.saveRecord(database, "CSTRANS", cardTrans.getFields(),
                                    new Integer[]{cardTrans.getField("LOGICALREF").getIntValue()});
                        } else {
                            // The new movement row is appended to the in-memory CSTRANS table and
                            // filled from the roll and the card reference.
                            DocumentLines transLines = (DocumentLines) ledger.getField("CSTRANS").getLines();
                            transLines.addRow();
                            transLines.getRow(transLines.getRowCount() - 1).getField("DATE_").setValue(ledger.getField("DATE_").getValue());
                            transLines.getRow(transLines.getRowCount() - 1).getField("ROLLREF").setValue(rollRef);
                            transLines.getRow(transLines.getRowCount() - 1).getField("CSREF").setValue(cardRef);
                            transLines.getRow(transLines.getRowCount() - 1).getField("TRCODE").setValue(ledger.getField("TRCODE").getValue());
                            transLines.getRow(transLines.getRowCount() - 1).getField("STATNO").setValue(one);
                            transLines.getRow(transLines.getRowCount() - 1).getField("CARDMD").setValue(ledger.getField("CARDMD").getValue());
                            transLines.getRow(transLines.getRowCount() - 1).getField("CARDREF").setValue(ledger.getField("CARDREF").getValue());
                            transLines.getRow(transLines.getRowCount() - 1).getField("STATUS").setValue(one);
                            transLines.getRow(transLines.getRowCount() - 1).getField("RECSTATUS").setValue(one);
                            transLines.getRow(transLines.getRowCount() - 1).getField("LINENO_").setValue(lineNo);
                            transLines.getRow(transLines.getRowCount() - 1).getField("AFFECTRISK").setValue(ledger.getField("AFFECTRISK").getValue());
                            transRef = LocalDatabase.saveRecord(database, "CSTRANS",
                                    transLines.getRow(transLines.getRowCount() - 1).getFields(), new Integer[0]);
                        }
                        // A failed movement save records both results and ends the loop.
                        if (transRef == -1) {
                            cardResult = cardRef;
                            transResult = transRef;
                            break;
                        }
                        cardResult = cardRef;
                        Record payment = null;
                        // The payment is matched by FICHELINEREF against the movement reference,
                        // the link postDocument also uses.
                        for (Record trans : ((DocumentLines) ledger.getField("PAYTRANS").getLines()).getRows()) {
                            if (trans.getField("FICHELINEREF").getIntValue().equals(transRef)) {
                                payment = trans;
                                break;
                            }
                        }
                        int paymentRef;
                        // An existing payment only takes the card's current AMOUNT into TOTAL and
                        // TRNET.
                        if (payment != null) {
                            payment.getField("TOTAL").setValue(card.getField("AMOUNT").getValue());
                            payment.getField("TRNET").setValue(card.getField("AMOUNT").getValue());
                            paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payment.getFields(),
                                    new Integer[]{payment.getField("LOGICALREF").getIntValue()});
                        } else {
                            // A new payment row is appended and filled from the roll, the movement
                            // and the card, then inserted.
                            DocumentLines payLines = (DocumentLines) ledger.getField("PAYTRANS").getLines();
                            payLines.addRow();
                            payLines.getRow(payLines.getRowCount() - 1).getField("FICHEREF").setValue(rollRef);
                            payLines.getRow(payLines.getRowCount() - 1).getField("FICHELINEREF").setValue(transRef);
                            payLines.getRow(payLines.getRowCount() - 1).getField("CARDREF").setValue(ledger.getField("CARDREF").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("MODULENR").setValue(six);
                            payLines.getRow(payLines.getRowCount() - 1).getField("SIGN").setValue(trCode != 1 && trCode != 2 ? 0 : 1);
                            payLines.getRow(payLines.getRowCount() - 1).getField("TRCODE").setValue(ledger.getField("TRCODE").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("CROSSREF").setValue(zero);
                            payLines.getRow(payLines.getRowCount() - 1).getField("BANKACCREF").setValue(zero);
                            payLines.getRow(payLines.getRowCount() - 1).getField("PAYMENTTYPE").setValue(two);
                            // The payment date is the card's due date, while PROCDATE is the roll
                            // date.
                            payLines.getRow(payLines.getRowCount() - 1).getField("DATE_").setValue(card.getField("DUEDATE").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("PROCDATE").setValue(ledger.getField("DATE_").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("TOTAL").setValue(card.getField("AMOUNT").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("TRNET").setValue(card.getField("AMOUNT").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("TRRATE").setValue(card.getField("TRRATE").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("REPORTRATE").setValue(card.getField("REPORTRATE").getValue());
                            payLines.getRow(payLines.getRowCount() - 1).getField("CROSSTOTAL").setValue(zero);
                            paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS",
                                    payLines.getRow(payLines.getRowCount() - 1).getFields(), new Integer[0]);
                        }
                        transResult = transRef;
                        paymentResult = paymentRef;
                        // A failed payment save ends the loop; its -1 in paymentResult makes the
                        // transaction roll back.
                        if (paymentRef == -1) {
                            break;
                        }
                    }
                } else {
                    paymentResult = 0;
                    transResult = 0;
                    cardResult = 0;
                }
                // The roll commits only when the roll, its client line and the last card, movement
                // and payment saves succeeded.
                if (rollRef != -1 && clientLineRef != -1 && paymentResult != -1 && cardResult != -1 && transResult != -1) {
                    ledger.getField("LOGICALREF").setValue(rollRef);
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    ledger.getField("LOGICALREF").setValue(minusOne);
                    database.endTransaction();
                    this.errorMessage = "";
                }
            }
        }

        // Client account fiche
        if (docType == 10) {
            // The client fiche always runs its save, even without client lines, because an empty
            // CLFLINE table gets a row.
            boolean hasClientLines = false;
            for (Object item : getRecords().getColumns()) {
                RecordField column = (RecordField) item;
                int ordinal = FieldDataTypeMap.ordinal(LedgerTable.valueOf(column.getName()));
                if (ordinal == 4) {
                    hasClientLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 11) {
                    int rowCount = ((DocumentLines) column.getLines()).getRows().length;
                }
            }
            CardCollection clientLines = ledger.getField("CLFLINE").getLines();
            if (!hasClientLines) {
                ((DocumentLines) clientLines).addRow();
            }
            CardCollection paymentLines = ledger.getField("PAYTRANS").getLines();
            ((DocumentLines) paymentLines).addRow();
            // A payment row is added on every save without checking for existing ones, and the
            // loop below reads payment row i for client line i.
            int trCode = ledger.getField("TRCODE").getIntValue();
            SQLiteDatabase database = DbHolder.instance.getDatabase();
            database.beginTransaction();
            int sign;
            // TRCODE 1, 4, 70 and 73 post with sign 1 and use CREDIT; every other code uses sign 0
            // and DEBIT.
            if (trCode != 1 && trCode != 4 && trCode != 70 && trCode != 73) {
                sign = 0;
            } else {
                sign = 1;
            }
            // The balance handler runs before the CLFICHE row is rewritten, so it reads the stored
            // CREDIT or DEBIT.
            new ClientBalanceHandler().run(ledger.getField("CLCARDREF").getIntValue(), ledger.getField(sign == 1 ? "CREDIT" : "DEBIT").getDoubleValue(),
                    ledger.getField("BRANCH").getIntValue().shortValue(), database, (byte) sign);
            ledger.getField("GENEXCTYP").setValue(one);
            ledger.getField("CAPIBLOCK_CREATEDBY").setValue(one);
            ledger.getField("CAPIBLOCK_CREADEDDATE").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            ledger.getField("CAPIBLOCK_CREATEDHOUR").setValue(calendar.get(Calendar.HOUR_OF_DAY));
            ledger.getField("CAPIBLOCK_CREATEDMIN").setValue(calendar.get(Calendar.MINUTE));
            ledger.getField("CAPIBLOCK_CREATEDSEC").setValue(calendar.get(Calendar.SECOND));
            if ("".equals(ledger.getField("GUID").getStringValue())) {
                ledger.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
            }
            int ficheRef;
            if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                // RECORDSTATUS 0 inserts the fiche; otherwise LOGICALREF picks the row to update.
                ficheRef = LocalDatabase.saveRecord(database, "CLFICHE", ledger.getFields(), new Integer[0]);
            } else {
                ficheRef = LocalDatabase.saveRecord(database, "CLFICHE", ledger.getFields(),
                        new Integer[]{ledger.getField("LOGICALREF").getIntValue()});
            }
            int lineResult;
            int paymentResult;
            if (ficheRef != -1) {
                lineResult = 0;
                paymentResult = 0;
                // Every client line of the fiche is rewritten from the header, with LINENR 1, 2, 3
                // in table order.
                for (int index = 0; index <= ((DocumentLines) clientLines).getRowCount() - 1; index++) {
                    DocumentLines clfLines = (DocumentLines) clientLines;
                    clfLines.getRow(index).getField("TRCODE").setValue(trCode);
                    clfLines.getRow(index).getField("MODULENR").setValue(five);
                    clfLines.getRow(index).getField("DATE_").setValue(ledger.getField("DATE_").getValue());
                    clfLines.getRow(index).getField("TRANNO").setValue(ledger.getField("FICHENO").getValue());
                    // Amounts default to DEBIT with SIGN 0; the credit codes below overwrite them
                    // with CREDIT and SIGN 1.
                    clfLines.getRow(index).getField("AMOUNT").setValue(ledger.getField("DEBIT").getValue());
                    clfLines.getRow(index).getField("TRNET").setValue(ledger.getField("DEBIT").getValue());
                    clfLines.getRow(index).getField("SIGN").setValue(zero);
                    if (trCode == 1 || trCode == 4 || trCode == 70 || trCode == 73) {
                        clfLines.getRow(index).getField("AMOUNT").setValue(ledger.getField("CREDIT").getValue());
                        clfLines.getRow(index).getField("TRNET").setValue(ledger.getField("CREDIT").getValue());
                        clfLines.getRow(index).getField("SIGN").setValue(one);
                    }
                    clfLines.getRow(index).getField("CLACCREF").setValue(zero);
                    clfLines.getRow(index).getField("CASHACCOUNTREF").setValue(zero);
                    clfLines.getRow(index).getField("MONTH_").setValue(calendar.get(Calendar.MONTH) + 1);
                    clfLines.getRow(index).getField("YEAR_").setValue(calendar.get(Calendar.YEAR));
                    clfLines.getRow(index).getField("BRANCH").setValue(ledger.getField("BRANCH").getValue());
                    clfLines.getRow(index).getField("DEPARTMENT").setValue(ledger.getField("DEPARTMENT").getValue());
                    clfLines.getRow(index).getField("SALESMANREF").setValue(ledger.getField("SALESMANREF").getValue());
                    clfLines.getRow(index).getField("CAPIBLOCK_CREATEDBY").setValue(ledger.getField("CAPIBLOCK_CREATEDBY").getValue());
                    clfLines.getRow(index).getField("CAPIBLOCK_CREADEDDATE").setValue(ledger.getField("CAPIBLOCK_CREADEDDATE").getValue());
                    clfLines.getRow(index).getField("CAPIBLOCK_CREATEDHOUR").setValue(ledger.getField("CAPIBLOCK_CREATEDHOUR").getValue());
                    clfLines.getRow(index).getField("CAPIBLOCK_CREATEDMIN").setValue(ledger.getField("CAPIBLOCK_CREATEDMIN").getValue());
                    clfLines.getRow(index).getField("CAPIBLOCK_CREATEDSEC").setValue(ledger.getField("CAPIBLOCK_CREATEDSEC").getValue());
                    clfLines.getRow(index).getField("SOURCEFREF").setValue(ficheRef);
                    clfLines.getRow(index).getField("CLIENTREF").setValue(ledger.getField("CLCARDREF").getValue());
                    // LINENR is the row index plus one, so the first line gets 1.
                    clfLines.getRow(index).getField("LINENR").setValue(index + 1);
                    int lineRef;
                    if (clfLines.getRow(index).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                        lineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(index).getFields(), new Integer[0]);
                    } else {
                        lineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(index).getFields(),
                                new Integer[]{clfLines.getRow(index).getField("LOGICALREF").getIntValue()});
                    }
                    // A failed client line save ends the loop with lineResult -1.
                    if (lineRef == -1) {
                        lineResult = lineRef;
                        break;
                    }
                    // The payment copies client, module, sign, code, bank account, dates and
                    // amounts from the client line it pairs with.
                    DocumentLines payLines = (DocumentLines) paymentLines;
                    payLines.getRow(Integer.valueOf(index)).getField("CARDREF").setValue(clfLines.getRow(index).getField("CLIENTREF").getValue());
                    payLines.getRow(index).getField("MODULENR").setValue(clfLines.getRow(index).getField("MODULENR").getValue());
                    payLines.getRow(index).getField("SIGN").setValue(clfLines.getRow(index).getField("SIGN").getValue());
                    payLines.getRow(index).getField("TRCODE").setValue(clfLines.getRow(index).getField("TRCODE").getValue());
                    payLines.getRow(index).getField("CROSSREF").setValue(zero);
                    payLines.getRow(index).getField("PAYNO").setValue(one);
                    payLines.getRow(index).getField("BANKACCREF").setValue(clfLines.getRow(index).getField("BANKACCREF").getValue());
                    payLines.getRow(index).getField("DATE_").setValue(clfLines.getRow(index).getField("DATE_").getValue());
                    payLines.getRow(index).getField("PROCDATE").setValue(clfLines.getRow(index).getField("DATE_").getValue());
                    payLines.getRow(index).getField("DISCDUEDATE").setValue(clfLines.getRow(index).getField("DATE_").getValue());
                    payLines.getRow(index).getField("CROSSTOTAL").setValue(zero);
                    payLines.getRow(index).getField("TOTAL").setValue(clfLines.getRow(index).getField("AMOUNT").getValue());
                    payLines.getRow(index).getField("TRNET").setValue(clfLines.getRow(index).getField("AMOUNT").getValue());
                    payLines.getRow(index).getField("TRRATE").setValue(clfLines.getRow(index).getField("TRRATE").getValue());
                    payLines.getRow(index).getField("REPORTRATE").setValue(clfLines.getRow(index).getField("REPORTRATE").getValue());
                    // FICHEREF points to the client line, not to the fiche, which is why
                    // postDocument looks the payment up by the client line's LOGICALREF.
                    payLines.getRow(index).getField("FICHEREF").setValue(lineRef);
                    int paymentRef;
                    if (payLines.getRow(index).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                        paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(index).getFields(), new Integer[0]);
                    } else {
                        paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(index).getFields(),
                                new Integer[]{payLines.getRow(index).getField("LOGICALREF").getIntValue()});
                    }
                    lineResult = lineRef;
                    paymentResult = paymentRef;
                    if (paymentRef == -1) {
                        break;
                    }
                }
            } else {
                lineResult = 0;
                paymentResult = 0;
            }
            // The fiche commits only when the fiche, the last client line and the last payment
            // saved succeeded.
            if (ficheRef != -1 && lineResult != -1 && paymentResult != -1) {
                ledger.getField("LOGICALREF").setValue(ficheRef);
                database.setTransactionSuccessful();
                database.endTransaction();
            } else {
                ledger.getField("LOGICALREF").setValue(minusOne);
                database.endTransaction();
            }
        }

        // Cash line
        if (docType == 9) {
            // The cash line always runs its save; an empty CLFLINE table gets a row, and a payment
            // row is added every time.
            boolean hasClientLines = false;
            for (Object item : getRecords().getColumns()) {
                RecordField column = (RecordField) item;
                int ordinal = FieldDataTypeMap.ordinal(LedgerTable.valueOf(column.getName()));
                if (ordinal == 4) {
                    hasClientLines = ((DocumentLines) column.getLines()).getRows().length != 0;
                } else if (ordinal == 11) {
                    int rowCount = ((DocumentLines) column.getLines()).getRows().length;
                }
            }
            CardCollection clientLines = ledger.getField("CLFLINE").getLines();
            if (!hasClientLines) {
                ((DocumentLines) clientLines).addRow();
            }
            CardCollection paymentLines = ledger.getField("PAYTRANS").getLines();
            ((DocumentLines) paymentLines).addRow();
            int trCode = ledger.getField("TRCODE").getIntValue();
            int sign;
            int cashSign;
            int clientTrCode;
            // TRCODE 11 posts the client with sign 1, the cash line with 0 and client code 1;
            // every other code uses 0, 1 and 2.
            if (trCode == 11) {
                sign = 1;
                cashSign = 0;
                clientTrCode = 1;
            } else {
                sign = 0;
                cashSign = 1;
                clientTrCode = 2;
            }
            SQLiteDatabase database = DbHolder.instance.getDatabase();
            database.beginTransaction();
            DocumentLines clfLines = (DocumentLines) clientLines;
            // The client comes from the first client line, and the amount is the cash line's
            // AMOUNT; the handler runs before KSLINES is rewritten.
            new ClientBalanceHandler().run(clfLines.getRow(zero).getField("CLIENTREF").getIntValue(), ledger.getField("AMOUNT").getDoubleValue(),
                    ledger.getField("BRANCH").getIntValue().shortValue(), database, (byte) sign);
            ledger.getField("CAPIBLOCK_CREATEDBY").setValue(one);
            ledger.getField("CAPIBLOCK_CREADEDDATE").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            ledger.getField("CAPIBLOCK_CREATEDHOUR").setValue(calendar.get(Calendar.HOUR_OF_DAY));
            ledger.getField("CAPIBLOCK_CREATEDMIN").setValue(calendar.get(Calendar.MINUTE));
            ledger.getField("CAPIBLOCK_CREATEDSEC").setValue(calendar.get(Calendar.SECOND));
            // HOUR_OF_DAY runs from 0 to 23.
            ledger.getField("HOUR_").setValue(calendar.get(Calendar.HOUR_OF_DAY));
            // HOUR_ and MINUTE_ come from the captured calendar.
            ledger.getField("MINUTE_").setValue(calendar.get(Calendar.MINUTE));
            // The client's DEFINITION_ must exist; rows.get(0) throws when the client line points
            // to no CLCARD row.
            String title = ((QueryResult) DbHolder.instance.queryTable("SELECT DEFINITION_ FROM CLCARD WHERE LOGICALREF="
                    + clfLines.getRow(zero).getField("CLIENTREF").getIntValue()).rows.get(0)).getCell("DEFINITION_").asString();
            // Titles longer than 51 characters are cut to their first 50: a 52-character title
            // keeps 50, one of 51 is kept whole.
            String shortTitle = title != null && title.length() > 51 ? title.substring(0, 50) : title;
            ledger.getField("CUSTTITLE").setValue(shortTitle);
            if ("".equals(ledger.getField("GUID").getStringValue())) {
                ledger.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
            }
            // The cash line's SIGN is the opposite of the client line's SIGN set below.
            ledger.getField("SIGN").setValue((byte) cashSign);
            clfLines.getRow(zero).getField("TRCODE").setValue((byte) clientTrCode);
            clfLines.getRow(zero).getField("SIGN").setValue((byte) sign);
            // MODULENR 10 on the client line and payment is the value postDocument uses to find
            // them again.
            clfLines.getRow(zero).getField("MODULENR").setValue(10);
            // DATE_ pairs with the client line's DATE_, and FTIME is set from
            // ReportUtils.parseVersionCode of the current time as HH:mm:ss.
            Records.copyField(ledger, "DATE_", clfLines.getRow(zero).getField("DATE_"), clfLines, zero).getField("FTIME")
                    .setValue(ReportUtils.parseVersionCode(new SimpleDateFormat("HH:mm:ss").format(new Date())));
            // Innermost first, FICHENO pairs with TRANNO, AMOUNT with AMOUNT, then TRNET, TRRATE,
            // REPORTRATE and REPORTNET; the four account references get zero and MONTH_ the
            // calendar month.
            Records.setField(Records.setField(Records.setField(Records.setField(Records.copyField(ledger, "REPORTNET",
                    Records.copyField(ledger, "REPORTRATE",
                    Records.copyField(ledger, "TRRATE",
                    Records.copyField(ledger, "TRNET",
                    Records.copyField(ledger, "AMOUNT",
                    Records.copyField(ledger, "FICHENO", clfLines.getRow(zero).getField("TRANNO"), clfLines, zero)
                    .getField("AMOUNT"), clfLines, zero).getField("TRNET"), clfLines, zero).getField("TRRATE"), clfLines, zero)
                    .getField("REPORTRATE"), clfLines, zero).getField("REPORTNET"), clfLines, zero), "CLACCREF", zero, clfLines,
                    zero), "CASHACCOUNTREF", zero, clfLines, zero), "PAYDEFREF", zero, clfLines, zero),
                    "BANKACCREF", zero, clfLines, zero).getField("MONTH_").setValue(calendar.get(Calendar.MONTH) + 1);
            clfLines.getRow(zero).getField("YEAR_").setValue(calendar.get(Calendar.YEAR));
            // BRANCH, DEPARTMENT, SALESMANREF and the creation fields pair with same-named client
            // line fields, ending with the creation second.
            Records.copyField(ledger, "CAPIBLOCK_CREATEDMIN",
                    Records.copyField(ledger, "CAPIBLOCK_CREATEDHOUR",
                    Records.copyField(ledger, "CAPIBLOCK_CREADEDDATE",
                    Records.copyField(ledger, "CAPIBLOCK_CREATEDBY",
                    Records.copyField(ledger, "SALESMANREF",
                    Records.copyField(ledger, "DEPARTMENT",
                    Records.copyField(ledger, "BRANCH", clfLines.getRow(zero).getField("BRANCH"), clfLines, zero)
                    .getField("DEPARTMENT"), clfLines, zero).getField("SALESMANREF"), clfLines, zero).getField("CAPIBLOCK_CREATEDBY"), clfLines,
                    zero).getField("CAPIBLOCK_CREADEDDATE"), clfLines, zero).getField("CAPIBLOCK_CREATEDHOUR"), clfLines, zero)
                    .getField("CAPIBLOCK_CREATEDMIN"), clfLines, zero).getField("CAPIBLOCK_CREATEDSEC")
                    .setValue(ledger.getField("CAPIBLOCK_CREATEDSEC").getValue());
            DocumentLines payLines = (DocumentLines) paymentLines;
            // The payment copies client, sign and code from the client line and gets MODULENR 10.
            payLines.getRow(zero).getField("CARDREF").setValue(clfLines.getRow(zero).getField("CLIENTREF").getValue());
            payLines.getRow(zero).getField("MODULENR").setValue(10);
            payLines.getRow(zero).getField("SIGN").setValue(clfLines.getRow(zero).getField("SIGN").getValue());
            payLines.getRow(zero).getField("TRCODE").setValue(clfLines.getRow(zero).getField("TRCODE").getValue());
            payLines.getRow(zero).getField("CROSSREF").setValue(zero);
            Record payLine = payLines.getRow(zero);
            // Innermost first, PAYNO gets one, BANKACCREF zero and PAYMENTTYPE one; DATE_ goes to
            // DATE_, PROCDATE and DISCDUEDATE, CROSSTOTAL gets zero, AMOUNT goes to TOTAL, TRNET
            // and TRRATE pair, and REPORTRATE is set last.
            Records.copyField(ledger, "TRRATE",
                    Records.copyField(ledger, "TRNET",
                    Records.copyField(ledger, "AMOUNT",
                    Records.setField(Records.copyField(ledger, "DATE_",
                    Records.copyField(ledger, "DATE_",
                    Records.copyField(ledger, "DATE_",
                    Records.setField(Records.setField(Records.setField(payLine, "PAYNO", one, payLines, zero), "BANKACCREF", zero, payLines, zero),
                    "PAYMENTTYPE", one, payLines, zero).getField("DATE_"), payLines, zero).getField("PROCDATE"), payLines, zero)
                    .getField("DISCDUEDATE"), payLines, zero), "CROSSTOTAL", zero, payLines, zero).getField("TOTAL"), payLines,
                    zero).getField("TRNET"), payLines, zero).getField("TRRATE"), payLines, zero).getField("REPORTRATE")
                    .setValue(ledger.getField("REPORTRATE").getValue());
            int cashRef;
            // RECORDSTATUS 0 inserts the cash line; otherwise LOGICALREF picks the row to update.
            if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                cashRef = LocalDatabase.saveRecord(database, "KSLINES", ledger.getFields(), new Integer[0]);
            } else {
                cashRef = LocalDatabase.saveRecord(database, "KSLINES", ledger.getFields(),
                        new Integer[]{ledger.getField("LOGICALREF").getIntValue()});
            }
            // Only a new cash line hands its reference to the client line; a stored one keeps the
            // loaded SOURCEFREF.
            if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                clfLines.getRow(zero).getField("SOURCEFREF").setValue(cashRef);
            }
            int clientLineRef;
            // The client line is saved only when the cash line save succeeded; otherwise 0 marks
            // it as skipped.
            if (cashRef != -1) {
                if (clfLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                    clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(), new Integer[0]);
                } else {
                    clientLineRef = LocalDatabase.saveRecord(database, "CLFLINE", clfLines.getRow(zero).getFields(),
                            new Integer[]{clfLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                }
            } else {
                clientLineRef = 0;
            }
            if (ledger.getField("RECORDSTATUS").getIntValue().equals(zero)) {
                // The KSLINES row was written before the client line existed, so its TRANSREF is
                // set afterwards with the client line reference.
                database.execSQL("UPDATE KSLINES SET TRANSREF=" + clientLineRef + " WHERE LOGICALREF=" + cashRef);
                payLines.getRow(zero).getField("FICHEREF").setValue(cashRef);
            }
            int paymentRef;
            // The payment is saved only after the cash line and the client line both succeeded.
            if (cashRef != -1 && clientLineRef != -1) {
                if (payLines.getRow(zero).getField("RECORDSTATUS").getIntValue().equals(zero)) {
                    paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(zero).getFields(), new Integer[0]);
                } else {
                    paymentRef = LocalDatabase.saveRecord(database, "PAYTRANS", payLines.getRow(zero).getFields(),
                            new Integer[]{payLines.getRow(zero).getField("LOGICALREF").getIntValue()});
                }
            } else {
                paymentRef = 0;
            }
            // The cash line commits only when the cash line, client line and payment saves all
            // succeeded; otherwise LOGICALREF becomes -1.
            if (cashRef != -1 && clientLineRef != -1 && paymentRef != -1) {
                ledger.getField("LOGICALREF").setValue(cashRef);
                database.setTransactionSuccessful();
                database.endTransaction();
            } else {
                ledger.getField("LOGICALREF").setValue(minusOne);
                database.endTransaction();
                this.errorMessage = "";
            }
        }
    }
}
