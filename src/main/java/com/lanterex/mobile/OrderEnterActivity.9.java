package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.c_2;
import androidx.fragment.app.t0;
import collections.CollectionFilter;
import app.core.DiscrepancyRow;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import ui.AlertHelper;
import app.ui.ResultCallback;
import app.ui.StringHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Order entry screen that compares the entered lines against the pending order lines and checks
 * stock before saving.
 */
public class OrderEnterActivity extends Activity  implements View.OnClickListener, ResultCallback   {

	public static DocumentPoster session;
	public TabHost tabHost;
	public LocalDatabase database;
	public int selectedIndex;
    public boolean loading;
    public ListView lineList;
	public OrderLineAdapter lineAdapter;

    public Integer amountRef;
    public Integer customerRef;

    public boolean editable;
    public boolean confirmed;
	public int lineCount;
	public String docType;
    public int cardRef;
    public int cardRef2;
	public int orderLineCount;
    public Short documentType;
	public String currencyCode;

    /**
     * Cleared and refilled on every showDiscrepancies call, so rows from an earlier check never
     * carry over.
     */
    public final ArrayList<DiscrepancyRow> lines;

	public boolean inputLocked;
    public boolean autoCampaign;

	public final void resetCampaignRefs() {
		
		// Rows are gathered first and removed in a second pass, so the rows collection is not
		// changed while it is being iterated.
		ArrayList<Record> removeList = new ArrayList<Record>();
		for(Record lineRow : ((DocumentLines) c_2.f(this, session.ledger)).rows) 
			if(c_2.e(lineRow, "CMPGLINEREF")!=0)
				removeList.add(lineRow);
		for(Record removeRow: removeList)
			((DocumentLines) c_2.f(this, session.ledger)).remove(removeRow);
		
		// Only rows without a CMPGLINEREF survive this far, and all five campaign reference slots
		// are zeroed on each of them.
		for(Record lineRow : ((DocumentLines) c_2.f(this, session.ledger)).rows) {
			lineRow.getField("CAMPAIGNREFS1").setValue(0);
			lineRow.getField("CAMPAIGNREFS2").setValue(0);
			lineRow.getField("CAMPAIGNREFS3").setValue(0);
			lineRow.getField("CAMPAIGNREFS4").setValue(0);
			lineRow.getField("CAMPAIGNREFS5").setValue(0);
		}
	}

	/**
	 * Builds the discrepancy list in two passes and shows it in a dialog, or sets autoCampaign
	 * when nothing differs.
	 */
	public final void showDiscrepancies() {

        lines.clear();
        Cursor cursor = database.runRawQuery("SELECT * FROM ORFLINE_TEMPS");
        // STLINE'da karsiligi olmayan siparis satirlari karsilanmamis sayilir
        if(cursor.moveToFirst()==true)do{
        	
        	Record row = null;
        	// Matching is by STOCKREF only, and the first STLINE row with that stock wins.
        	for(Record record : ((DocumentLines) session.ledger.getTable("STLINE").getLines()).rows) {
				if(record.getField("STOCKREF").getValue().equals(cursor.getInt(cursor.getColumnIndex("STOCKREF")))) {
					row = record;
					break;
				}			
        	}
        	
        	// A pending order line with no entered line of the same stock is listed with entered
        	// amount 0 and its WAIT as the missing quantity.
        	if(row==null)
            {
                lines.add(new DiscrepancyRow(
                        cursor.getString(cursor.getColumnIndex("CODE")),
                        cursor.getString(cursor.getColumnIndex("NAME")),
                        0.0,
                        t0.e(cursor, "WAIT"),
                        cursor.getDouble(cursor.getColumnIndex("WAIT")) + " Karşılanmamış"
                ));
            }
        }while(cursor.moveToNext()==true);
        cursor.close();       
        
        // siparisin gonderillmesi gereken lineleri de kontrol edelim
        ArrayList<Record> orderLines = new ArrayList<Record>();
        // Only lines with LINETYPE 0 are compared in the second pass.
        for(Record record : ((DocumentLines) c_2.f(this, session.ledger)).rows) 
			if(record.getField("LINETYPE").getValue().equals(0))
				orderLines.add(record);
        
        for(Record record : orderLines) {
					// True only when a pending row has both the same STOCKREF and a LOGICALREF
					// equal to the line's ORDTRANSREF.
					boolean CreateScan = (database.queryInt("ORFLINE_TEMPS", "LOGICALREF", "STOCKREF=? AND LOGICALREF=?",
							new String[]{String.valueOf(record.getField("STOCKREF").getValue()), String.valueOf(record.getField("ORDTRANSREF").getValue())}) !=0	);
                    Integer stockRef = record.getField("STOCKREF").getValue();

					HashMap scanRow = database.queryRowMap("SELECT * FROM ITEMS WHERE LOGICALREF=".concat(String.valueOf(stockRef)));

					// A line tied to no pending order row is listed as outside the order, with
					// pending amount 0.
					if(CreateScan==false) lines.add( new DiscrepancyRow(c_2.i(
                            scanRow, "CODE"), c_2.i(scanRow, "NAME"),
                            record.getField("AMOUNT").getDoubleValue(), 0.,
                            record.getField("AMOUNT").getDoubleValue() + " Sipariş Dışı"));
					
					if(CreateScan==true){
						
						Double temp = database.queryDouble("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[]{String.valueOf(record.getField("STOCKREF").getValue()), String.valueOf(record.getField("ORDTRANSREF").getValue())});
						
						// Example: AMOUNT 5 against WAIT 3 gives "2.0 Fazla". Equal amounts add no
						// row.
						if(t0.b(record, "AMOUNT") > temp) lines.add(new DiscrepancyRow(c_2.i(
                                scanRow, "CODE"), c_2.i(scanRow, "NAME"),
                                record.getField("AMOUNT").getDoubleValue(), temp,
                                (t0.b(record, "AMOUNT") - temp) + " Fazla"));
						
						if(t0.b(record, "AMOUNT") < temp) lines.add(new DiscrepancyRow(c_2.i(
                                scanRow, "CODE"), c_2.i(scanRow, "NAME"),
                                record.getField("AMOUNT").getDoubleValue(), temp,
                                (temp - record.getField("AMOUNT").getDoubleValue()) + " Eksik"));
						
					}
		}
		
        // An empty list skips the dialog entirely; saving then goes on without user confirmation
        // here.
        if(lines.size()==0) autoCampaign = true;
        else {
            final class DiscrepancyMarker {}
            DiscrepancyMarker marker = new DiscrepancyMarker();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eksik, fazla veya Sipariş Dışı");

            // The vertical scroll view wraps a horizontal one, so a wide table can scroll both
            // ways inside the dialog.
            ScrollView scrollView = new ScrollView(this);
            HorizontalScrollView horizontalView = new HorizontalScrollView(this);

            TableLayout tableLayout = new TableLayout(this);

            TableRow headerRow = new TableRow(this);
            headerRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            headerRow.setBackgroundColor(Color.LTGRAY);

            // Weight 1.0 on every cell makes the five columns share the row width equally.
            TableRow.LayoutParams cellParams =
                    new TableRow.LayoutParams(
                            TableRow.LayoutParams.FILL_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

            TextView headerTextView = new TextView(this);
            headerTextView.setText("Kodu ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            headerTextView = new TextView(this);
            headerTextView.setText("Aciklama ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);
            headerTextView = new TextView(this);

            headerTextView.setText("GirMiktar ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            headerTextView = new TextView(this);
            headerTextView.setText("SipMiktar ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            headerTextView = new TextView(this);
            headerTextView.setText("Detay ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            tableLayout.addView(headerRow);

            // satirlar sirayla koyu gri ve siyah boyanir
            int bgColor = Color.BLACK;

            for(DiscrepancyRow row : lines) {
                TableRow lineRow = new TableRow(this);
                // Because bgColor starts as BLACK, the first data row is dark gray, then the
                // colors alternate.
                if(bgColor == Color.BLACK) { lineRow.setBackgroundColor(Color.DKGRAY); bgColor = Color.DKGRAY; }
                else { lineRow.setBackgroundColor(Color.BLACK); bgColor = Color.BLACK; }
                TextView valueTextView = new TextView(this);
                valueTextView.setText(row.code + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.name + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.amount + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.waitAmount + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.detail + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                tableLayout.addView(lineRow);
            }
            horizontalView.addView(tableLayout);
            scrollView.addView(horizontalView);

            builder.setView(scrollView);
            builder.setPositiveButton("Kaydet", new SaveOrderClickListener(marker));
            builder.setNegativeButton("Vazgeç", new CancelClickListener());
            AlertDialog dialog = builder.create();
            dialog.show();

        }
	}

    public final void checkNegativeStock() {
        // The template is kept in an array so the callback below can reuse it for the local
        // fallback query.
        String[] baseQueryHolder = new String[1];
        String stockRefs = "";
        baseQueryHolder[0] = "";
        try {
            for(Iterator iterator = CollectionFilter.filter(((DocumentLines) session.ledger.getTable(getLineTable()).getLines()).rows,
                    new ItemLineFilterA()).iterator(); iterator.hasNext(); ) {
                Record row = (Record)iterator.next();
                stockRefs = stockRefs + row.getField("STOCKREF").getValue() + ",";
            }

            // Drops the trailing comma, e.g. "12,15," becomes "12,15".
            if(stockRefs.length()>0) stockRefs = stockRefs.substring(0, stockRefs.lastIndexOf(','));
        } catch (Exception localException) {
        }
        // With no matching item lines, no query runs and the order is not saved from here.
        if(stockRefs.length() > 0)
            {
                // The warehouse number is put into both the GNTOTST and the INVDEF joins.
                Short warehouseNr = database.queryShort("L_CAPIWHOUSE",
                        "NR", "LOGICALREF=?", new String[]{String.valueOf(cardRef)}
                );
                // The stored template keeps four %s slots: the ONHAND expression and the three
                // table names.
                String query = String.format(baseQueryHolder[0] = StringHelper.appendBoth(
                        new StringBuilder("SELECT ITEMS.LOGICALREF STOCKREF, ISNULL(INVDEF.NEGLEVELCTRL,-1) NEGLEVELCTRL, %s FROM %s WITH (NOLOCK) LEFT OUTER JOIN %s WITH (NOLOCK) ON (")
                                .append("GNTOTST.STOCKREF=ITEMS.LOGICALREF").append(") AND (").append("GNTOTST.INVENNO=")
                                .append(warehouseNr)
                                .append(") LEFT OUTER JOIN %s WITH (NOLOCK) ON (")
                                .append("INVDEF.ITEMREF=ITEMS.LOGICALREF").append(") AND (")
                                .append("INVDEF.INVENNO=").append(warehouseNr).append(") WHERE (")
                                .append("ITEMS.LOGICALREF IN ("), stockRefs, ")) "),
                        "ISNULL(((GNTOTST.ONHAND + GNTOTST.TEMPOUT)-GNTOTST.TEMPIN)+(GNTOTST.RESERVED * -1),0) ONHAND",
                        database.getFirmDbName() + ".dbo.LG_FFF_ITEMS ITEMS",
                        database.getFirmDbName() + ".dbo.LV_FFF_DD_GNTOTST GNTOTST",
                        database.getFirmDbName() + ".dbo.LG_FFF_INVDEF INVDEF");

                AsyncQueryTask asyncQueryTask = new AsyncQueryTask(this, query,
                        "TEMP_GNTOTST", true);

                    asyncQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    asyncQueryTask.listener = new AsyncQueryTask.LoadCallback() {
                        @Override
                        public final void onResult(final boolean queryPassed) {
                            if(queryPassed)
                            {
                                NegativeStockChecker checker = new NegativeStockChecker(OrderEnterActivity.this);
                                if(!checker.hasNegativeStock("SELECT * FROM TEMP_GNTOTST"))
                                {
                                    // Input is locked before saving starts.
                                    inputLocked = true;
                                    saveOrder();
                                    return;
                                }
                            }
                            // sunucuya ulasilamazsa yetki varsa yerel tablolardan kontrol edilir
                            else if(database.hasRight(HomeActivity.currentUser.userRef, 36)) {
                                // The local tables use unqualified names. NOLOCK is stripped and
                                // ISNULL becomes IFNULL, which also changes the NEGLEVELCTRL
                                // default.
                                final String query = String.format(baseQueryHolder[0], "ISNULL(GNTOTST.ONHAND,0) ONHAND", "ITEMS", "GNTOTST", "INVDEF").replace("WITH (NOLOCK)", "").replace("ISNULL", "IFNULL");
                                NegativeStockChecker checker = new NegativeStockChecker(OrderEnterActivity.this);
                                if(!checker.hasNegativeStock(query))
                                {
                                    inputLocked = true;
                                    saveOrder();
                                    return;
                                }
                            } else {
                                // Without the server result or right 36, the order cannot be sent
                                // at all.
                                AlertHelper.showToast(OrderEnterActivity.this, "Negatif stok kontrolü zorunludur, cihaz çevrimdışı !.. ");
                                return;
                            }
                            // Reached whenever either check finds negative stock, whether the
                            // server query passed or the local fallback ran.
                            AlertHelper.showToast(OrderEnterActivity.this, "Negatife düşen Malzemeler var, Gönderim yapılamaz !.. ");
                            lineAdapter.notifyDataSetChanged();
                        }
                    };
            }
    }

}
