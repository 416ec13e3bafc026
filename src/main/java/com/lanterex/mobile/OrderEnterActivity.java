package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.activity.j_2;
import androidx.activity.result.c_2;
import app.core.CodeLabel;
import app.core.DiscrepancyRow;
import core.DocumentHeader;
import app.core.PriceResolver;
import app.core.SerializeStore;
import expression.ExpressionEvaluator;
import filter.CollectionFilter;
import ledger.DocumentInfo;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import listing.ListingController;
import ui.AlertHelper;
import app.ui.ReportUtils;
import app.ui.ResultCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    public static DocumentPoster session;
    public EditText noteInput;
    public EditText reportRateField;
    public TabHost tabHost;
    public DocumentHeader header;
    public CheckBox vatCheck;
    public CheckBox printCheck;
    public CheckBox discountCheck;
    public DocumentInfo documentInfo;
    public ListingController listingController;
    public EntryState entryState;
    public BarposDatabase database;
    public int lastLineCount;
    public int selectedLine;
    public int editMode;
    public Integer warehouseRef;
    public Integer divisionRef;
    public boolean readOnly;
    public ListView lineList;
    public LineAdapter lineAdapter;
    public TextView statusView;
    public EditText codeInput;
    public EditText descriptionField;
    public EditText searchInput;
    public Integer ficheId;
    public Integer sourceRef;
    public boolean editable;
    public boolean autoAddLine;
    public int orderLineCount;
    public String documentName;
    public int clientId;
    public int cardRef2;
    public int warehouseNo;
    public int divisionNo;
    public Short subType;
    public Short documentType;
    public String docType;
    public String currency;
    public String ficheNo;
    public boolean modified;
    public final ArrayList<DiscrepancyRow> lines;
    public boolean priceEditable;
    public boolean discountEditable;
    public boolean amountEditable;
    public boolean stockControl;
    public boolean showCost;
    public boolean askPrint;
    public boolean campaignEnabled;
    public boolean variantEnabled;
    public boolean serialEnabled;
    public boolean barcodeEnabled;
    public ArrayList codeList;
    public ArrayList nameList;
    public ArrayList refList;
    public int requestCode;
    public String dateText;
    public String timeText;
    public Integer salesmanRef;
    public final Handler handler;
    public int retryCount;
    public final UpdateTask updateTask;

    /**
     * İfadedeki her FISCCLC/FICLC/DIV/TRUNC çağrısını hesaplanan değerle değiştirir.
     */
    public final String evaluateFunction(String function, String expression) {
        String result = expression;
        // Counts how many times the function name occurs. The loop below resolves one occurrence
        // per pass, always the first one still left in result.
        int index = expression.indexOf(function);
        int count = 0;
        while (index != -1) {
            index++;
            index = expression.indexOf(function, index);
            count++;
        }
        if (count != 0) {
            for (int x = 0; x < count; x++) {
                Double value = 0.0;
                int start = result.indexOf(function);
                int length = 0;
                if (start != -1) {
                    for (int i = start; i < expression.length(); i++) {
                        char ch = result.charAt(i);
                        length++;
                        if (ch == ')') {
                            break;
                        }
                    }
                }
                int end = start + length;
                String call = result.substring(start, end);
                // Args are the text after '(' with every ')' and double quote removed, split on
                // commas. For example, FISCCLC("AB*",2,2) gives ["AB*","2","2"].
                String[] args = call.substring(call.indexOf('(') + 1).replace(")", "").replace("\"", "").split(",");
                if (function.toUpperCase().equals("FISCCLC")) {
                    String code = args[0];
                    Integer specodeNo = Integer.valueOf(args[1]);
                    Short sign = Short.valueOf(args[2]);
                    // Hata olursa o ana kadar toplanan miktar kalır
                    try {
                        Iterator iterator = CollectionFilter.select(((DocumentLines) session.ledger.getField(getLineTable()).getCollection()).rows,
                                new j_2()).iterator();
                        while (iterator.hasNext()) {
                            Record record = (Record) iterator.next();
                            String column = "SPECODE";
                            // Specode number 1 or -1 reads column SPECODE. Any other number reads
                            // SPECODE followed by that number, for example SPECODE3.
                            if (specodeNo != 1 && specodeNo != -1) {
                                column = "SPECODE" + specodeNo;
                            }
                            // A line counts only when its item's specode starts with the code with
                            // '*' removed, and only when the sign argument is 2. Otherwise value
                            // stays 0.0.
                            if (database.queryString("ITEMS", column, "LOGICALREF=?",
                                    new String[]{String.valueOf(record.getField("STOCKREF").getInteger())})
                                    .startsWith(code.replace("*", "")) && sign.shortValue() == 2) {
                                value = value + record.getField("AMOUNT").getDouble();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // This is a separate if, not an else-if, so a FISCCLC result is left untouched by
                // the branches below.
                if (function.toUpperCase().equals("FICLC")) {
                    String code = args[0];
                    Short sign = Short.valueOf(args[1]);
                    value = 0.0;
                    // Hata olursa o ana kadar toplanan miktar kalır
                    try {
                        Iterator iterator = CollectionFilter.select(((DocumentLines) session.ledger.getField(getLineTable()).getCollection()).rows,
                                new CollectionFilter()).iterator();
                        while (iterator.hasNext()) {
                            Record record = (Record) iterator.next();
                            // FICLC matches on the item CODE instead of a specode and needs sign
                            // 1.
                            if (database.queryString("ITEMS", "CODE", "LOGICALREF=?",
                                    new String[]{String.valueOf(record.getField("STOCKREF").getInteger())})
                                    .startsWith(code.replace("*", "")) && sign.shortValue() == 1) {
                                value = value + record.getField("AMOUNT").getDouble();
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (function.toUpperCase().equals("DIV")) {
                    try {
                        // Floor of the quotient, for example DIV(7,2) gives 3.0. A bad number
                        // leaves value at 0.0.
                        value = Math.floor(Double.valueOf(args[0]) / Double.valueOf(args[1]));
                    } catch (Exception e) {
                    }
                } else if (function.toUpperCase().equals("TRUNC")) {
                    double number = 0.0;
                    try {
                        // The argument is itself evaluated as an expression. On failure or a zero
                        // result, value stays 0.0.
                        number = new ExpressionEvaluator(args[0]).evaluate().doubleValue();
                    } catch (Exception e) {
                    }
                    if (number != 0.0) {
                        value = Math.floor(number);
                    }
                }
                // The call text is replaced by the value as printed by Double, for example "3.0".
                // String.replace swaps every identical copy of that call text in one go.
                result = result.replace(result.substring(start, end), String.valueOf(value));
            }
        }
        return result;
    }

    public final void restoreSerialized(String fileName) {
        SerializeStore.getInstance();
        String content = null;
        try {
            File file = new File(MyApplication.downloadDir + "/Barpos/Serialize/" + fileName);
            // The file is read as UTF-16 text. Lines are re-joined with '\n', so the JSON keeps
            // its line breaks.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF16"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String temp = br.readLine();
                if (temp == null) break;
                sb.append(temp);
                sb.append('\n');
            }
            content = sb.toString();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // A missing or unreadable file leaves content null. Only a toast is shown and no line is
        // touched.
        if (content == null) {
            AlertHelper.showToast(this, "Kayıt mevcut değil !..");
            return;
        }
        try {
            JSONArray changedLines = new JSONObject(content).getJSONArray("LINES");
            for (int x = 0; x < changedLines.length(); x++) {
                JSONObject changedLine = changedLines.getJSONObject(x);
                DocumentLines lines = (DocumentLines) session.ledger.getField(getLineTable()).getCollection();
                // Each saved line is appended as a new row, and every later access targets the
                // last row, which is that new one.
                lines.insertRow(null);
                Iterator<String> keys = changedLine.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object keyValue = changedLine.get(key);
                    int m = lines.getRow(lines.rows.length - 1).getField(key).getType();
                    // JSON numbers can arrive as Integer or Long. Fields of type 2 always receive
                    // a double so their stored type matches.
                    if (!(keyValue == null || m != 2)) {
                        keyValue = ((Number) keyValue).doubleValue();
                    }
                    lines.getRow(lines.rows.length - 1).getField(key).setValue(keyValue);
                }
                JSONArray slrTrans = changedLine.getJSONArray("SLTRANS");
                if (slrTrans != null) {
                    // Nested SLTRANS entries are appended to the new line's own SLTRANS collection
                    // in the same key-by-key way.
                    DocumentLines slTrans = (DocumentLines) lines.getRow(lines.rows.length - 1).getField("SLTRANS").getCollection();
                    for (int y = 0; y < slrTrans.length(); y++) {
                        slTrans.insertRow(null);
                        JSONObject slTran = slrTrans.getJSONObject(y);
                        Iterator<String> keys2 = slTran.keys();
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            Object keyValue2 = slTran.get(key2);
                            int m2 = slTrans.getRow(slTrans.rows.length - 1).getField(key2).getType();
                            if (!(keyValue2 == null || m2 != 2)) {
                                keyValue2 = ((Number) keyValue2).doubleValue();
                            }
                            slTrans.getRow(slTrans.rows.length - 1).getField(key2).setValue(keyValue2);
                        }
                    }
                }
            }
        } catch (JSONException e2) {
            // A JSON error stops at that line. Lines already inserted before it stay in the
            // document.
            e2.printStackTrace();
        }
    }

    public final void recalculatePrices() {
        // Runs only when cardRef2 is non-zero. cardRef2 is also passed to the resolver as
        // Paydefref.
        if (cardRef2 != 0) {
            Date ficheDate = null;
            try {
                ficheDate = new SimpleDateFormat("yyyy-MM-dd").parse(session.ledger.getField("DATE_").getString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            HashMap<String, Object> customerCode = new HashMap<>();
            try {
                Cursor getData = database.runRawQuery("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + session.ledger.getField("CLIENTREF").getInteger());
                if (getData.moveToNext()) {
                    customerCode.put("caricode", getData.getString(0));
                    customerCode.put("carispecode", getData.getString(1));
                    customerCode.put("Paydefref", cardRef2);
                }
                getData.close();
            } catch (Exception e2) {
            }
            Integer indexer = 0;
            DocumentLines lines = (DocumentLines) c_2.f(this, session.ledger);
            Record[] rows = lines.rows;
            ArrayList tempLines = new ArrayList();
            for (Record lineRecord : rows) {
                // Only lines with LINETYPE 0 are repriced. Other line types keep their price.
                if (lineRecord.getField("LINETYPE").getInteger().equals(0)) {
                    tempLines.add(lineRecord);
                }
            }
            Iterator it = tempLines.iterator();
            while (it.hasNext()) {
                Record lineRecord2 = (Record) it.next();
                PriceResolver resolver = new PriceResolver(this);
                resolver.resolvePrice(lineRecord2.getField("STOCKREF").getInteger(), database.getAccessKeys(1, HomeActivity.loginInfo.userRef), customerCode, ficheDate, docType, session.ledger.getField("TRCODE").getInteger().shortValue(), lineRecord2.getField("UOMREF").getInteger(), lineRecord2.getField("VARIANTREF").getInteger());
                // A resolved price of 0 leaves the line's price as it was and is not counted.
                if (resolver.price != 0.0d) {
                    int uomRef = database.queryInt("PRCLIST", "UOMREF", "LOGICALREF=?", new String[]{String.valueOf(resolver.priceRef)});
                    HashMap<String, Object> convetorUOMSet = database.getUnitConversionFactors(lineRecord2.getField("STOCKREF").getInteger(), uomRef);
                    // The list price is per the price list's own unit, so it is divided by that
                    // unit's conversion ratio and multiplied by the line's ratio. For example, 120
                    // with a list-unit ratio of 12 and a line ratio of 1 becomes 10.
                    resolver.price = (resolver.price / AlertHelper.ratio((Double) convetorUOMSet.get("CONVFACT1"), (Double) convetorUOMSet.get("CONVFACT2"))) * AlertHelper.ratio(lineRecord2.getField("UINFO1").getDouble(), lineRecord2.getField("UINFO2").getDouble());
                    lineRecord2.getField("PRICE").setValue(resolver.price);
                    indexer++;
                }
            }
            // The list and totals are refreshed, and the count shown, only when at least one line
            // changed.
            if (indexer != 0) {
                refreshList();
                calculateTotals();
                AlertHelper.showToast(this, indexer + " satırın birim fiyatı değişti !");
            }
        }
    }

    /**
     * Hizmet kartı, miktar ve birim fiyat sorup belgeye hizmet satırı ekleyen diyalog.
     */
    public final void showServiceDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Hizmet Kartı Seçim");

        final LinearLayout layout = new LinearLayout(this);


        final EditText et_amount = new EditText(this);
        final EditText et_unit_price = new EditText(this);
        // One-element arrays let the spinner listeners write the selection back for the Save
        // handler to read.
        final Integer[] srvc_number = {1};
        final Byte[] vat_type = {1};

        // The service number starts at 0, the placeholder's ref, so Save is refused until a real
        // card is picked.
        srvc_number[0] = 0;
        final Integer[] finalService_number = srvc_number;
        vat_type[0] = 0;
        layout.setOrientation(LinearLayout.VERTICAL);
        int type = 2;
        // For ORFICHE, document type 1 lists card type 2 and any other type lists 1. For other
        // documents, types 6, 7 and 8 list card type 2 and the rest list 1.
        if (docType.equals("ORFICHE")) {
            if (documentType.shortValue() == 1) type = 2;
            else
            type = 1;
        }
        else if (documentType.shortValue() == 7 || documentType.shortValue() == 8 || documentType.shortValue() == 6)
        {
            type = 2;
        }
        else
        {
            type = 1;
        }
        final Spinner srvc_spiner = new Spinner(this);
        final Byte ttype=(byte)type;

        CodeLabel[] Dataset2;
        Cursor data=null;
        try {
            // Only cards with ACTIVE=0 of the chosen card type are offered.
            String query = "SELECT LOGICALREF, DEFINITION_ FROM SRVCARD WHERE ACTIVE=0 AND CARDTYPE=" + String.valueOf(ttype);
            data=database.getReadableDatabase().rawQuery(query,
                    null);
            Dataset2 = new CodeLabel[data.getCount() + 1];
            // Slot 0 is an empty entry with ref 0. When the query fails, it is the only entry.
            Dataset2[0] = new CodeLabel(0,"");
            if (data.moveToFirst()) {
                int join_no = 1;
                do {
                    int ref = data.getInt(data.getColumnIndex("LOGICALREF"));
                    String name = data.getString(data.getColumnIndex("DEFINITION_"));
                    Dataset2[join_no] = new CodeLabel(ref, name);
                    join_no++;
                } while (data.moveToNext());
            }
        }
        catch (Exception e)
        {
            Dataset2 = new CodeLabel[1];
            Dataset2[0] = new CodeLabel(0,"");
            Log.e("hata",e.getMessage());
        }
        finally {
            if(data!=null)
            data.close();
        }

        ArrayAdapter<CodeLabel> spinnerAdapter2 = new ArrayAdapter<CodeLabel>(this,
                android.R.layout.simple_spinner_item, Dataset2);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        srvc_spiner.setAdapter(spinnerAdapter2);
        srvc_spiner.setOnItemSelectedListener(new ServiceSelectListener(finalService_number));
        layout.addView(srvc_spiner);

        et_amount.setHint("Miktar");
        et_amount.setText("");
        // Quantity accepts digits only, while unit price below also accepts a decimal point.
        et_amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams package4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        et_amount.setLayoutParams(package4);
        layout.addView(et_amount);

        et_unit_price.setHint("Birim Fiyat");
        et_unit_price.setText("");
        et_unit_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout.LayoutParams package5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        et_unit_price.setLayoutParams(package5);
        layout.addView(et_unit_price);

        final Spinner vat_spiner = new Spinner(this);
        String[] item2 = new String[2];
        item2[0] = "Kdv Hariç";
        item2[1] = "Kdv Dahil";
        ArrayAdapter<String> spinnerAd2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, item2);
        spinnerAd2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vat_spiner.setAdapter(spinnerAd2);
        vat_spiner.setOnItemSelectedListener(new VatSelectListener(vat_type));
        // The VAT choice only applies to ORFICHE. Elsewhere it is hidden but still takes its
        // place, and vat_type stays 0.
        if (!docType.equals("ORFICHE") ) {
            vat_spiner.setVisibility(View.INVISIBLE);
        }

        layout.addView(vat_spiner);

        alert.setView(layout);

        final EditText finalEt_amount = et_amount;
        final EditText finalEt_uprice = et_unit_price;
        alert.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks run in order: quantity, price, then card. Only the first failure's toast
                // is shown. The dialog still closes on Save, so the entered values are lost.
                boolean complete = true;
                if (finalEt_amount.getText().toString().length() == 0) {
                    AlertHelper.showToast(getBaseContext(), "Miktar Girilmeli !!!");
                    complete = false;
                }
                if (complete && finalEt_uprice.getText().toString().length() == 0) {
                    AlertHelper.showToast(getBaseContext(), "Birim Fiyat Girilmeli !!!");
                    complete = false;
                }
                if (complete && (finalService_number[0] == 0)) {
                    AlertHelper.showToast(getBaseContext(), "Hizmet Kartı Seçilmeli !!!");
                    complete = false;
                }
                if (complete && finalService_number[0]!=0 ) {

                    try {
                        DocumentLines rows = (DocumentLines) session.ledger.getField(getLineTable()).getCollection();
                        // The row is inserted before its fields are set. A failure after this
                        // leaves the partly filled row in the collection.
                        rows.insertRow(null);
                        String doreservekey;
                        HashMap<String,Object> uomset;
                        Integer uint;
                        rows.getRow(rows.rows.length-1).getField("STOCKREF").setValue(finalService_number[0]);
                        if (docType.contains("ORFICHE")) {
                            // For ORFICHE, DORESERVE is 1 only when work setting message 46 reads
                            // "EVET" after trimming. Otherwise it is 0.
                            doreservekey = database.queryString("BS_TERMINAL_WORKINFO", database.getWorkValueColumn(), "MESSAGE_NUM=?", new String[]{"46"}).trim();
                            rows.getRow(rows.rows.length-1).getField("DORESERVE").setValue(doreservekey.equals("EVET") ? 1 : 0);
                        }
                        rows.getRow(rows.rows.length - 1).getField("LINETYPE").setValue(4); //Hizmet karti sectigimiz icin linetype hizmet oluyor
                        HashMap<String, Object> offersAl = database.queryRowMap(String.format("SELECT UNITSETREF, VAT FROM SRVCARD WHERE LOGICALREF=%d", finalService_number[0]));
                        // The unit comes from a UNITSETL row of the service card's unit set. A
                        // missing UNITSETREF is looked up as 0.
                        uint = database.queryInt("UNITSETL", "LOGICALREF", "UNITSETREF=?", new String[]{String.valueOf(ReportUtils.toIntegerOrZero(offersAl.get("UNITSETREF")))});
                        uomset = database.getUnitConversion(uint);
                        // The entered price is scaled by that unit's conversion ratio.
                        Double price = AlertHelper.ratio((Double) uomset.get("CONVFACT1"), (Double) uomset.get("CONVFACT2")) * Double.valueOf(finalEt_uprice.getText().toString());
                        rows.getRow(rows.rows.length - 1).getField("AMOUNT").setValue(Double.valueOf(finalEt_amount.getText().toString()));
                        rows.getRow(rows.rows.length - 1).getField("PRICE").setValue(price);
                        // TOTAL is quantity times the scaled price. For example, quantity 3, price
                        // 10 and ratio 1 give PRICE 10 and TOTAL 30.
                        rows.getRow(rows.rows.length - 1).getField("TOTAL").setValue(Double.valueOf(finalEt_amount.getText().toString())*price);
                        rows.getRow(rows.rows.length - 1).getField("VAT").setValue(offersAl.get("VAT"));
                        rows.getRow(rows.rows.length - 1).getField("USREF").setValue(offersAl.get("UNITSETREF"));
                        rows.getRow(rows.rows.length - 1).getField("UOMREF").setValue(uint);
                        rows.getRow(rows.rows.length - 1).getField("UINFO1").setValue(uomset.get("CONVFACT1"));
                        rows.getRow(rows.rows.length - 1).getField("UINFO2").setValue(uomset.get("CONVFACT2"));
                        rows.getRow(rows.rows.length - 1).getField("VATINC").setValue(vat_type[0]);
                        // Currency price fields are cleared, so the line is priced only in the
                        // local currency.
                        rows.getRow(rows.rows.length - 1).getField("PRCURR").setValue(0);
                        rows.getRow(rows.rows.length - 1).getField("PRPRICE").setValue(0.0);
                        rows.getRow(rows.rows.length - 1).getField("PRRATE").setValue(0.0);
                        refreshList();
                    } catch (Exception s) {
                        s.printStackTrace();
                    }
                }
            }
        });
        alert.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
            }

        });

        AlertDialog durum = alert.create();
        durum.show();
    }
}
