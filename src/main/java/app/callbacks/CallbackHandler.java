/*
 * Routes several kinds of asynchronous results back into the screen objects that started them: a
 * route JSON reply, a desk-status JSON reply, a printer-permission grant, a boolean completion
 * flag, and a filter predicate. One instance serves one purpose. The constructor's kind picks the
 * branch in apply and in onResult(boolean), and target is cast inside each method to the type that
 * method expects. A handler must therefore be built with a target whose type matches the method
 * that will call it, or the cast fails with ClassCastException.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.KelebekForwarding;
import com.lanterex.mobile.ClearClickListener;
import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.RouteActivity;
import com.lanterex.mobile.SalonsActivity;
import com.lanterex.mobile.SeePriceActivity;
import com.lanterex.mobile.thermalprinter.EscPosPrint;

import printer.BluetoothPrinterConnection;
import printer.BluetoothPrinterFinder;

import app.core.FilterCriteria;
import app.core.ItemFilter;
import app.handlers.ItemDetails;
import app.handlers.PriceInfo;
import app.handlers.SaleLine;
import app.ledger.Record;
import app.table.QueryResult;
import app.ui.AppUtils;
import app.ui.DialogChoiceListener;
import app.ui.ListItem;
import app.util.CollectionFilter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackHandler
        implements ItemFilter, JsonFetchTask.ResultListener, SeePriceActivity.ResultCallback, SalonsActivity.SalonCallback, EscPosPrint.PermissionCallback {
    // selects which callback body runs for the shared methods
    public final int kind;

    /**
     * Screen or value the callbacks act on. Its runtime type must match the branch chosen by kind:
     * a Short, an ItemDetails, an Integer, a KelebekForwarding, a SeePriceActivity, a
     * RouteActivity, a SalonsActivity or an EscPosPrint.
     */
    public final Object target;

    /**
     * Stores the branch selector and its target without checking either, so a mismatch only
     * appears later as a failed cast.
     */
    public CallbackHandler(int i10, Object obj) {
        this.kind = i10;
        this.target = obj;
    }

    /**
     * Reports a route update. A null reply shows the offline text. A trimmed CustomerInfo of
     * exactly "Successful" shows the success text, and anything else shows the server's
     * ErrorMessage. If either key is missing, the JSONException message goes to the custom toast
     * instead.
     */
    @Override
    public final void onResult(JSONObject jSONObject) {
        RouteActivity routeActivity = (RouteActivity) this.target;
        int i10 = RouteActivity.DEFAULT_VALUE;
        routeActivity.getClass();
        String str;
        if (jSONObject != null) {
            try {
                String customerInfo = jSONObject.getString("CustomerInfo").trim();
                String errorMessage = jSONObject.getString("ErrorMessage");
                AppUtils.showToast(routeActivity, customerInfo.equals("Successful")
                        ? "Konum güncellendi"
                        : errorMessage);
                return;
            } catch (JSONException e10) {
                e10.printStackTrace();
                str = e10.getMessage();
            }
        } else {
            str = "Cihaz çevrimdışı!!  ";
        }

        AppUtils.showCustomToast(routeActivity, str);
    }

    /**
     * Predicate used with the target as the fixed comparison value.
     */
    @Override
    public final boolean apply(Object obj) {
        int i11 = 0;
        switch (this.kind) {
            // Matches a PriceInfo whose index equals the target Short and whose discType is 1. The
            // same index with another discType is rejected.
            case 1:
                Short value = (Short) this.target;
                PriceInfo discount = (PriceInfo) obj;
                int i10 = FastActivity.DEFAULT_VALUE;
                return discount.index == value && discount.discType.shortValue() == 1;
            // Matches a SaleLine whose itemRef equals the selected ItemDetails' itemRef, compared
            // with equals rather than by reference.
            case 3:
                ItemDetails selectedCode = (ItemDetails) this.target;
                return ((SaleLine) obj).itemRef.equals(selectedCode.itemRef);
            // Any other kind treats the item as a Record and matches when its STOCKREF integer
            // equals the target. A null row yields false.
            default:
                Integer stockRef = (Integer) this.target;
                Record row = (Record) obj;
                if (row != null && row.getField("STOCKREF").getIntValue().equals(stockRef)) {
                    i11 = 1;
                }
                return i11 != 0;
        }
    }

    /**
     * Applies a desk-status reply to the salon's desk list. The list changes only when success is
     * true and list is present. Every desk is then cleared first, so desks missing from the reply
     * end up neither selected nor active.
     */
    @Override
    public final void onDesksResponse(JSONObject jSONObject) {
        SalonsActivity salonsActivity = (SalonsActivity) this.target;
        int i10 = SalonsActivity.DEFAULT_INDEX;
        salonsActivity.getClass();
        try {
            if (jSONObject.getBoolean("success") && !jSONObject.isNull("list")) {
                for (ListItem desk : salonsActivity.desks) {
                    desk.selected = false;
                    desk.active = false;
                }

                JSONArray jSONArray = jSONObject.getJSONArray("list");
                // Each entry marks the first desk whose code equals DeskId. Entries with no
                // matching desk are skipped.
                for (int i11 = 0; i11 < jSONArray.length(); i11++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i11);
                    int i12 = jSONObject2.getInt("DeskId");
                    int i13 = jSONObject2.getInt("Locked");
                    String optString = jSONObject2.optString("Duration", "");
                    Iterator<ListItem> it = salonsActivity.desks.iterator();
                    ListItem tableInfo = null;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ListItem b10 = it.next();
                        if (b10.code != i12) {
                            continue;
                        }
                        tableInfo = b10;
                        break;
                    }

                    if (tableInfo != null) {
                        // Keeps only the text before the first CRLF and then appends the new
                        // Duration. For example, "Masa 3\r\n00:15" with Duration "00:40" becomes
                        // "Masa 3\r\n00:40", so repeated replies never stack durations. A missing
                        // Duration leaves an empty second line.
                        String str = tableInfo.label;
                        int indexOf = str.indexOf("\r\n");
                        if (indexOf != -1) {
                            str = str.substring(0, indexOf);
                        }

                        tableInfo.selected = true;
                        // Locked must be exactly 1 for the desk to count as active.
                        tableInfo.active = i13 == 1;
                        tableInfo.label = str + "\r\n" + optString;
                    }
                }

                // The adapter is refreshed only after the whole list was applied. A JSONException
                // partway leaves some desks updated but the view not refreshed.
                RecyclerView.Adapter adapter = salonsActivity.tableAdapter;
                if (adapter != null) {
                    // notify the adapter's observers that the data changed
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException ignored) {

        }

    }

    /**
     * Once permission is granted, offers the paired Bluetooth printers in a chooser. Nothing is
     * shown when the finder returns null.
     */
    @Override
    public final void onPermissionGranted() {
        EscPosPrint escPosPrint = (EscPosPrint) this.target;
        int i10 = EscPosPrint.ZERO;
        escPosPrint.getClass();
        BluetoothPrinterConnection[] findBluetoothDevice = new BluetoothPrinterFinder().find();
        if (findBluetoothDevice != null) {
            // Slot 0 is the default entry, so device i appears at position i + 1. For example, two
            // printers give three choices. An empty device array still shows a dialog containing
            // only the default entry.
            String[] strArr = new String[findBluetoothDevice.length + 1];
            strArr[0] = "Default printer";
            int i11 = 0;
            for (BluetoothPrinterConnection connection : findBluetoothDevice) {
                i11++;
                strArr[i11] = connection.device.getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(escPosPrint);
            builder.setTitle("Bluetooth printer selection");
            // The listener receives both arrays so it can map a chosen position back to its
            // device.
            builder.setItems(strArr, new DialogChoiceListener(escPosPrint, findBluetoothDevice, strArr, 1));
            AlertDialog create = builder.create();
            // Touching outside does not dismiss the chooser, so the user has to pick an entry.
            create.setCanceledOnTouchOutside(false);
            create.show();
        }
    }

    /**
     * Completion handler for a boolean success flag. Kind 4 loads a forwarding document, and any
     * other kind shows order details on the price screen.
     */
    @Override
    public final void onResult(boolean z10) {
        int i11 = this.kind;
        Object obj = this.target;
        switch (i11) {
            case 4:
                KelebekForwarding kelebekForwarding = (KelebekForwarding) obj;
                if (z10) {
                    // Reads the document rows staged in the temporary dispatch table.
                    Cursor rawQuery = kelebekForwarding.database.runRawQuery("SELECT * FROM TEMP_KELEBEK_CONTROLLED_DISPATCH");
                    ArrayList<FilterCriteria> arrList = kelebekForwarding.items;
                    try {
                        if (rawQuery == null || !rawQuery.moveToFirst()) {
                            kelebekForwarding.showMessage("Belge kayıtlı değil!");
                        } else if (CollectionFilter.findFirst(kelebekForwarding.selectedIds, new CursorMatcher(rawQuery, 1)) == null) {
                            kelebekForwarding.selectedIds.add(Integer.valueOf(rawQuery.getInt(rawQuery.getColumnIndex("FICHEID"))));

                            do {
                                // the line id is read but not stored
                                rawQuery.getInt(rawQuery.getColumnIndex("LINEID"));
                                // Each staged row becomes a criteria entry numbered after the
                                // current list size. For example, with two entries already
                                // present, the next rows get 3, 4 and so on. The sixth argument is
                                // always 0.
                                arrList.add(new FilterCriteria(
                                        Integer.valueOf(arrList.size() + 1),
                                        rawQuery.getInt(rawQuery.getColumnIndex("ITEMREF")),
                                        rawQuery.getString(rawQuery.getColumnIndex("CODE")),
                                        rawQuery.getString(rawQuery.getColumnIndex("NAME")),
                                        rawQuery.getInt(rawQuery.getColumnIndex("AMOUNT")),
                                        0,
                                        rawQuery.getInt(rawQuery.getColumnIndex("FICHEID")),
                                        rawQuery.getString(rawQuery.getColumnIndex("FICHENO")),
                                        rawQuery.getString(rawQuery.getColumnIndex("SPECODE")),
                                        rawQuery.getString(rawQuery.getColumnIndex("SPECODE2")),
                                        rawQuery.getString(rawQuery.getColumnIndex("SPECODE3"))));
                            } while (rawQuery.moveToNext());
                        } else {
                            kelebekForwarding.showMessage("Belge daha önce seçilmiş! ");
                        }

                    } finally {
                        // The finally block closes the cursor on every path, including the empty
                        // and duplicate ones.
                        if (rawQuery != null) {
                            rawQuery.close();
                        }

                    }

                    // The adapter is rebuilt even when only a message was shown, so the checklist
                    // always reflects the current list.
                    kelebekForwarding.adapter = kelebekForwarding.new ItemAdapter(arrList, kelebekForwarding.getApplicationContext());
                    kelebekForwarding.checklist.setAdapter(kelebekForwarding.adapter);
                } else {
                    int i10 = KelebekForwarding.ZERO;
                    kelebekForwarding.showMessage("Cihaz OFF-LINE");
                }

                break;
            // Price screen branch. A false flag does nothing here.
            default:
                SeePriceActivity seePriceActivity = (SeePriceActivity) obj;
                int i12 = SeePriceActivity.DEFAULT_CODE;
                seePriceActivity.getClass();
                if (z10) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(seePriceActivity);
                    ScrollView scrollView = new ScrollView(seePriceActivity);
                    TableLayout tableLayout = new TableLayout(seePriceActivity);
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    tableLayout.setOrientation(LinearLayout.VERTICAL);
                    tableLayout.setLayoutParams(layoutParams);
                    tableLayout.setGravity(Gravity.CLIP_VERTICAL);
                    tableLayout.setPadding(2, 2, 2, 2);
                    TextView textView = new TextView(seePriceActivity);
                    textView.setText("Siparişler Detayı");
                    textView.setPadding(40, 40, 40, 40);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(20);
                    TableRow tableRow = new TableRow(seePriceActivity);
                    tableRow.setBackgroundColor(Color.GRAY);
                    TextView textView1 = new TextView(seePriceActivity);
                    textView1.setText("Sipariş Miktarı ");
                    textView1.setTextColor(Color.WHITE);
                    tableRow.addView(textView1);
                    TextView textView2 = new TextView(seePriceActivity);
                    textView2.setText("Müşteri Ünvanı ");
                    textView2.setTextColor(Color.WHITE);
                    tableRow.addView(textView2);
                    tableLayout.addView(tableRow);

                    try {
                        // Lists each staged order amount with its customer's name. Any exception
                        // stops adding rows, but the dialog still opens with the rows built so
                        // far.
                        Cursor rawQuery2 = seePriceActivity.database.queryWritable("SELECT CLIENTREF, AMOUNT FROM TEMP_WAITORFICHEAMOUNTANDCLIENTS", null);
                        if (rawQuery2.moveToFirst()) {
                            int i13 = Color.BLACK;
                            do {
                                int i14 = rawQuery2.getInt(rawQuery2.getColumnIndex("CLIENTREF"));
                                double d10 = rawQuery2.getDouble(rawQuery2.getColumnIndex("AMOUNT"));
                                TableRow tableRow2 = new TableRow(seePriceActivity);
                                // Row colours alternate starting with dark grey, because the
                                // tracker starts at black and flips on each row.
                                if (i13 == Color.BLACK) {
                                    i13 = Color.DKGRAY;
                                    tableRow2.setBackgroundColor(Color.DKGRAY);
                                } else {
                                    tableRow2.setBackgroundColor(Color.BLACK);
                                    i13 = Color.BLACK;
                                }

                                seePriceActivity.database.queryString("CLCARD", "CODE", "LOGICALREF=?", new String[]{String.valueOf(i14)});
                                // The customer name comes from CLCARD's DEFINITION_ looked up by
                                // the row's CLIENTREF.
                                String lookupString = seePriceActivity.database.queryString("CLCARD", "DEFINITION_", "LOGICALREF=?", new String[]{String.valueOf(i14)});
                                TextView textView3 = new TextView(seePriceActivity);
                                // Two decimals in the device's default locale, so the decimal
                                // separator can differ between devices.
                                textView3.setText(String.format("%.2f", d10));
                                textView3.setTextColor(Color.WHITE);
                                tableRow2.addView(textView3);
                                TextView textView4 = new TextView(seePriceActivity);
                                textView4.setText(lookupString);
                                textView4.setTextColor(Color.WHITE);
                                tableRow2.addView(textView4);
                                tableLayout.addView(tableRow2);
                            } while (rawQuery2.moveToNext());

                        }

                        rawQuery2.close();
                    } catch (Exception ignored) {

                    }

                    scrollView.addView(tableLayout);
                    builder.setView(scrollView);
                    builder.setCustomTitle(textView);
                    // The dialog cannot be dismissed with back, so the close button, whose
                    // listener receives the table and scroll view, is the way out.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Kapat", new ClearClickListener(tableLayout, scrollView));
                    builder.create().show();
                }

                break;
        }

    }
}
