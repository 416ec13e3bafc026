package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.MaterialsActivity;

/**
 * The price dialog's "Fiyat Sorgula": lists the item's defined prices from PRCLIST, purchase
 * prices (PTYPE 1) when the chosen price type holds "Alış", sales prices (PTYPE 2) otherwise.
 */
public final class PriceQueryClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final MaterialsActivity activity;
    public final Integer cardRef;

    public PriceQueryClickListener(Dialog dialog, MaterialsActivity activity, Integer cardRef) {
        this.dialog = dialog;
        this.activity = activity;
        this.cardRef = cardRef;
    }

    @Override
    public void onClick(View v) {
        if (!activity.db.hasRight(HomeActivity.currentSalesman.code, 50)) {
            Toast.makeText(activity, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
            return;
        }
        String priceType = activity.selectedPriceType;
        byte ptype = (byte) (priceType != null && priceType.contains("Alış") ? 1 : 2);
        String cypherCodes = activity.db.getAccessKeys(124, HomeActivity.currentSalesman.userId);
        String query = "SELECT COALESCE(PAYPLANS.CODE, '') ODEME_KODU, PRCLIST.PRICE FIYAT, PRCLIST.INCVAT, "
                + "PRCLIST.GRPCODE PRC_GRPCODE, UNITSETL.CODE BIRIM, PRCLIST.CLIENTCODE CH_KODU, "
                + "PRCLIST.CLSPECODE OZEL_KODU, PRCLIST.PRIORITY ONCELIK, PRCLIST.ORDERNR SIRA_NO "
                + "FROM PRCLIST LEFT OUTER JOIN UNITSETL ON PRCLIST.UOMREF=UNITSETL.LOGICALREF "
                + "LEFT OUTER JOIN PAYPLANS ON PRCLIST.PAYPLANREF=PAYPLANS.LOGICALREF "
                + "WHERE (PRCLIST.ACTIVE=0) AND (PRCLIST.PTYPE=?) AND (PRCLIST.CARDREF = ?) "
                + (cypherCodes.length() == 0 ? " " : "AND (PRCLIST.CYPHCODE IN(" + cypherCodes + ")) ")
                + "ORDER BY PRCLIST.PRIORITY DESC";
        try {
            new PriceTable(activity, dialog).loadTable("TEMP_DEFPRICE", query, String.valueOf(ptype), String.valueOf(cardRef));
        } catch (Exception e) {
            Toast.makeText(activity, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
