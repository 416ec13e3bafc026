/*
 * Computes a pixel width for each column when constructed, taking the wider of the title measured
 * with titlePaint and every row's trimmed cell text measured with drawPaint, then adding the width
 * of a fixed five-character sample as margin. The results go into widths, one entry per column in
 * column order.
 */
package app.ui;

import android.graphics.Paint;

import app.core.ColumnSpec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class ColumnWidthCalculator {

    public final List columns;
    public final JSONArray rows;
    public ColumnWidth[] widths = null;

    public final class ColumnWidth {
        public Integer width;
        public Integer padding;
    }

    public ColumnWidthCalculator(Paint titlePaint, Paint drawPaint,
                                ArrayList columns, JSONArray rows) {
        this.columns = (List)columns;
        this.rows = rows;
        this.widths = null;
        this.widths = new ColumnWidth[this.columns.size()];

        for(int i = 0; i < this.columns.size(); ++i) {
            this.widths[i] = new ColumnWidth();
            String title = ((ColumnSpec)this.columns.get(i)).title;
            ColumnWidth entry = this.widths[i];
            // measureText returns pixels as a float, and the cast drops the fraction, so 57.9
            // becomes 57.
            int value = (int)titlePaint.measureText(((ColumnSpec)this.columns.get(i)).title);
            entry.width = value;

            for(int j = 0; j < this.rows.length(); ++j) {
                try {
                    value = (int)drawPaint.measureText(this.rows
                       .getJSONObject(j).getString(((ColumnSpec)this.columns.get(i)).key).trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A row that lacks the column's key counts as width 0, so it can never widen
                    // the column.
                    value = 0;
                }

                if (this.widths[i].width < value) {
                    this.widths[i].width = value;
                }
            }

            entry = this.widths[i];
            entry.width += (int)drawPaint.measureText("12345");
        }

    }

}
