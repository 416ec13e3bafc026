/*
 * Draws each column title onto the canvas at baseline y=72, aligned right or left per column and
 * placed at that column's padding. The drawing happens in the constructor. The widths array must
 * have at least as many entries as specs.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.ColumnSpec;

import java.util.ArrayList;
import java.util.List;

public final class ReceiptTextDrawer {

    public final List<ColumnSpec> items;

    public ReceiptTextDrawer(Paint paint, Canvas canvas, ColumnWidthCalculator widths, ArrayList<ColumnSpec> specs) {
        items = specs;
        for (int i = 0; i < items.size(); i++) {
            paint.setTextAlign(items.get(i).alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(items.get(i).title, widths.widths[i].padding.intValue(), 72, paint);
        }
    }
}
