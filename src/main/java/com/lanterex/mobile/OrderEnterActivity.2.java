package com.lanterex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.c_2;
import androidx.fragment.app.t0;
import app.core.DiscrepancyRow;
import app.core.Metrics;
import app.core.Pair;
import app.core.PriceResolver;
import app.core.RateEntry;
import app.core.Settings2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import app.ledger.CardCollection;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import app.ui.AppUtils;
import app.ui.ReportUtils;
import app.ui.ResultCallback;
import util.CollectionFilter;

/**
 * Order entry screen. A scanned barcode either tops up an order-linked line, raises the quantity
 * of a matching line, opens the line form, or appends a new priced line to the shared session
 * document; totals and document-level discount lines are also handled here.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    /**
     * Static and shared: every handler here reads and changes the same session ledger, so the
     * lines seen by the scan handler are the ones other code added.
     */
    public static DocumentPoster session;
    public EditText barcodeEntry;
    public Metrics orderTotals;
    public BarposDatabase database;
    public int cardRef;
    public int lineCount;
    public int orderLineCount;
    public Integer currencyId;
    public LinesAdapter linesAdapter;
    public EditText searchEntry;
    public Integer customerRef;
    public Integer amountRef;
    public boolean editMode;
    public boolean saved;
    public int ficheRef;
    public String currencyCode;
    public int selectedLineRef;
    public int cardRef2;
    public int selectedPosition;
    public int pendingRequest;
    public Short sourceIndex;
    public Short documentType;
    public String docType;
    public final ArrayList<DiscrepancyRow> discrepancyRows;
    public boolean readOnly;
    public boolean autoAddLine;

    /**
     * Sets the quantity field to 1, sets the direct-detail checkbox from the "directaddform"
     * setting and wires the barcode handler. The handler clears the barcode and resets the
     * quantity to 1 only at its end.
     */
    public final void initViews() {
        final EditText etAmount = (EditText) findViewById(R.id.etAmountEntry);
        etAmount.setText("1");
        etAmount.setOnClickListener(new NoOpClickListenerThree());
        
        // Any failure while reading the setting is swallowed, so the checkbox starts unchecked.
        Boolean appSettings = false;
        try {
            if (Settings2.Holder.instance.getValue("directaddform").toString() == "true") {
                appSettings = true;
            }
        } catch (Exception e) {
        }
        
        final CheckBox cbDirectDetail = ((CheckBox) findViewById(R.id.cbDirectDetail));
        cbDirectDetail.setChecked(appSettings);
        cbDirectDetail.setOnClickListener(new DirectAddCheckListener(cbDirectDetail));
        
        final EditText etBarcode = (EditText) findViewById(R.id.etBarcodeEntry);
        
        etBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final EditText editText = etBarcode;
                
                String hareketOzelKodu = null;
                String barkod = editText.getText().toString();
                
                OrderEnterActivity context = OrderEnterActivity.this;
                // Once the document holds a line with GLOBTRANS 1 (see findGlobalLineRef and
                // addDiscountLines), scans are refused: the barcode is cleared with no message and
                // the quantity is kept.
                if (context.findGlobalLineRef().intValue() != 0) {
                    editText.setText("");
                    return;
                }
                
                // gelen barkodun özel kısmını ayırıyoruz
                if (barkod.indexOf("HK") > 0) {
                    // Only a marker after the first character splits the text, so "12345HK07"
                    // gives barcode "12345" and code "07", while a text starting with "HK" is
                    // looked up whole. Only the first "HK" counts.
                    hareketOzelKodu = barkod.substring(barkod.indexOf("HK") + 2);
                    barkod = barkod.substring(0, barkod.indexOf("HK"));
                }
                
                // An empty scan returns without clearing either field.
                if (barkod.length() == 0) {
                    return;
                }
                
                EditText editText2 = etAmount;
                
                // An empty quantity field counts as 0, and text that is not a number makes
                // parseDouble throw. From here on the barcode and quantity returned by
                // parseBarcode are used, not the raw text.
                Pair result = context.database.parseBarcode(barkod, Double.parseDouble(editText2.getText().toString()
                        .length() != 0 ? editText2.getText().toString() : "0"));
                Double miktar = (Double) result.second;
                barkod = (String) result.first;

                if((t0.m(109, context.database, "EVET"))) {
                    LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                    // If the barcode resolves to no item or no unit, the unit check is skipped and
                    // the later steps decide.
                    if (heldBomRefs.itemRef == 0 || heldBomRefs.unitLineRef == 0) {
                    } else {
                        Integer barkodbirimkontrol2 = context.database.QueryInt("ITMUNITA", "EXTACCESSFLAGS", "ITEMREF=? AND UNITLINEREF=?",
                                new String[] { String.valueOf(heldBomRefs.itemRef),String.valueOf(heldBomRefs.unitLineRef) });
                        
                        List<Integer> toplistem = Arrays.asList(2, 3);
                        // The unit passes when EXTACCESSFLAGS is 2 or 3, or when no row is found
                        // (null). Any other value stops the scan.
                        if (barkodbirimkontrol2 != null && !toplistem.contains(barkodbirimkontrol2)) {
                            AppUtils.showToast(context, "Birim -> Satış Noktalarında Kullanılabilir Değil");
                            editText.setText("");
                            return;
                        }
                    }
                }

                Record[] allRows = ((DocumentLines) (c_2.f(context, session.ledger))).rows;
                // Keeps only lines with a non-zero ORDFICHEREF. The list is used just to test
                // whether the document has order-linked lines at all.
                ArrayList<Record> lineItems = new ArrayList<Record>();
                for (Record lineItem : allRows) {
                    if (((c_2.e(lineItem, "ORDFICHEREF") != 0) ? true : false)) {
                        lineItems.add(lineItem);
                    }
                }
                
                // STOK İRSALİYESİNDE VARSA
                boolean foundInWaybill = false;
                // Top-up of order-linked lines applies only to STFICHE documents of type 1 or 8
                // that already hold such lines. Every other case falls through with foundInWaybill
                // false.
                if (context.docType.contains("STFICHE")) {
                    
                    if (context.documentType == 1 || context.documentType == 8) {
                        if (lineItems.size() != 0) {
                            
                            // Barkodu alıyoruz
                            LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                            if (heldBomRefs.itemRef == 0 || heldBomRefs.unitLineRef == 0) {
                                foundInWaybill = false;
                            } else {
                                Iterator iterator = CollectionFilter.filter(((DocumentLines) (c_2.f(context, session.ledger))).rows, new LineKeyPredicate(
                                        heldBomRefs)).iterator();
                                boolean modified = false;
                                while (iterator.hasNext()) {
                                    Record record = (Record) iterator.next();
                                    Double amount = record.getField("AMOUNT").getDoubleValue();
                                    Double qtyOnHand = context.database.QueryDouble("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?",
                                            new String[] {
                                                    String.valueOf(record.getField("STOCKREF").getIntValue()),
                                                    String.valueOf(record.getField("ORDTRANSREF").getIntValue()) });
                                    
                                    // Only the first matching line whose AMOUNT is still below its
                                    // WAIT quantity is raised, and only by one scan. The test is
                                    // made before adding: AMOUNT 4, WAIT 5 and a scanned quantity
                                    // of 3 give 7.
                                    if (amount < qtyOnHand) {
                                        record.getField("AMOUNT").setValue(amount + miktar);
                                        modified = true;
                                        break;
                                    }
                                }
                                
                                if (modified) {
                                    context.refreshList();
                                }
                                
                                // True only when a line was changed. Otherwise the scan goes on to
                                // the auto-increase and new-line paths.
                                foundInWaybill = modified;
                            }
                        } else {
                            foundInWaybill = false;
                        }
                    }
                    
                } else {
                    foundInWaybill = false;
                }
                
                boolean lineIncreased = false;
                // otomatik yükseltiyoruz
                if (context.autoAddLine && !foundInWaybill) {
                    
                    LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                    if (heldBomRefs.itemRef == 0 || heldBomRefs.unitLineRef == 0) {
                        lineIncreased = false;
                    } else {
                        
                        Record lineToIncrease = null;
                        Record[] allRows2 = ((DocumentLines) (c_2.f(context, session.ledger))).rows;
                        for (Record lineItem2 : allRows2) {
                            if (((lineItem2.getField("STOCKREF").getIntValue().equals(heldBomRefs.itemRef) && lineItem2.getField(
                                    "UOMREF").getIntValue().equals(heldBomRefs.unitLineRef))) ? true : false) {
                                lineToIncrease = lineItem2;
                                break;
                            }
                        }

                        if (lineToIncrease != null) {
                            lineToIncrease.getField("AMOUNT").setValue(
                                    miktar + (t0.b(lineToIncrease, "AMOUNT")));
                            new BarcodeCounter(context).incrementReadingCount(lineToIncrease.getField("LOGICALREF").getIntValue());
                            context.refreshList();
                            
                            lineIncreased = true;
                        }
                    }
                    
                }
                
                // A new line is made only when neither earlier path used the scan.
                if (!foundInWaybill && !lineIncreased) {
                    // When checked, the line is not built here. LinesEntryActivity is opened with
                    // the resolved refs and fills it in.
                    if (cbDirectDetail.isChecked()) {
                        
                        boolean ready = true;
                        
                        LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                        
                        // Item not found: a notification sound plus a status message. A failure to
                        // play the sound is only printed. The message shows the raw field text,
                        // including any "HK" part.
                        if (heldBomRefs.itemRef == 0) {
                            ready = false;
                            try {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
                                r.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            String barc = editText.getText().toString();
                            
                            context.showBarcodeStatus(" [ " + barc + " ] Barkodlu malzeme bulunamadı.", (byte) 1);
                        }
                        
                        if (ready) {
                            Integer akt = context.database.QueryInt("ITEMS", "ACTIVE", "LOGICALREF=?",
                                    new String[] { String.valueOf(heldBomRefs.itemRef) });
                            // ITEMS.ACTIVE of 1 marks the item as out of use and blocks it. A
                            // missing value lets it through.
                            if (akt != null && akt.intValue() == 1) {
                                ready = false;
                                AppUtils.showToast(context, "Malzeme kullanım dışı.");
                            }
                        }
                        
                        if (!ready) {
                            
                        } else {
                            Intent intent = new Intent(context.getApplicationContext(), LinesEntryActivity.class);
                            
                            intent.putExtra("ITEMSREF", heldBomRefs.itemRef);
                            intent.putExtra("CHANGE", false);
                            // CHANGE false with LineReference 0 tells the line form to create a
                            // new line rather than edit one.
                            intent.putExtra("LineReference", 0);
                            intent.putExtra("DOC", context.docType);
                            intent.putExtra("BarcodeUnitlineId", heldBomRefs.unitLineRef);
                            intent.putExtra("BelgeOdemeId", context.cardRef2);
                            intent.putExtra("hareketOzelKodu", hareketOzelKodu);
                            intent.putExtra("BarcodeVariantref", heldBomRefs.variantRef);
                            intent.putExtra("ahhBarcode", barkod);
                            
                            context.startActivity(intent);
                        }
                    }
                    
                    else {
                        // Customer code, special code and payment ref are passed to price
                        // resolution. When the CLCARD row is missing, the map stays empty.
                        HashMap<String, Object> xx = new HashMap<String, Object>();
                        Cursor rr = context.database.runRawQuery("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF="
                                + context.cardRef);
                        if (rr.moveToNext()) {
                            
                            xx.put("caricode", rr.getString(0));
                            xx.put("carispecode", rr.getString(1));
                            xx.put("Paydefref", context.cardRef2);
                            
                        }
                        rr.close();
                        
                        LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                        
                        PriceResolver priceResolver = new PriceResolver(context.getApplicationContext());
                        // resolvePrice fills the fields read below (itemRef, trackType, price,
                        // priceRef, defaultRef, VAT, currency and others). Nothing after this
                        // point reads barcode tables again.
                        priceResolver.resolvePrice(heldBomRefs.itemRef, context.database.GetAccessKeys(1, HomeActivity.userInfo.accessRef), xx,
                                new Date(), context.docType, context.documentType, heldBomRefs.unitLineRef,
                                heldBomRefs.variantRef);
                        
                        boolean sent = true;
                        
                        // Documents other than orders accept only tracking types 0 and 2.
                        if (!context.docType.contains("ORFICHE")) {
                            List<Integer> toplistem = Arrays.asList(0, 2);
                            if (!toplistem.contains(priceResolver.trackType)) {
                                sent = false;
                                
                                AppUtils.showToast(context, "Malzeme izleme yöntemi uygun değil.");
                            }
                        }
                        
                        // The checks do not stop at the first failure, so one scan can show
                        // several messages, but any single failure blocks the insert.
                        if (priceResolver.itemRef == 0) {
                            sent = false;
                            String barc = editText.getText().toString();
                            try {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
                                r.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            context.showBarcodeStatus(" [ " + barc + " ] Barkodlu malzeme bulunamadı.", (byte) 1);
                        }
                        
                        // Document type 61 is the only one that accepts a zero quantity.
                        if (context.documentType != 61) {
                            if (miktar == 0.0) {
                                sent = false;
                                
                                AppUtils.showToast(context, "Miktar hatalı");
                            }
                        }
                        
                        if (sent) {
                            Short aktif = context.database.QueryShort("ITEMS", "ACTIVE", "LOGICALREF=?",
                                    new String[] { String.valueOf(heldBomRefs.itemRef) });
                            if (aktif != null && aktif.shortValue() == 1) {
                                sent = false;
                                AppUtils.showToast(context, "Kullanım  dışı");
                            }
                        }
                        
                        if (!sent) {
                            
                        } else {

                            try {

                                // insertRow appends, and every field below addresses the last row
                                // (rows.length - 1). Nothing may add rows to this collection until
                                // the new line is complete.
                                CardCollection lines = session.ledger.getField(context.getLineTable())
                                        .getLines();

                                ((DocumentLines) lines).insertRow(null);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("STOCKREF").setValue(priceResolver.itemRef);

                                // On order documents DORESERVE is 1 only when work setting 46
                                // reads "EVET" after trimming.
                                if (context.docType.contains("ORFICHE")) {
                                    
                                    String rezervurunu = context.database.queryString(
                                            "BS_TERMINAL_WORKINFO",
                                            context.database.getWorkValueColumn(),
                                            "MESSAGE_NUM=?", new String[] { "46" }).trim();
                                    
                                    ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                            .getField("DORESERVE").setValue(
                                                    (((rezervurunu.equals("EVET")) ? true : false)) ? 1 : 0);

                                }

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("LINETYPE").setValue(0);

                                HashMap<String, Object> unitConversion = context.database
                                        .getUnitConversionFactors(priceResolver.itemRef,
                                                priceResolver.defaultRef);

                                // When the price list's unit differs from the item's default unit,
                                // the price is scaled by the ratio of the two conversion factors.
                                // This must run before PRICE and TOTAL are set.
                                if (context.database.QueryInt("PRCLIST", "UOMREF",
                                        "LOGICALREF=?", new String[]{String.valueOf(priceResolver.priceRef)})!=priceResolver.defaultRef){
                                    double fact = AppUtils.ratio((Double) unitConversion.get("CONVFACT1"), (Double) unitConversion.get("CONVFACT2"));
                                    priceResolver.price *= fact;
                                }

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("AMOUNT").setValue(miktar);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRICE").setValue(priceResolver.price);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("TOTAL").setValue(miktar * priceResolver.price);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("VAT").setValue(priceResolver.vatRate);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("USREF").setValue(priceResolver.unitSetRef);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("UOMREF").setValue(priceResolver.defaultRef);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("UINFO1").setValue(unitConversion.get("CONVFACT1"));

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("UINFO2").setValue(unitConversion.get("CONVFACT2"));

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("VATINC").setValue(priceResolver.inclVat);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRCURR").setValue(priceResolver.currency);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRPRICE").setValue(priceResolver.basePrice);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRRATE").setValue(0.0);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("VARIANTREF").setValue(heldBomRefs.variantRef);

                                // The payment ref comes from the item card, not from the
                                // customer's payment ref passed to pricing.
                                int pcode = context.database.QueryInt("ITEMS", "PAYMENTREF",
                                        "LOGICALREF=?", new String[] { String.valueOf(priceResolver.itemRef) });

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PAYDEFREF").setValue(pcode);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("GLOBTRANS").setValue(0);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("ORDFICHEREF").setValue(0);

                                // ORDTRANSREF is cleared only on non-order documents. Order
                                // documents keep whatever insertRow put there.
                                if (!context.docType.contains("ORFICHE")) {
                                    ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                            .getField("ORDTRANSREF").setValue(0);

                                }

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("DISCPER").setValue(0.0);

                                // ek kodu
                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("SPECODE").setValue((hareketOzelKodu != null ? hareketOzelKodu : ""));

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("SPECODE2").setValue(barkod);

                                // Counts the read against the new line's LOGICALREF, so the fields
                                // must be set first.
                                new BarcodeCounter(context)
                                        .incrementReadingCount(((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                                .getField("LOGICALREF").getIntValue());

                                String barc = editText.getText().toString();
                                // TOTAL is quantity times the final price, for example 3 × 12.5 =
                                // 37.5.
                                context.showBarcodeStatus(" [ " + barc + " ] Barkod eklendi.", (byte) 0);
                                context.refreshList();
                                
                            } catch (Exception e) {
                                // Any failure after insertRow is only logged. The appended row
                                // stays with the fields set so far.
                                Log.e("aa", "Barkod Giriş : " + e.getMessage());
                                e.printStackTrace();
                            }
                            
                        }
                        
                    }
                    
                }

                // Reached by every path that does not return early, so the quantity always goes
                // back to 1 after a handled scan.
                editText.setText("");
                editText2.setText("1");
            }
            
        });
        
    }
    
    /**
     * computeTotals must run first so the header fields read below are current. Any failure is
     * only logged, and the views keep their previous text.
     */
    public final void calculateTotals() {
        try {
            session.computeTotals();
            
            ((EditText) findViewById(R.id.ettoplamindirim)).setText(String.valueOf(session.ledger.getField("TOTALDISCOUNTS")
                    .getDoubleValue()));
            
            ((TextView) findViewById(R.id.ettoplam)).setText(String.valueOf(ReportUtils.roundTo(
                    ((session.ledger.getField("NETTOTAL").getDoubleValue().doubleValue()) - (session.ledger.getField(
                            "TOTALVAT").getDoubleValue().doubleValue())), 2)));
            
            ((TextView) findViewById(R.id.ettoplamkdv)).setText(String.valueOf(session.ledger.getField("TOTALVAT")
                    .getDoubleValue()));
            
            ((TextView) findViewById(R.id.etNet)).setText(String.valueOf(ReportUtils.roundTo(
                    (session.ledger.getField("NETTOTAL").getDoubleValue().doubleValue()), 2)));
            
            // The action bar shows the net total rounded to 2 places. The "ettoplam" field shows
            // it without VAT: NETTOTAL 118.00 and TOTALVAT 18.00 give 100.0.
            AppUtils.styleActionBar(getActionBar(), ("Toplam : "
                    + ReportUtils.roundTo(session.ledger.getField("NETTOTAL").getDoubleValue(), 2) + " "));
            
        } catch (Exception ex) {
            Log.e("aa", "calculateAndDisplaye-> " + ex.getMessage());
        }
        
    }
    
    /**
     * All metrics are reset first so values from an earlier currency or rate do not survive. et29
     * stays empty unless the foreign-currency branch runs.
     */
    public final void updateDiscountTotals() {
        
        orderTotals.count = 0;
        orderTotals.x = 0;
        orderTotals.y = 0;
        orderTotals.width = 0;
        orderTotals.height = 0;
        
        EditText et29 = (EditText) findViewById(R.id.et29);
        
        et29.setText("");
        
        orderTotals.width = !ReportUtils.isNullOrEmpty(((EditText) findViewById(R.id.et27)).getText().toString()) ? Double
                .parseDouble(((EditText) findViewById(R.id.et27)).getText().toString()) : 0D;
        
        // The net total divided by the rate in et27, rounded to 2 places. For example net 100 at
        // rate 32.5 gives 3.08. The result is 0 when the rate is 0 or the net field is empty or
        // zero.
        orderTotals.height =
                (orderTotals.width != 0
                        && ((TextView) findViewById(R.id.etNet)).getText().toString().length() != 0 && !((((Double
                                .parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString())) == 0) ? true
                                : false))) ? ReportUtils.roundTo(
                        Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString())
                                / orderTotals.width, 2)
                        : 0D;
        
        EditText et30 = (EditText) findViewById(R.id.et30);
        
        et30.setText(String.valueOf(orderTotals.height));
        // Only a document currency other than the period's local one gets the second conversion,
        // using the rate in et28.
        if (currencyId != null && database.getPeriodLocalType() != currencyId) {
            orderTotals.count = currencyId;
            orderTotals.x =
                    (!ReportUtils.isNullOrEmpty(((EditText) findViewById(R.id.et28)).getText().toString())) ? Double
                            .parseDouble(((EditText) findViewById(R.id.et28)).getText().toString()) : 0D;
            
            orderTotals.y =
                    ((orderTotals.x != 0 && !((((Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText()
                            .toString())) == 0) ? true : false)))) ? ReportUtils.roundTo(
                            Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString())
                                    / orderTotals.x, 2)
                            : 0;
            
            et29.setText(String.valueOf(orderTotals.y));
        }
        
    }
    
    /**
     * params must be a List of RateEntry. Each entry appends one document-level line (GLOBTRANS 1,
     * LINETYPE 2). From then on findGlobalLineRef is non-zero and barcode scans are refused.
     */
    public final void addDiscountLines(Object params) {
        
        List<RateEntry> discountList = (ArrayList<RateEntry>) params;
        
        if (discountList.size() > 0) {
            
            int i = 0;
            while (i < discountList.size()) {
                
                try {
                    
                    int ref = 0;
                    int caltyp = 0;
                    
                    // 'T' entries link to the DECARDS row with the same CODE and use CALCTYPE 2.
                    // Other entries keep STOCKREF 0 and CALCTYPE 0. An unknown code also leaves
                    // STOCKREF 0.
                    if (((RateEntry) discountList.get(i)).symbol == 'T') {
                        Cursor cursor2 = database.runRawQuery("SELECT LOGICALREF FROM DECARDS WHERE CODE="
                                + AppUtils.quote(((RateEntry) discountList.get(i)).label));
                        if (cursor2.moveToFirst()) {
                            ref = cursor2.getInt(0);
                        }
                        cursor2.close();
                        caltyp = 2;
                    }
                    
                    CardCollection cardcollection = (CardCollection) (session.ledger.getField(getLineTable())
                            .getLines());
                    
                    ((DocumentLines) cardcollection).insertRow(null);
                    
                    // 'N' entries carry a net discount amount (fee) in addition to the rate.
                    if (((RateEntry) discountList.get(i)).symbol == 'N') {
                        
                        ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                                .getField("NETDISCFLAG").setValue(1);
                        
                        ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                                .getField("NETDISCAMNT").setValue((((RateEntry) discountList.get(i)).fee));
                        
                    }
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("STOCKREF").setValue(ref);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("CALCTYPE").setValue(caltyp);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("GLOBTRANS").setValue(1);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("LINETYPE").setValue(2);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("DISCPER").setValue(((RateEntry) discountList.get(i)).rate);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs for every entry, even when that entry failed, so the list shows whatever
                // rows were appended.
                refreshList();
                i++;
            }
            
        }
        
    }
    
    /**
     * Returns the LOGICALREF of the first GLOBTRANS 1 line, skipping null rows, or 0 when there is
     * none. The scan handler treats non-zero as "no more item lines".
     */
    public final Integer findGlobalLineRef() {
        
        Record cardCollectionItem = null;
        Record[] allRows = ((DocumentLines) (c_2.f(this, session.ledger))).rows;
        for (Record lineItem : allRows) {
            if (((lineItem != null) && ((lineItem.getField("GLOBTRANS").getIntValue().equals(1) ? true : false)) ? true
                    : false)) {
                cardCollectionItem = lineItem;
                break;
            }
        }
        
        if (cardCollectionItem != null) {
            return cardCollectionItem.getField("LOGICALREF").getIntValue();
        }
        
        return 0;
    }
    
}
