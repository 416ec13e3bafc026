/*
 * Validates the four payment fields of the payment dialog against the document total. When they
 * match, it builds a JSON sale request from the current sale lines, price effects, payments and
 * customer data, and sends it as an Intent to a separate payment application. The click writes the
 * parsed amounts into the activity's totalCash, totalCredit, totalOpen and totalEft fields, which
 * the payment section of the JSON reads back later. ItemRegistry.items supplies the sale lines and
 * ItemRegistry.pending the price effects. Work-info settings from the activity's database decide
 * whether a customer header, a phone notification or an e-mail notification is added.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.core.ItemRegistry;
import app.core.AppSettings;
import app.ui.ReportUtils;
import app.util.CollectionFilter;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.HomeActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

// Checks the entered payments against the document total and hands the sale to the payment app.
public final class CompleteSaleClickListener implements View.OnClickListener {

    public final FastActivity activity;

    /**
     * The cash, bank, open and EFT fields are parsed in that order into totalCash, totalCredit,
     * totalOpen and totalEft.
     */
    public final EditText cashEdit;

    public final EditText bankEdit;

    public final EditText openEdit;

    public final EditText eftEdit;

    /**
     * The payments must equal this total after both sides are rounded to two decimals.
     */
    public final Double documentTotal;

    public final AlertDialog dialog;

    public CompleteSaleClickListener(AlertDialog dialog, EditText cashEdit, EditText bankEdit, EditText openEdit, EditText eftEdit, com.lanterex.mobile.FastPos.FastActivity activity, Double documentTotal) {
        this.activity = activity;
        this.cashEdit = cashEdit;
        this.bankEdit = bankEdit;
        this.openEdit = openEdit;
        this.eftEdit = eftEdit;
        this.documentTotal = documentTotal;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        FastActivity activity = this.activity;
        EditText cashEdit = this.cashEdit;
        EditText bankEdit = this.bankEdit;
        EditText openEdit = this.openEdit;
        EditText eftEdit = this.eftEdit;
        Double documentTotal = this.documentTotal;
        AlertDialog dialog = this.dialog;
        int defaultValue = FastActivity.DEFAULT_VALUE;

        // Totals are reset before parsing, so an empty field counts as zero and values from an
        // earlier click do not carry over.
        activity.totalCash = 0.0;
        activity.totalCredit = 0.0;
        activity.totalOpen = 0.0;
        activity.totalEft = 0.0;
        // The chosen cash and bank ids are saved as settings even if validation fails later. An id
        // of 0 means nothing was chosen and is not saved.
        if (activity.cashId != 0) {
            AppSettings.InstanceHolder.INSTANCE.saveValue("FastActivityCashId", String.valueOf(activity.cashId));
        }
        if (activity.bankId != 0) {
            AppSettings.InstanceHolder.INSTANCE.saveValue("FastActivityBankId", String.valueOf(activity.bankId));
        }
        // A field that does not parse aborts the click with a toast. Fields parsed before it keep
        // their new values on the activity.
        try {
        if (!cashEdit.getText().toString().isEmpty()) {
            activity.totalCash = Double.parseDouble(cashEdit.getText().toString());
        }
        if (!bankEdit.getText().toString().isEmpty()) {
            activity.totalCredit = Double.parseDouble(bankEdit.getText().toString());
        }
        if (!openEdit.getText().toString().isEmpty()) {
            activity.totalOpen = Double.parseDouble(openEdit.getText().toString());
        }
        if (!eftEdit.getText().toString().isEmpty()) {
            activity.totalEft = Double.parseDouble(eftEdit.getText().toString());
        }
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "Geçersiz tutar !!!", 1).show();
            return;
        }
        // A non-zero cash amount needs a chosen cash id. The bank check runs only if the cash
        // check passed, so at most one selection error is shown per click.
        boolean isValid = true;
        if (activity.totalCash.doubleValue() != 0.0) {
            if (activity.cashId == 0) {
                isValid = false;
                Toast.makeText(activity, "Kasa seçilmemiş !!!", 1).show();
            }
        }
        if (isValid) {
            if (activity.totalCredit.doubleValue() != 0.0) {
                if (activity.bankId == 0) {
                    isValid = false;
                    Toast.makeText(activity, "Banka seçilmemiş !!!", 1).show();
                }
            }
        }
        if (isValid) {
            // When all four amounts are zero, the click does nothing further and the dialog stays
            // open.
            if (activity.totalCash.doubleValue() != 0.0 || activity.totalCredit.doubleValue() != 0.0 || activity.totalOpen.doubleValue() != 0.0 || activity.totalEft.doubleValue() != 0.0) {
                // Both sums go through roundTwoDecimals before equals compares them. With a
                // document total of 120 and payments of 100, the toast reports the payment sum 100
                // and a difference of 120 - 100 = 20.
                double paymentTotal = activity.totalCash + activity.totalCredit + activity.totalOpen + activity.totalEft;
                Double paymentTotal2 = FastActivity.roundTwoDecimals(paymentTotal);
                if (!paymentTotal2.equals(FastActivity.roundTwoDecimals(documentTotal))) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Ödemeler Belge Toplamından farklı !\r\nÖdemeler Toplamı : ");
                    sb.append(paymentTotal2);
                    sb.append("\r\nFark : ");
                    Double paymentDifference = FastActivity.roundTwoDecimals(documentTotal.doubleValue() - paymentTotal2.doubleValue());
                    sb.append(paymentDifference);
                    Toast.makeText(activity, sb.toString(), 1).show();
                } else {
                    dialog.dismiss();
                    // Customer info is cleared and reloaded for the sale's client before the
                    // request is built.
                    activity.customerInfo = null;
                    FastActivity.SaleState saleState = activity.saleState;
                    activity.loadCustomerInfo(saleState.clientRef);
                    Boolean hasDocumentTotal = Boolean.TRUE;
                    double sum = 0.0;
                    ArrayList loaded = ItemRegistry.items;
                    // Only lines accepted by FilterPredicate(5) are summed into GrossPrice. If any
                    // of them has a unitRef or unitSetRef of 0 or less, a toast is shown and
                    // nothing is sent.
                    FilterPredicate predicate = new FilterPredicate(5);
                    ArrayList selectedItems = CollectionFilter.filter(loaded, predicate);
                    Iterator loadedItems = selectedItems.iterator();
                    while (loadedItems.hasNext()) {
                        SaleLine item = (SaleLine) loadedItems.next();
                        sum += item.total;
                        if (item.unitRef <= 0 || item.unitSetRef <= 0) {
                            hasDocumentTotal = Boolean.FALSE;
                        }
                    }
                    if (!hasDocumentTotal.booleanValue()) {
                        Toast.makeText(activity, "Birim seti veya birim sorunlu malzemeler var", 1).show();
                    } else {
                        // Any exception while building or sending the request, such as a JSON or
                        // database error, lands in the catch below and shows a failure toast; the
                        // payment dialog is already dismissed by then.
                        try {
                            JSONObject root = new JSONObject();
                            // TotalPrice starts at 0 and is replaced once the line totals are
                            // summed below. Both notification flags start false and are switched
                            // on only when the matching setting and contact data exist.
                            root
                                    .put("MainDocumentType", 1)
                                    .put("RefererApp", "com.lanterex.mobile")
                                    .put("RefererAppVersion", "1.1.58")
                                    .put("GrossPrice", sum)
                                    .put("TotalPrice", 0)
                                    .put("SendPhoneNotification", false)
                                    .put("SendEMailNotification", false)
                                    .put("SelectedSlots", new JSONArray())
                                    .put("CustomerParty", activity.buildCustomerJson(saleState.clientRef));

                            JSONObject anonymousLookupOptions = new JSONObject();
                            anonymousLookupOptions
                                    .put("ReceiptImageEnabled", false)
                                    .put("ReceiptWidth", "58mm")
                                    .put("PrintCustomerReceipt", true)
                                    .put("PrintCustomerReceiptCopy", false)
                                    .put("PrintMerchantReceipt", true)
                                    .put("EnableExchangeRateField", true);
                            root.put("ReceiptInformation", anonymousLookupOptions);

                            // The anonymousLookupOptions variable is reused for each new JSON
                            // object. Here it becomes the single AdditionalInfo entry carrying the
                            // current salesman's code, marked to print.
                            JSONArray treasuryOptions = new JSONArray();
                            anonymousLookupOptions = new JSONObject();
                            anonymousLookupOptions.put("Key", "Satıcı");
                            anonymousLookupOptions.put("Value", HomeActivity.currentSalesman.code);
                            anonymousLookupOptions.put("Print", true);
                            treasuryOptions.put(anonymousLookupOptions);
                            root.put("AdditionalInfo", treasuryOptions);
                            // The printed customer header is added only when work-info setting 111
                            // is non-empty and contains EVET.
                            String option = activity.database.getWorkInfoValue(111);
                            if (option != null && option.length() != 0) {
                                if (option.contains("EVET")) {
                                    String query = "SELECT DEFINITION_, TAXOFFICE, ADDR1, ADDR2, TOWN, CITY FROM CLCARD WHERE LOGICALREF=";
                                    query = query + saleState.clientRef;
                                    // The client reference is appended straight into the query
                                    // text, so only the CLCARD row with that LOGICALREF is read.
                                    Cursor cursor = activity.database.queryWritable(query, null);
                                    String taxOffice = "";
                                    String definition = "";
                                    String address1 = "";
                                    String address2 = "";
                                    String townCity = "";
                                    // The finally block closes the cursor even if a column read
                                    // throws. When no row matches, every header value stays an
                                    // empty string.
                                    try {
                                    if (cursor.moveToFirst()) {
                                        int index = cursor.getColumnIndex("DEFINITION_");
                                        definition = cursor.getString(index);
                                        index = cursor.getColumnIndex("ADDR1");
                                        address1 = cursor.getString(index);
                                        index = cursor.getColumnIndex("ADDR2");
                                        address2 = cursor.getString(index);
                                        index = cursor.getColumnIndex("TOWN");
                                        townCity = cursor.getString(index);
                                        // A non-empty TOWN becomes TOWN/CITY, e.g. A and B give
                                        // "A/B"; otherwise CITY alone is used and may be null.
                                        if (townCity != null && !townCity.isEmpty()) {
                                            int townIndex = cursor.getColumnIndex("TOWN");
                                            townCity = cursor.getString(townIndex) + "/" + cursor.getString(cursor.getColumnIndex("CITY"));
                                        } else {
                                            townCity = cursor.getString(cursor.getColumnIndex("CITY"));
                                        }
                                        int taxOfficeIndex = cursor.getColumnIndex("TAXOFFICE");
                                        taxOffice = cursor.getString(taxOfficeIndex);
                                    }
                                    } finally {
                                        cursor.close();
                                    }
                                    // The printed header holds a dashed line, the bold centred
                                    // name, each non-empty address line, the town/city line, the
                                    // tax office prefixed with VD, and a closing dashed line.
                                    JSONArray printable = new JSONArray();

                                    anonymousLookupOptions = new JSONObject();
                                    anonymousLookupOptions.put("type", "dLine");
                                    anonymousLookupOptions.put("dashWidth", "15.0");
                                    printable.put(anonymousLookupOptions);

                                    anonymousLookupOptions = new JSONObject();
                                    anonymousLookupOptions.put("type", "dText");
                                    anonymousLookupOptions.put("alignment", "center");
                                    anonymousLookupOptions.put("text", definition);
                                    anonymousLookupOptions.put("fontWeight", "bold");
                                    anonymousLookupOptions.put("fontSize", "24.0");
                                    printable.put(anonymousLookupOptions);

                                    if (address1 != null && !address1.isEmpty()) {
                                        anonymousLookupOptions = new JSONObject();
                                        anonymousLookupOptions.put("type", "dText");
                                        anonymousLookupOptions.put("alignment", "center");
                                        anonymousLookupOptions.put("text", address1);
                                        anonymousLookupOptions.put("fontSize", "18.0");
                                        printable.put(anonymousLookupOptions);
                                    }
                                    if (address2 != null && !address2.isEmpty()) {
                                        anonymousLookupOptions = new JSONObject();
                                        anonymousLookupOptions.put("type", "dText");
                                        anonymousLookupOptions.put("alignment", "center");
                                        anonymousLookupOptions.put("text", address2);
                                        anonymousLookupOptions.put("fontSize", "18.0");
                                        printable.put(anonymousLookupOptions);
                                    }
                                    if (townCity != null && !townCity.isEmpty()) {
                                        anonymousLookupOptions = new JSONObject();
                                        anonymousLookupOptions.put("type", "dText");
                                        anonymousLookupOptions.put("alignment", "center");
                                        anonymousLookupOptions.put("text", townCity);
                                        anonymousLookupOptions.put("fontSize", "18.0");
                                        printable.put(anonymousLookupOptions);
                                    }
                                    anonymousLookupOptions = new JSONObject();
                                    anonymousLookupOptions.put("type", "dText");
                                    anonymousLookupOptions.put("alignment", "center");
                                    anonymousLookupOptions.put("text", "VD " + taxOffice);
                                    anonymousLookupOptions.put("fontSize", "18.0");
                                    printable.put(anonymousLookupOptions);

                                    anonymousLookupOptions = new JSONObject();
                                    anonymousLookupOptions.put("type", "dLine");
                                    anonymousLookupOptions.put("dashWidth", "15.0");
                                    printable.put(anonymousLookupOptions);
                                    // TopPrintableItems is left out of the request entirely when
                                    // the setting is off.
                                    root.put("TopPrintableItems", printable);
                                }
                            }
                            // Each line accepted by RowFilter(9) becomes one AddedSaleItems entry.
                            JSONArray records = new JSONArray();
                            RowFilter itemFilter = new RowFilter(9);
                            ArrayList pendingJson = CollectionFilter.filter(ItemRegistry.items, itemFilter);
                            Iterator pendingIter = pendingJson.iterator();
                            while (pendingIter.hasNext()) {
                                SaleLine item = (SaleLine) pendingIter.next();
                                JSONObject descSource = new JSONObject();
                                ArrayList pendingEffects = ItemRegistry.pending;
                                // Price effects tied to this line are gathered. descSource is
                                // rewritten on each pass with the running sum, so it ends holding
                                // the full amount, e.g. effects of 2.5 and 1.5 give Amount 4.0.
                                // With no effects it stays empty and PriceEffect becomes JSON
                                // null.
                                PendingItemFilter pendingFilter = new PendingItemFilter(item, 2);
                                ArrayList<PriceInfo> effects = (ArrayList<PriceInfo>) CollectionFilter.filter(pendingEffects, pendingFilter);
                                double lineDiscount = 0.0;
                                for (PriceInfo effect : effects) {
                                    lineDiscount += effect.amount;
                                    descSource.put("Type", 1).put("Rate", JSONObject.NULL).put("Amount", lineDiscount);
                                }
                                JSONObject priceObj = new JSONObject();
                                // unitType 2 maps to KGM and any other value to C62. The tax group
                                // truncates vat, e.g. 18.0 gives KDV18 and 8.5 gives KDV8.
                                String unitCode = item.unitType == 2 ? "KGM" : "C62";
                                String taxGroup = "KDV" + String.valueOf(item.vat.intValue());
                                // netTotal is used when it is non-zero; otherwise the line's total
                                // is used.
                                double priceTotal = item.netTotal.doubleValue() != 0.0 ? item.netTotal.doubleValue() : (double) item.total;
                                JSONObject priceEffectSource = priceObj.put("Name", item.name).put("IsGeneric", false).put("UnitCode", unitCode).put("TaxGroupCode", taxGroup).put("ItemQuantity", item.amount).put("UnitPriceAmount", item.price).put("GrossPriceAmount", item.total).put("TotalPriceAmount", priceTotal);
                                if (descSource.length() == 0) {
                                    priceEffectSource.put("PriceEffect", JSONObject.NULL);
                                } else {
                                    priceEffectSource.put("PriceEffect", descSource);
                                }
                                records.put(priceObj);
                            }
                            // TotalPrice is the sum of every entry's TotalPriceAmount, rounded to
                            // two places by ReportUtils.roundTo, e.g. lines of 10.25 and 4.75 give
                            // 15.0. A missing value counts as 0.0.
                            double roundedTotal = 0.0;
                            for (int i = 0; i < records.length(); i++) {
                                roundedTotal += ((JSONObject) records.getJSONObject(i)).optDouble("TotalPriceAmount", 0.0);
                            }
                            roundedTotal = ReportUtils.roundTo(roundedTotal, 2);
                            root.put("TotalPrice", roundedTotal).put("AddedSaleItems", records);
                            // Effects from ItemRegistry.pending accepted by RowFilter(10) are
                            // summed the same way as line effects into one Type 2 object. If there
                            // are none, the document PriceEffect is JSON null.
                            JSONObject paymentEffects = new JSONObject();
                            ArrayList allPending = ItemRegistry.pending;
                            RowFilter allPendingFilter = new RowFilter(10);
                            ArrayList<PriceInfo> paymentEffectItems = (ArrayList<PriceInfo>) CollectionFilter.filter(allPending, allPendingFilter);
                            double documentDiscount = 0.0;
                            for (PriceInfo effect : paymentEffectItems) {
                                documentDiscount += effect.amount;
                                paymentEffects.put("Type", 2).put("Rate", JSONObject.NULL).put("Amount", documentDiscount);
                            }
                            Object paymentEffectValue = paymentEffects.length() == 0 ? JSONObject.NULL : paymentEffects;
                            root.put("PriceEffect", paymentEffectValue);
                            // Only non-zero payment kinds are listed, each with its own fixed
                            // Mediator value, so a sale paid by cash and bank card yields two
                            // entries.
                            JSONArray payments = new JSONArray();
                            if (activity.totalCash.doubleValue() != 0.0) {
                                JSONObject payment = new JSONObject();
                                payment.put("Mediator", 1).put("Amount", activity.totalCash);
                                payments.put(payment);
                            }
                            if (activity.totalCredit.doubleValue() != 0.0) {
                                JSONObject payment = new JSONObject();
                                payment.put("Mediator", 2).put("Amount", activity.totalCredit);
                                payments.put(payment);
                            }
                            if (activity.totalOpen.doubleValue() != 0.0) {
                                JSONObject payment = new JSONObject();
                                payment.put("Mediator", 29).put("Amount", activity.totalOpen);
                                payments.put(payment);
                            }
                            if (activity.totalEft.doubleValue() != 0.0) {
                                JSONObject payment = new JSONObject();
                                payment.put("Mediator", 28).put("Amount", activity.totalEft);
                                payments.put(payment);
                            }
                            root.put("PaymentInformations", payments);
                            // A phone notification needs setting 115 to contain EVET and a
                            // non-null, non-empty TELNRS1 on the client's card. The number is then
                            // read again and sent as NotificationPhone.
                            option = activity.database.getWorkInfoValue(115);
                            if (option != null && option.length() != 0) {
                                if (option.contains("EVET")) {
                                    BarposDatabase database = activity.database;
                                    String phoneColumn = database.queryString("CLCARD", "TELNRS1", "LOGICALREF=?", new String[]{String.valueOf(saleState.clientRef)});
                                    String defaultPhone = "";
                                    if (phoneColumn != null && !phoneColumn.equals(defaultPhone)) {
                                        root.put("SendPhoneNotification", true);
                                        database = activity.database;
                                        phoneColumn = database.queryString("CLCARD", "TELNRS1", "LOGICALREF=?", new String[]{String.valueOf(saleState.clientRef)});
                                        root.put("NotificationPhone", phoneColumn);
                                    }
                                }
                            }
                            // E-mail notification follows the same rule with setting 116 and the
                            // EMAILADDR column, sent as NotificationEMail.
                            option = activity.database.getWorkInfoValue(116);
                            boolean emailEnabled = false;
                            if (option != null && option.length() != 0) {
                                emailEnabled = option.contains("EVET");
                            }
                            if (emailEnabled) {
                                BarposDatabase database = activity.database;
                                String emailColumn = database.queryString("CLCARD", "EMAILADDR", "LOGICALREF=?", new String[]{String.valueOf(saleState.clientRef)});
                                String defaultFallback = "";
                                if (emailColumn != null && !emailColumn.equals(defaultFallback)) {
                                    root.put("SendEMailNotification", true);
                                    database = activity.database;
                                    emailColumn = database.queryString("CLCARD", "EMAILADDR", "LOGICALREF=?", new String[]{String.valueOf(saleState.clientRef)});
                                    root.put("NotificationEMail", emailColumn);
                                }
                            }
                            // The sale JSON travels as the Sale string extra with type
                            // application/json. setPackage makes the Intent explicit, so only that
                            // one application can receive it.
                            Intent billPaymentIntent = new Intent("pavopay.intent.action.complete.sale");
                            String serialized = root.toString();
                            billPaymentIntent.putExtra("Sale", serialized);
                            billPaymentIntent.setType("application/json");
                            String packageName = "tr.com.overtech.overpay_pos";
                            billPaymentIntent.setPackage(packageName);
                            // How the Intent is started is left to the activity's
                            // sendIntentCompat.
                            activity.sendIntentCompat(billPaymentIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Satış gönderilemedi !!!", 1).show();
                        }
                    }
                }
            }
        }
    }
}
