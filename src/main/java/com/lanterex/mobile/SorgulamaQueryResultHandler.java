/*
 * Turns a finished query fetch into on-screen output by reading the local TEMP_QUERY table back
 * into JSON rows. Column sizes come from each column's declared SQL type, and datetime values are
 * reformatted before they are stored. Depending on the screen's filter sort order and output type,
 * the rows then fill a table, become an opened PDF report, or feed NAME/VALUE pairs into the pie
 * chart. The Sorgulama screen's fields carry the shared state throughout.
 */
package com.lanterex.mobile;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import app.core.ColumnSpec;
import app.core.KeyValue;
import app.ui.ReportUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Shows the rows of the TEMP_QUERY table as a table, a PDF
 * report or a pie chart once the query has been loaded. */
public final class SorgulamaQueryResultHandler implements JsonFetchTask.ResultListener {

  public final Sorgulama screen;
  
  public SorgulamaQueryResultHandler(Sorgulama screen) {
    this.screen = screen;
  }

  @Override
  public void onResult(boolean success) {
    // A failed fetch leaves the previous results and views untouched.
    if(!success) {
      return;
    }
    
    final Sorgulama sorgulama = screen;
    sorgulama.nextKey = 1;
    // Clears the earlier result table so new rows are not appended to old ones.
    sorgulama.tlSonuc.removeAllViews();        
    
    ArrayList<ColumnSpec> colspec = new ArrayList<ColumnSpec>();
    JSONArray rows = new JSONArray();                    
    
    if(sorgulama.db.tableExists("TEMP_QUERY")) {
      Cursor msSqlCursor = null;
      
      try {
        
        msSqlCursor = sorgulama.db.queryWritable("SELECT * FROM TEMP_QUERY", null);
        
        // This first cursor only checks that the table has at least one row; the rows are read
        // through a second cursor below.
        if(msSqlCursor.moveToFirst()) {
          ArrayList<KeyValue> columnSpecs = sorgulama.db.getTempQueryColumns(false);
          
          for(KeyValue keyVal : columnSpecs) {
            
            String key = keyVal.key;
            String dataType = keyVal.value;
            // Columns that are not text, or have no size in parentheses, keep this width of 10.
            int length = 10;
            
            // Text columns take their length from the type, e.g. nvarchar(50)
            if((dataType.contains("nvarchar") || dataType.contains("nchar") || dataType.contains("varchar") || dataType.contains("ntext")) && dataType.indexOf('(') >= 0) {
              // Takes the text between the parentheses, so "nvarchar(50)" gives a length of 50.
              length = Integer.parseInt(dataType.substring(dataType.indexOf('(') + 1, dataType.indexOf(')')));
            }
            
            colspec.add(new ColumnSpec(key, key, length, false, keyVal.value));
          }
                                
          Cursor rowCursor = sorgulama.db.queryWritable("SELECT * FROM TEMP_QUERY", null);
          
          if(rowCursor.moveToFirst()) {
            do {
              
              JSONObject row = new JSONObject();
              
              try {
                
                for(int i = 0; i < colspec.size(); ++i) {
                  String value = rowCursor.getString(rowCursor.getColumnIndex(colspec.get(i).key));
                  
                  if(colspec.get(i).type.contains("datetime")) {
                    // Datetime columns are stored in the reformatted form rather than the raw
                    // string read above.
                    value = BarposDatabase.formatDate(rowCursor.getString(rowCursor.getColumnIndex(colspec.get(i).key)), 1, 2);
                  }
                  
                  row.put(colspec.get(i).key, value);
                }
                
              } catch (JSONException ex) {
                // A failed put still lets the partly filled row be added below.
                ex.printStackTrace();
              }

              rows.put(row);
            } while(rowCursor.moveToNext());
          }
          
          rowCursor.close();
        }
        
        if(rows.length() != 0) {
          
          // A sort order of 0 means tabular or PDF output; any other value means chart output,
          // which reads each row's VALUE and NAME fields.
          if(sorgulama.filter.sortOrder == 0) {
            
            if(sorgulama.outputType.equals("Tablo")) {
              sorgulama.fillTable(colspec, rows);
            } else {
              File outputFileName = ReportUtils.buildPdfReport(colspec, rows, sorgulama.exportType);
              
              sorgulama.openPdf(outputFileName);
            }
            
          } else {
            
            boolean valuesPairsCreated = true;
            
            sorgulama.values = new float[rows.length()];
            sorgulama.labels = new String[rows.length()];
            
            for(int i = 0; i < rows.length(); ++i) {
              try {
                sorgulama.values[i] = (float)rows.getJSONObject(i).getDouble("VALUE");
                sorgulama.labels[i] = rows.getJSONObject(i).getString("NAME");
              } catch (JSONException ex) {
                ex.printStackTrace();
                // One bad row skips the whole chart, though the arrays stay assigned with whatever
                // was filled in.
                valuesPairsCreated = false;
              }
            }

            if(valuesPairsCreated) {
              sorgulama.pieChart = (PieChartView)sorgulama.findViewById(R.id.pie_chart);
              sorgulama.pieChart.setData(sorgulama.values, sorgulama.labels);
              sorgulama.pieChart.setCallback(sorgulama);
            }
          }
          
        }
        
      } catch (OutOfMemoryError ex) {
        // Only running out of memory is caught here; other exceptions propagate after the finally
        // block runs.
        Toast.makeText(sorgulama, "HATA :" + ex.toString(), Toast.LENGTH_LONG).show();
      } finally {
        if (msSqlCursor != null)
          msSqlCursor.close();
      }
      
      // The report view is hidden whenever the table exists, even when there were no rows or
      // memory ran out.
      sorgulama.findViewById(R.id.llreportView).setVisibility(View.GONE);
    }
    
  }
  
}
