/*
 * Click handler for the two sale actions. Mode 0 sends the current table order: it checks for a
 * table, lines and a network connection, and builds a JSON order from the filtered lines. It then
 * shows a progress dialog that cannot be cancelled and starts OrderRequestTask on a new thread,
 * with OrderResponseCallback mode 2 waiting for the reply. Other modes run the checks that come
 * before payment, in order: full info already sent, a positive net total, a selected customer, no
 * serial or lot items, and default warehouse values. After those checks pass, the negative stock
 * check runs or the payment dialog opens. A failed check shows a message and stops.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.core.ItemRegistry;
import app.ui.AppUtils;
import app.util.CollectionFilter;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.HomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SubmitClickListener implements View.OnClickListener {
    public final int mode;
    public final FastActivity activity;

    public SubmitClickListener(FastActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FastActivity activity = this.activity;
        boolean hasTrackedItems = false;
        switch (this.mode) {
            case 0:
                FastActivity.SaleState saleState = activity.saleState;
                // Checks run in this order: table, any items, network, then at least one line
                // passing FilterPredicate(4). Each failure stops with a message.
                if (saleState.deskTag.intValue() == 0) {
                    // A deskTag of 0 counts as no table selected, and intValue throws if deskTag
                    // is null.
                    AppUtils.showAlert(activity, "Masa se\u00e7ilmemi\u015f");
                } else {
                    ArrayList<SaleLine> items = ItemRegistry.items;
                    if (items.size() <= 0) {
                        Toast.makeText(activity, "Sipari\u015f girilmemi\u015f", 1).show();
                    } else {
                        Integer salonId = saleState.salonId;
                        Integer deskId = saleState.deskTag;
                        Integer clientRef = saleState.clientRef;
                        OrderResponseCallback callback = new OrderResponseCallback(activity, 2);
                        if (!activity.isOnline()) {
                            Toast.makeText(activity, "\u0130nternet ba\u011flant\u0131s\u0131 yok. Sipari\u015f g\u00f6nderilemedi!", 1).show();
                        } else {
                            JSONObject order = new JSONObject();
                            try {
                                order.put("SalonId", salonId);
                                order.put("DeskId", deskId);
                                // JSONObject.put with a null value removes the key, so a null
                                // clientRef leaves ClientId out instead of sending null.
                                order.put("ClientId", clientRef);
                                order.put("SalesmanId", HomeActivity.currentSalesman.logicalRef);
                                JSONArray itemsJson = new JSONArray();
                                // Only lines accepted by FilterPredicate(4) are sent. If none
                                // pass, nothing is sent even though the registry is not empty.
                                ArrayList list = CollectionFilter.filter(items, new FilterPredicate(4));
                                if (list.isEmpty()) {
                                    Toast.makeText(activity, "L\u00fctfen \u00f6nce \u00fcr\u00fcn ekleyin.", 0).show();
                                    return;
                                }
                                for (SaleLine productInfo : (ArrayList<SaleLine>) list) {
                                    JSONObject line = new JSONObject();
                                    line.put("ProductId", productInfo.itemRef);
                                    line.put("Quantity", productInfo.amount);
                                    line.put("UnitPrice", productInfo.price);
                                    line.put("Note", productInfo.note);
                                    line.put("Usref", productInfo.unitSetRef);
                                    line.put("Uomref", productInfo.unitRef);
                                    line.put("Vat", productInfo.vat);
                                    // unitType 1 is sent as unit type 0 and anything else as 1.
                                    // OrderResponseCallback maps 0 back to 1 when loading.
                                    line.put("Unittype", productInfo.unitType == 1 ? 0 : 1);
                                    itemsJson.put(line);
                                }
                                order.put("Items", itemsJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog cannot be cancelled by the user. OrderRequestTask is given
                            // it, so it stays up until that code dismisses it.
                            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Sipari\u015f Kaydediliyor").setMessage("L\u00fctfen bekleyiniz, mutfa\u011fa iletiliyor...").setView(new ProgressBar(activity)).setCancelable(false).create();
                            dialog.show();
                            // The request runs on its own thread, and OrderRequestTask receives
                            // the order, the dialog and the callback together.
                            new Thread(new OrderRequestTask(activity, order, dialog, callback, 0)).start();
                        }
                    }
                }
                return;
            default:
                // Both payment ids are reset on each tap, before any check runs, so they are 0
                // even when a check fails.
                activity.cashId = activity.bankId = 0;
                String message;
                if (FastActivity.isFullShootingDone()) {
                    message = "Full bilgi g\u00f6nderilmi\u015f, Ana Men\u00fc'ye d\u00f6n\u00fcp tekrar sat\u0131\u015fa ba\u015flayabilirsiniz!";
                } else if (FastActivity.computeNetTotal() <= 0.0d) {
                    message = "Belge Toplam\u0131n\u0131 Kontrol ediniz !.., S\u0131f\u0131r veya Eksi olamaz.";
                } else if (activity.saleState.clientRef.intValue() != 0) {
                    // Items tracked by serial or lot number (track type 1 or 2) block saving
                    for (SaleLine productInfo : (ArrayList<SaleLine>) CollectionFilter.filter(ItemRegistry.items, new FilterPredicate(3))) {
                        // TRACKTYPE comes from the local ITEMS table. A null result counts as
                        // untracked and does not block saving.
                        Short trackType = activity.database.queryShort("ITEMS", "TRACKTYPE", "LOGICALREF=?", new String[]{String.valueOf(productInfo.itemRef)});
                        if (trackType != null && (trackType.shortValue() == 1 || trackType.shortValue() == 2)) {
                            hasTrackedItems = true;
                            // The loop stops at the first tracked item, because one is enough to
                            // block saving.
                            break;
                        }
                    }
                    if (!hasTrackedItems) {
                        try {
                            JSONObject defaults = activity.WarehouseInfo;
                            // DIVISNR and NR must both be present and not -1. A missing key or a
                            // value that is not an Integer throws, and the catch below ignores it,
                            // so saving goes on.
                            if (defaults == null || defaults.length() == 0
                                    || ((Integer) activity.WarehouseInfo.get("DIVISNR")).intValue() == -1
                                    || ((Integer) activity.WarehouseInfo.get("NR")).intValue() == -1) {
                                Toast.makeText(activity, "\u00d6nde\u011fer Ambar veya \u0130\u015fyeri tan\u0131ml\u0131 de\u011fil", 1).show();
                                return;
                            }
                        } catch (Exception e) {
                            // Unreadable defaults do not block saving
                        }
                        // When negativeStockCheck is on, checkNegativeStock(true) runs in place of
                        // the payment dialog.
                        if (activity.negativeStockCheck) {
                            activity.checkNegativeStock(true);
                            return;
                        }
                        activity.showPaymentDialog();
                        return;
                    }
                    message = "Listede Seri/Lotlu malzemeler var, kay\u0131t yap\u0131lmaz!";
                } else {
                    message = "Cari Se\u00e7ilmemi\u015f";
                }
                Toast.makeText(activity, message, 1).show();
                return;
        }
    }
}
