/*
 * Shows the terminal's work-info settings as a table and lets the user overwrite one setting's
 * value. onCreate reads each BS_TERMINAL_WORKINFO row, joined with its BS_TERMINAL_LANG text, into
 * a JSONObject keyed by the column keys. It then draws a header row and one TableRow per object,
 * tagging each row with its object. The save button writes the EditText text into the value column
 * for selectedWork's MESSAGE_NUM and updates the matching row's value cell. The rowId and cellId
 * counters are shared by every row drawn here.
 */
package com.lanterex.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ColumnSpec;
import app.ui.AppUtils;
import app.ui.WorkRowClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkActivity extends Activity {
	public static final int NONE = 0;
	public TableRow selectedRow;
    public TableLayout worklist;
    public int rowId = 1;
    public int cellId =0;
    public BarposDatabase db;
    /**
     * The keys col1 to col4 name the JSON fields and choose each cell's text; a width of 0 hides
     * that column.
     */
    public ArrayList<ColumnSpec> columns=null;
    
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work);
		db = BarposDatabase.getInstance(this);
		 // WorkInfo Listesi
		 columns=new ArrayList<ColumnSpec>();
		 columns.add(new ColumnSpec("message_num", "col1", 0, false, ""));
		 columns.add(new ColumnSpec("A\u00e7\u0131lama", "col2", 120, false, ""));
		 columns.add(new ColumnSpec("De\u011fer", "col3", 120, false, ""));
		 columns.add(new ColumnSpec("messaj_tipi", "col4", 0, false, ""));
		 
		worklist=(TableLayout) this.findViewById(R.id.tlWorklist);
 
		JSONArray jsArray = new JSONArray();
		try { 
			JSONObject obj;
			// The value column comes from db.getWorkValueColumn() and is aliased B. The save
			// handler uses the same call to name the column it writes, so reads and writes use one
			// column.
			String sql="SELECT BS_TERMINAL_LANG.MESSAGE_01 as A,"
					+"BS_TERMINAL_WORKINFO."+db.getWorkValueColumn()+" AS B, "
					+"BS_TERMINAL_WORKINFO.MESSAGE_NUM, "
					+"BS_TERMINAL_WORKINFO.COMBOORTEXT " +
						"FROM BS_TERMINAL_WORKINFO, BS_TERMINAL_LANG " +
						" WHERE " +
						"(BS_TERMINAL_LANG.MESSAGE_ID=BS_TERMINAL_WORKINFO.MESSAGE_ID) " +
						"AND (BS_TERMINAL_LANG.MESSAGE_NUM=BS_TERMINAL_WORKINFO.MESSAGE_NUM) " +
						" ORDER BY BS_TERMINAL_WORKINFO.MESSAGE_NUM ";
 
			
			// Any failure while querying or reading is swallowed, leaving jsArray with whatever
			// rows were read, possibly none; the table then shows only the header.
			Cursor cursor = db.runRawQuery(sql);
			
			if (cursor.moveToFirst()) {
			   	
		  	   	do {
		  	   		obj= new JSONObject();
		  	   		
		  	   		try {
		  	   			obj.put(columns.get(0).key, cursor.getInt(cursor.getColumnIndex("MESSAGE_NUM")));
						obj.put(columns.get(1).key, cursor.getString(cursor.getColumnIndex("A")));
						obj.put(columns.get(2).key, cursor.getString(cursor.getColumnIndex("B")));
						obj.put(columns.get(3).key, cursor.getString(cursor.getColumnIndex("COMBOORTEXT")));
							 	  	   		
		  		 	} catch (JSONException e) {
						e.printStackTrace();
					} 
		  	   		
		  	   		jsArray.put(obj);

			    } while (cursor.moveToNext());
			}
			cursor.close();
			
			
	   }  catch( Exception ex ) {
			
		}
		
		
		try {
			addHeaderRow(columns, worklist);
			// Starts at BLACK, so the first data row is DKGRAY and the rows then alternate.
			int tableRowColor = Color.BLACK;
			for (int i = 0; i <  jsArray.length(); i++) {
				// Multi Column Table row
					TableRow tableRow = new TableRow(this);
				
					 tableRow.setOnClickListener(new WorkRowClickListener(this, tableRow));
					TextView key = new TextView(this);
					 
					key.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
							1.0f));
		
					// rowId starts at 1, so the first data row shows 1 and gets id 1, while the
					// header shows Key instead.
					key.setText(String.valueOf(rowId));
					tableRow.setId(rowId);
					tableRow.addView(key);
		
					// The tag holds the row's JSONObject, which the save handler reads back to
					// find the row by its col1 value.
					tableRow.setTag(jsArray.get(i));

					if (tableRowColor == Color.BLACK) {
						tableRowColor=Color.DKGRAY;
						tableRow.setBackgroundColor(Color.DKGRAY);
					} else {
						tableRowColor = Color.BLACK;
						tableRow.setBackgroundColor(tableRowColor);
					}

					rowId++;
		
					for (int j = 0; j < columns.size(); j++) {
						TextView column1 = new TextView(this);
						column1.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1.0f));

						if (columns.get(j).alignRight) {
							column1.setGravity(Gravity.RIGHT);
						}
						// optString returns an empty string for a missing key, so every cell shows
						// at least a trailing space.
						column1.setText(jsArray.getJSONObject(i)
								.optString(columns.get(j).key).trim() + " ");
		 				
						// cellId continues on from the header's cells, so with four columns the
						// header uses ids 0 to 3 and the first data row uses 4 to 7.
						column1.setId(cellId);
						column1.setTextColor(Color.WHITE);
						if (columns.get(j).width == 0)
							column1.setVisibility(View.GONE);
						 
						tableRow.addView(column1);

						cellId++;
					}
	
					worklist.addView(tableRow);
			}
		}  catch( Exception ex ) {
			
		} catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is reported. Any other exception stops the drawing silently
			// and keeps the rows added so far.
			Toast.makeText(this, "Hata : " + e.toString(), Toast.LENGTH_SHORT)
					.show();
		}
		
		ActionBar actionBar = getActionBar();
		AppUtils.styleActionBar(actionBar, "Çalışma Bilgileri");
		
		Button btn=(Button) findViewById(R.id.btWorkSave);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText tv=(EditText) findViewById(R.id.etWorkText);
				
				String workText=tv.getText().toString();
				
				if(workText !=null) {
					// While selectedWork is null, pressing save does nothing.
					if(selectedWork != null){
						ContentValues newData = new ContentValues();
						newData.put(db.getWorkValueColumn(), workText);
						try {		
							db.updateRows("BS_TERMINAL_WORKINFO", newData, "MESSAGE_NUM=?", new String[] {String.valueOf(selectedWork.getString("Message_Num").trim())});
						} catch( Exception ex){
							
						}
						 
						// Index 0 is the header row, which has no tag and is skipped by the null
						// check below.
						for (int i = 0; i < worklist.getChildCount(); i++) {
							
							// Multi Column Table row
							TableRow row= (TableRow) worklist.getChildAt(i);
							
							JSONObject jro =(JSONObject)row.getTag(); 
							
							if(jro != null) {
								try {
									if( jro.getString("col1").trim().equals(selectedWork.getString("Message_Num").trim())){
										
										
										// Child 0 is the row-number cell, so child 3 is the col3
										// cell that shows the value B.
										TextView tvN = (TextView)row.getChildAt(3);
										tvN.setText(workText);
										
										// Stops at the first row whose col1 matches, so only one
										// row is refreshed.
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}
		 				
					}
				}
				
			}
		});
	}

	/**
	 * Stays null until code outside this file sets it; its Message_Num string names the setting
	 * that save writes.
	 */
	public JSONObject selectedWork=null;

	 
	
	/**
	 * Adds a light gray header row with a Key cell and one cell per column title, hides zero-width
	 * columns as the data rows do, and advances the shared cellId.
	 */
	public final void addHeaderRow(List<ColumnSpec> columns, TableLayout table) {
		try {
		
		TableRow tableRow = new TableRow(this);
		
		TextView key = new TextView(this);
		key.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				1.0f));
		key.setText("Key ");
		tableRow.addView(key);
		
		tableRow.setBackgroundColor(Color.LTGRAY);
		
		for (int i = 0; i < columns.size(); i++) {
			TextView column1 = new TextView(this);
			column1.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					1.0f));
			
			column1.setText(columns.get(i).title);
		 				
			column1.setId(cellId);
			column1.setTextColor(Color.WHITE);
			if (columns.get(i).width == 0)  column1.setVisibility(View.GONE);
			 
			tableRow.addView(column1);

			cellId++;
		}
	 
		
		table.addView(tableRow);
		
 	} catch (Exception localException) {}
		
	}	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; returning true only lets the menu be displayed.
		return true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (worklist != null) {
			// Removing the views releases the rows together with their tagged JSON objects.
			worklist.removeAllViews();
			worklist = null;
		}
		
	}
     
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's home button goes through AppUtils.goHome, and other items fall back to
        // the default handling.
        case android.R.id.home: {
        	AppUtils.goHome(this);
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	 
}
