/*
 * Draws a customer's address block at the top of a canvas and returns the y position just below
 * the last drawn line, so the caller can continue from there. The address comes from the customer
 * location looked up by the cursor's CLIENTREF, and the last two lines come from the GENEXP
 * columns, so the cursor must already sit on a row.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanterex.mobile.OrdersActivity;

import java.util.HashMap;

public final class ReceiptHeaderPainter {

  public final OrdersActivity activity;
  public final Cursor cursor;

  /**
   * Lines start at x 2 and y 35, and each line adds text size plus 5, cut to int. With text size
   * 20 and both GENEXP values empty, lines fall at 35, 60, 85, 110, 135 and 160, and the method
   * returns 185.
   */
  public int drawAddress(Paint paint, Canvas canvas) {
    HashMap map =
        this.activity.db.getCustomerLocation(
            this.cursor.getInt(this.cursor.getColumnIndex("CLIENTREF")));
    // Missing map keys become empty strings; DEFINITION_ is the one value not trimmed.
    String locText =
        map.get("DEFINITION_") != null ? (String) map.get("DEFINITION_") : "";
    String addr1 = map.get("ADDR1") != null ? ((String) map.get("ADDR1")).trim() : "";
    String addr2 = map.get("ADDR2") != null ? ((String) map.get("ADDR2")).trim() : "";
    String city = map.get("CITY") != null ? ((String) map.get("CITY")).trim() : "";
    String genExp1 = this.cursor.getString(this.cursor.getColumnIndex("GENEXP1"));
    String genExp2 = this.cursor.getString(this.cursor.getColumnIndex("GENEXP2"));

    int y = 35;
    canvas.drawText(locText, 2.0f, (float) y, paint);
    y = (int) (paint.getTextSize() + 5.0F + (float) y);
    canvas.drawText(addr1, 2.0f, (float) y, paint);
    y = (int) (paint.getTextSize() + 5.0F + (float) y);
    canvas.drawText(addr2, 2.0f, (float) y, paint);
    y = (int) (paint.getTextSize() + 5.0F + (float) y);
    canvas.drawText(city, 2.0f, (float) y, paint);
    String tr = "Türkiye";
    y = (int) (paint.getTextSize() + 5.0F + (float) y);
    canvas.drawText(tr, 2.0f, (float) y, paint);
    String suffix = "";
    y = (int) (paint.getTextSize() + 5.0F + (float) y);
    // The empty string draws nothing visible but still uses one line of spacing.
    canvas.drawText(suffix, 2.0f, (float) y, paint);
    y = (int) (paint.getTextSize() + 5.0F + (float) y);
    // Each GENEXP line is drawn and advances y only when it is non-empty.
    if (genExp1.length() > 0) {
      canvas.drawText(genExp1, 2.0F, (float) y, paint);
      y = (int) (paint.getTextSize() + 5.0F + (float) y);
    }

    if (genExp2.length() > 0) {
      canvas.drawText(genExp2, 2.0F, (float) y, paint);
      y = (int) (paint.getTextSize() + 5.0F + (float) y);
    }

    return y;
  }

  public ReceiptHeaderPainter(OrdersActivity activity, Cursor cursor) {
    this.activity = activity;
    this.cursor = cursor;
  }
}
