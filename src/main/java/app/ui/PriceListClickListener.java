/*
 * On click, checks that the current salesman holds right 50, then builds a price-list query for
 * one card and hands it, with the dialog, to PriceTableBuilder for display. The query joins
 * PRCLIST to unit and payment-plan rows, keeps active rows of PTYPE 2 for this card, and can
 * narrow them to the access keys returned for the current user. A salesman without the right gets
 * only a toast, and any exception or out-of-memory error is also shown as a toast instead of
 * propagating.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.SeePriceActivity;

public final class PriceListClickListener implements View.OnClickListener {
    public final SeePriceActivity activity;
    public final Integer cardRef;
    public final Dialog dialog;

    public PriceListClickListener(SeePriceActivity activity, Integer cardRef, Dialog dialog) {
        this.activity = activity;
        this.cardRef = cardRef;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (activity.database.hasRight(HomeActivity.currentSalesman.code, 50)) {
            try {
                // An empty result means no CYPHCODE filter; otherwise the string is placed
                // verbatim inside IN(...), so it must already be a comma-separated SQL value list.
                String cypherCodes = activity.database.getAccessKeys(Integer.valueOf(124), HomeActivity.currentSalesman.userId);

                // The cast to byte still concatenates as the digit 2, and rows are returned with
                // the highest PRIORITY first.
                String query = "SELECT COALESCE(PRCLIST.VARIANTCODE,'') VARIANTCODE, " +
                        "COALESCE(PAYPLANS.CODE, '') ODEME_KODU, " +
                        "PRCLIST.PRICE FIYAT, " +
                        "PRCLIST.INCVAT, " +
                        "PRCLIST.GRPCODE PRC_GRPCODE," +
                        "UNITSETL.CODE BIRIM, " +
                        "PRCLIST.CLIENTCODE CH_KODU, " +
                        "PRCLIST.CLSPECODE OZEL_KODU, " +
                        "PRCLIST.PRIORITY ONCELIK, " +
                        "PRCLIST.ORDERNR SIRA_NO, " +
                        "UNITSETL.LINENR FROM PRCLIST LEFT OUTER JOIN " +
                        "UNITSETL ON PRCLIST.UOMREF=UNITSETL.LOGICALREF LEFT OUTER JOIN " +
                        "PAYPLANS ON PRCLIST.PAYPLANREF=PAYPLANS.LOGICALREF " +
                        "WHERE (PRCLIST.ACTIVE=0) AND (PRCLIST.PTYPE=" + (byte) (2) + ") " +
                        "AND (PRCLIST.CARDREF = " + String.valueOf(cardRef) + ") " +
                        (cypherCodes.length() == 0 ? " " : "AND (PRCLIST.CYPHCODE IN(" + cypherCodes + "))") +
                        "ORDER BY PRCLIST.PRIORITY DESC";

                PriceTableBuilder priceTableBuilder = new PriceTableBuilder(activity, dialog);
                priceTableBuilder.showPrices(query);
            } catch (OutOfMemoryError e) {
                Toast.makeText(activity, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
            } catch (Exception ese) {
                Toast.makeText(activity, "HATA :" + ese.toString(), Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(activity, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
    }
}
