/*
 * Handles JSON replies from FastActivity's server requests, with the mode naming the kind of
 * reply. Mode 0 rebuilds the shared static ItemRegistry from an open order's unpaid lines and
 * stores the client and order ids. Mode 1 resets the sale, clears the lines and reloads the
 * tables. Mode 2 follows an order send from SubmitClickListener: it clears the lines and triggers
 * the salon select control. Other modes turn a salon and desk list into payloads and start
 * SalonsActivity. Each mode acts only when the reply's success flag is true.
 */
package app.handlers;

import android.content.Intent;
import android.util.Log;

import app.core.ItemRegistry;
import app.ui.ListItem;
import app.ui.SalonOrderPayload;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.R;
import com.lanterex.mobile.SalonsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderResponseCallback implements FastActivity.JsonCallback {
    public final int mode;
    public final FastActivity activity;

    public OrderResponseCallback(FastActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // com.lanterex.mobile.FastPos.FastActivity.JsonCallback
    public final void onResult(JSONObject response) {
        switch (this.mode) {
            case 0:
                FastActivity.SaleState saleState = this.activity.saleState;
                try {
                    // getBoolean throws JSONException when "success" is missing, and the catch
                    // below only logs it.
                    if (response.getBoolean("success")) {
                        // The registry is cleared only after a successful reply, so a failed reply
                        // keeps the current lines. A JSONException partway through the loop leaves
                        // the registry partly filled.
                        ItemRegistry.clear();
                        saleState.clientRef = response.getInt("clientRef");
                        saleState.deskId = response.getInt("orderId");
                        JSONArray items = response.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // Skip cancelled lines and lines that are fully paid
                            if (item.getInt("status") != 2 && !(item.getDouble("quantity") - item.getDouble("paidQuantity") <= 0.0d)) {
                                // The product name comes from the local ITEMS table, looked up by
                                // the reply's productId.
                                String name = this.activity.database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[]{String.valueOf(item.getInt("productId"))});
                                SaleLine productInfo = new SaleLine(item.getInt("id"));
                                productInfo.name = name;
                                productInfo.itemRef = item.getInt("productId");
                                productInfo.lineType = (short) 0;
                                // Only the unpaid remainder is loaded; e.g. quantity 5 with
                                // paidQuantity 2 gives 3. The paid part is kept in splitAmount.
                                productInfo.amount = item.getDouble("quantity") - item.getDouble("paidQuantity");
                                productInfo.price = item.getDouble("unitPrice");
                                productInfo.vat = item.getDouble("vat");
                                productInfo.netTotal = 0.0d;
                                productInfo.total = 0.0d;
                                productInfo.unitSetRef = item.getInt("usRef");
                                productInfo.unitRef = item.getInt("uomRef");
                                // Reverse of the send mapping: unit type 0 becomes unitType 1 and
                                // anything else becomes 2.
                                productInfo.unitType = item.getInt("unittype") == 0 ? 1 : 2;
                                productInfo.note = item.getString("note");
                                // The value is thrown away, but a missing isPrinted key still
                                // throws JSONException and stops loading the remaining lines.
                                item.getInt("isPrinted");
                                // Every loaded line gets status 1, the value that RowFilter mode
                                // 1 tests for.
                                productInfo.status = (short) 1;
                                productInfo.splitAmount = item.getDouble("paidQuantity");
                                ItemRegistry.add(productInfo);
                            }
                        }
                        // The screen is refreshed only after every line has been added. The label
                        // update is posted to selectedCariView's message queue.
                        this.activity.refreshScreen();
                        this.activity.selectedCariView.post(new UiUpdateTask(this.activity, 7));
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    Log.e("aa", e.getMessage());
                    return;
                }
            case 1:
                int i2 = FastActivity.DEFAULT_VALUE;
                this.activity.getClass();
                // A null reply does nothing in this mode.
                if (response != null) {
                    try {
                        // has() is checked first, so a reply without "success" is skipped instead
                        // of throwing.
                        if (response.has("success") && response.getBoolean("success")) {
                            // The sale state and lines are cleared before refreshScreen, so the
                            // refresh shows an empty sale. The posted tasks then update both
                            // labels; UiUpdateTask2 mode 6 hides the customer label. After that
                            // the table list is reloaded.
                            this.activity.saleState.reset();
                            ItemRegistry.clear();
                            this.activity.refreshScreen();
                            this.activity.selectedDeskView.post(new UiUpdateTask(this.activity, 6));
                            this.activity.selectedCariView.post(new UiUpdateTask2(this.activity, 6));
                            this.activity.loadTables();
                            return;
                        }
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                }
                return;
            case 2:
                int i3 = FastActivity.DEFAULT_VALUE;
                this.activity.getClass();
                // optBoolean gives false when "success" is missing, so this check cannot throw.
                if (response.optBoolean("success")) {
                    ItemRegistry.clear();
                    this.activity.refreshScreen();
                    // The next step is handed to the salon select control's own click handler.
                    this.activity.findViewById(R.id.idCourseSalonSelect).performClick();
                    return;
                }
                return;
            default:
                int i4 = FastActivity.DEFAULT_VALUE;
                this.activity.getClass();
                try {
                    if (response.getBoolean("success")) {
                        // isNull is true for a missing key and for JSON null, and either one
                        // leaves without opening the screen.
                        if (!response.isNull("data")) {
                            JSONArray salons = response.getJSONArray("data");
                            ArrayList salonList = new ArrayList();
                            for (int i5 = 0; i5 < salons.length(); i5++) {
                                JSONObject salon = salons.getJSONObject(i5);
                                int salonId = salon.getInt("salonId");
                                String name = salon.getString("name");
                                JSONArray desks = salon.getJSONArray("desks");
                                ArrayList deskList = new ArrayList();
                                for (int i7 = 0; i7 < desks.length(); i7++) {
                                    JSONObject desk = desks.getJSONObject(i7);
                                    deskList.add(new ListItem(desk.getInt("deskId"), desk.getString("deskName")));
                                }
                                // Each salon payload holds its desks as ListItem(deskId,
                                // deskName), in the order the server sent them.
                                salonList.add(new SalonOrderPayload(salonId, name, deskList));
                            }
                            Intent intent = new Intent(this.activity, (Class<?>) SalonsActivity.class);
                            // An ArrayList goes through the Serializable overload of putExtra, so
                            // every element must be serializable.
                            intent.putExtra("SalonList", salonList);
                            // SalonsActivity's result comes back to this activity under request
                            // code 100.
                            this.activity.startActivityForResult(intent, 100);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
