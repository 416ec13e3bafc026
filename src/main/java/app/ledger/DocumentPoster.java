package app.ledger;

import androidx.fragment.app.t0;

import app.ui.ReportUtils;
import java.util.ArrayList;

public final class DocumentPoster {

    public final int docType;
    public final Row ledger;
    public String ficheType;
    public ArrayList items;

    public String errorMessage = "";

    /**
     * The ledger row is final, so it is emptied in place rather than replaced.
     */
    public final void reset() {
        Row trans = ledger;
        trans.columns.clear();
        trans.fields.clear();
    }

    /**
     * items must hold only app.model.Column. Any other element throws ClassCastException in the
     * loop.
     */
    public final void addLines() {
        for (app.model.Column n : (ArrayList<app.model.Column>) items) {
            SimpleField lineField = new SimpleField(n.name, null, n.value);
            ledger.addField(lineField);
        }
    }

    public final void computeTotals() {
        // Document types 2 and 3 use the ORFLINE table; every other type uses STLINE.
        String lineTableName = (docType == 2 || docType == 3) ? "ORFLINE" : "STLINE";
        double[] orderTotalDiscounts = {0};
        double[] orderTotalLineDiscounts = {0};
        double[] orderTotalDepozito = {0};
        double[] orderTotalPromotions = {0};
        double[] subTotal = {0};
        double[] orderTotalVat = {0};
        ArrayList<Record> globalDetailLevels = app.util.CollectionFilter.filter(((LineTable) ledger.getField(lineTableName).getLines()).rows, new GlobalTransFilter());
        // These rows are zeroed first because each line adds its share onto them below. Without
        // this, a second run would add onto the old totals.
        for (Record n : globalDetailLevels) n.getField("TOTAL").setValue(0d);

        new ZeroedDoubles(orderTotalDiscounts, orderTotalLineDiscounts, orderTotalDepozito, orderTotalPromotions);

        for (Record trLine : (ArrayList<Record>) app.util.CollectionFilter.filter(((LineTable) ledger.getField(lineTableName).getLines()).rows, new LineTypeFilter())) {
            // These are cleared because the document-wide discounts below add onto the existing
            // DISTCOST.
            trLine.getField("DISTCOST").setValue(0d);
            trLine.getField("DISTDISC").setValue(0d);
            double gross = 0;
            double vat = 0;
            // Here VAT is charged on top of the price. Price 10, quantity 3 and VAT 18 give TOTAL
            // 30.00 and VAT 5.40.
            if (trLine.getField("VATINC").getIntValue() == 0) {

                double lineQty = t0.b(trLine, "AMOUNT");
                gross = trLine.getField("PRICE").getDoubleValue() * lineQty;

                trLine.getField("TOTAL").setValue(ReportUtils.roundTo(gross, 2));
                vat = gross * (trLine.getField("VAT").getDoubleValue() / 100);
                trLine.getField("VATMATRAH").setValue(roundToCents(trLine.getField("TOTAL").getDoubleValue()));
                trLine.getField("LINENET").setValue(trLine.getField("TOTAL").getDoubleValue());
            } else {
                double lineQty = t0.b(trLine, "AMOUNT");
                trLine.getField("TOTAL").setValue(ReportUtils.roundTo(trLine.getField("PRICE").getDoubleValue() * lineQty, 2));

                // price includes VAT: take the net amount out of the total
                gross = (trLine.getField("TOTAL").getDoubleValue() / ((trLine.getField("VAT").getDoubleValue() + 100) / 100));
                // With TOTAL 118 and VAT 18, the base is 100 and the VAT is 18.
                trLine.getField("VATMATRAH").setValue(roundToCents(gross));
                trLine.getField("LINENET").setValue(trLine.getField("VATMATRAH").getDoubleValue());

                vat = (gross) * (trLine.getField("VAT").getDoubleValue() / 100);
            }
            trLine.getField("VATAMNT").setValue(roundToCents(vat));

            // Discounts compound on what remains of gross, with row discounts applied before
            // document-wide ones. For example, 10% then 5% on 100 take 10 and 4.50, leaving 85.50.
            // The line's base, net and VAT are rewritten after each step, so the values from the
            // last step stand.
            if (trLine.getField("LINETYPE").getIntValue() == 0 || trLine.getField("LINETYPE").getIntValue() == 4) {
                double distCost = 0;
                for (Record l : (ArrayList<Record>) app.util.CollectionFilter.filter(((LineTable) ledger.getField(lineTableName).getLines()).rows, new ParentLineFilter(trLine))) {
                    double linePrc = gross * ((l.getField("DISCPER").getDoubleValue()) / 100);
                    l.getField("TOTAL").setValue(roundToCents(linePrc));
                    gross = gross - linePrc;
                    vat = gross * (trLine.getField("VAT").getDoubleValue() / 100);
                    trLine.getField("VATMATRAH").setValue(roundToCents(gross));
                    trLine.getField("LINENET").setValue(trLine.getField("VATMATRAH").getDoubleValue());
                    trLine.getField("VATAMNT").setValue(roundToCents(vat));
                    distCost += linePrc;
                    trLine.getField("DISTCOST").setValue(roundToCents(distCost));
                    trLine.getField("DISTDISC").setValue(trLine.getField("DISTCOST").getDoubleValue());
                    orderTotalLineDiscounts[0] += linePrc;
                }
                for (Record l : globalDetailLevels) {
                    double linePrc = gross * ((l.getField("DISCPER").getDoubleValue()) / 100);
                    // This row's TOTAL accumulates the discount taken from every line.
                    l.getField("TOTAL").setValue(roundToCents(t0.b(l, "TOTAL") + linePrc));
                    gross = gross - linePrc;
                    vat = gross * (trLine.getField("VAT").getDoubleValue() / 100);
                    trLine.getField("VATMATRAH").setValue(roundToCents(gross));
                    trLine.getField("LINENET").setValue(trLine.getField("VATMATRAH").getDoubleValue());
                    trLine.getField("VATAMNT").setValue(roundToCents(vat));
                    trLine.getField("DISTCOST").setValue(roundToCents(t0.b(trLine, "DISTCOST") + linePrc));
                    trLine.getField("DISTDISC").setValue(trLine.getField("DISTCOST").getDoubleValue());
                    orderTotalDiscounts[0] += linePrc;
                }
            }
            // Deposit rows also add to the subtotal and VAT below.
            if (trLine.getField("LINETYPE").getIntValue() == 5) {
                orderTotalDepozito[0] = orderTotalDepozito[0] + trLine.getField("LINENET").getDoubleValue();
            }
            // For LINETYPE 0 and 4, gross is by now the amount left after all discounts.
            subTotal[0] += gross;
            orderTotalVat[0] += vat;
        }
        // Promotions are summed from every LINETYPE 1 row in the table.
        ArrayList<Record> promotions = new ArrayList<>();
        for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(1)) {
                promotions.add(n);
            }
        }
        for (Record n : promotions) {
            orderTotalPromotions[0] = orderTotalPromotions[0] + n.getField("LINENET").getDoubleValue();
        }
        ledger.getField("ADDDISCOUNTS").setValue(roundToCents(orderTotalDiscounts[0]));
        ledger.getField("TOTALDISCOUNTS").setValue(roundToCents(orderTotalLineDiscounts[0] + orderTotalDiscounts[0] + orderTotalPromotions[0]));
        // Subtotal and document-wide discounts are rounded separately before adding. NETTOTAL does
        // the same with subtotal and VAT.
        ledger.getField("TOTALDISCOUNTED").setValue(roundToCents(subTotal[0]) + roundToCents(orderTotalDiscounts[0]));
        ledger.getField("TOTALVAT").setValue(roundToCents(orderTotalVat[0]));
        ledger.getField("NETTOTAL").setValue(roundToCents(subTotal[0]) + roundToCents(orderTotalVat[0]));
        // This total is stored unrounded, unlike the others.
        ledger.getField("TOTALPROMOTIONS").setValue(orderTotalPromotions[0]);
        // This is derived from the rounded fields just written: it takes VAT out of the net total
        // and adds the discounts back.
        ledger.getField("GROSSTOTAL").setValue(ledger.getField("NETTOTAL").getDoubleValue() - ledger.getField("TOTALVAT").getDoubleValue() + ledger.getField("TOTALDISCOUNTS").getDoubleValue());

        // Both branches reduce TOTALDISCOUNTED by the signed deposit sum. A sum of 5 takes 5 off,
        // and a sum of -5 adds 5. TRCODE 1 and 2 skip this and never write TOTALDEPOZITO.
        if (!ledger.getField("TRCODE").getIntValue().equals(1) && !ledger.getField("TRCODE").getIntValue().equals(2)) {
            if (orderTotalDepozito[0] > 0) {
                ledger.getField("TOTALDISCOUNTED").setValue(ledger.getField("TOTALDISCOUNTED").getDoubleValue() - orderTotalDepozito[0]);
            }
            if (orderTotalDepozito[0] < 0) {
                ledger.getField("TOTALDISCOUNTED").setValue(ledger.getField("TOTALDISCOUNTED").getDoubleValue() + (-1 * orderTotalDepozito[0]));
            }
            ledger.getField("TOTALDEPOZITO").setValue(orderTotalDepozito[0]);
        }


        double linesTotalVat = 0;

        ArrayList<Record> vatLines = new ArrayList<>();
        for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(0)) {
                vatLines.add(n);
            }
        }
        // Only LINETYPE 0 rows count here, while TOTALVAT took in every row the main loop visited.
        for (Record Fi : vatLines) {
            linesTotalVat = linesTotalVat + Fi.getField("VATAMNT").getDoubleValue();
        }

        // spread the rounding difference of the VAT over the lines in steps of 0.01
        if (roundToCents(linesTotalVat) != roundToCents(ledger.getField("TOTALVAT").getDoubleValue())) {
            // One cent is moved per LINETYPE 0 row, in row order, until the difference is used up.
            // A difference of 0.03 moves the first three rows. With fewer rows than cents, the
            // rest stays unspread.
            if (ledger.getField("TOTALVAT").getDoubleValue() > linesTotalVat) {
                double differenceOfVat = roundToCents(ledger.getField("TOTALVAT").getDoubleValue() - linesTotalVat);
                ArrayList<Record> lines = new ArrayList<>();
                for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
                    if (n.getField("LINETYPE").getIntValue().equals(0)) {
                        lines.add(n);
                    }
                }
                for (Record Fi : lines) {
                    Fi.getField("VATAMNT").setValue(Fi.getField("VATAMNT").getDoubleValue() + 0.01);
                    differenceOfVat = differenceOfVat - 0.01;
                    if (differenceOfVat <= 0) {
                        break;
                    }
                }
            } else {
                double differenceOfVat = roundToCents(linesTotalVat - ledger.getField("TOTALVAT").getDoubleValue());
                ArrayList<Record> lines = new ArrayList<>();
                for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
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
        double totalVATMATRAH = 0;
        ArrayList<Record> matrahLines = new ArrayList<>();
        for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(0)) {
                matrahLines.add(n);
            }
        }
        for (Record Fi : matrahLines) {
            double vatMatrah = t0.b(Fi, "VATMATRAH");
            totalVATMATRAH = Fi.getField("VATAMNT").getDoubleValue() + vatMatrah + totalVATMATRAH;
        }
        // take the excess over the net total off the line nets in steps of 0.01
        if (roundToCents(totalVATMATRAH) > roundToCents(ledger.getField("NETTOTAL").getDoubleValue())) {
            double differenceOfVat = roundToCents(totalVATMATRAH - ledger.getField("NETTOTAL").getDoubleValue());
            ArrayList<Record> lines = new ArrayList<>();
            for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
                if (androidx.activity.result.c_2.e(n, "LINETYPE") == 0) {
                    lines.add(n);
                }
            }
            for (Record Fi : lines) {
                Fi.getField("LINENET").setValue(Fi.getField("LINENET").getDoubleValue() - 0.01);
                differenceOfVat = differenceOfVat - 0.01;
                if (differenceOfVat <= 0) {
                    break;
                }
            }
        }

        double totalDistDisc = 0;
        ArrayList<Record> distLines = new ArrayList<>();
        for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
            if (n.getField("LINETYPE").getIntValue().equals(0)) {
                distLines.add(n);
            }
        }
        for (Record Fi : distLines) {
            totalDistDisc = totalDistDisc + Fi.getField("DISTCOST").getDoubleValue();
        }
        // put the remaining discount difference on the first line and the first type 2 line
        if (roundToCents(totalDistDisc) != roundToCents(ledger.getField("TOTALDISCOUNTS").getDoubleValue())) {
            double diff = roundToCents(ledger.getField("TOTALDISCOUNTS").getDoubleValue() - totalDistDisc);
            Record fi = null;
            for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
                if (n.getField("LINETYPE").getIntValue().equals(0)) {
                    fi = n;
                    break;
                }
            }
            fi.getField("DISTCOST").setValue(t0.b(fi, "DISTCOST") + diff);
            fi.getField("DISTDISC").setValue(fi.getField("DISTCOST").getDoubleValue());
            Record fi2 = null;
            for (Record n : ((LineTable) ledger.getField(lineTableName).getLines()).rows) {
                if (n.getField("LINETYPE").getIntValue().equals(2)) {
                    fi2 = n;
                    break;
                }
            }
            if (fi2 != null) {
                // The same difference is added to the first LINETYPE 2 row, if there is one.
                fi2.getField("TOTAL").setValue(t0.b(fi2, "TOTAL") + diff);
            }
        }
    }

}
