/*
 * Overlay for the camera preview that dims the whole view, clears a centred scan box and draws the
 * box border and a red scan line at lineY. onSizeChanged rebuilds the box from the new size and
 * puts lineY at its top; onDraw draws nothing until that has happened. setBoxColor and
 * setBarcodeInFrame store their value and request a redraw.
 */
package com.lanterex.mobile.FastPos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class ScanBoxOverlay extends View {
    public final Paint boxPaint;
    public final Paint linePaint;
    public final Paint maskPaint;
    public int boxColor = Color.GREEN;
    public Rect box;
    public boolean barcodeInFrame = false;
    public float lineY;

    public ScanBoxOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint = new Paint();
        boxPaint.setColor(boxColor);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(8f);
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(6f);
        linePaint.setAlpha(180);
        maskPaint = new Paint();
        maskPaint.setColor(0x88000000);
    }

    public Rect getBox() {
        return box;
    }

    public void setBoxColor(int color) {
        boxColor = color;
        boxPaint.setColor(boxColor);
        invalidate();
    }

    public void setBarcodeInFrame(boolean inFrame) {
        barcodeInFrame = inFrame;
        invalidate();

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The box is 70% of the width and 25% of the height, centred. Example: 1080 by 1920 gives
        // Rect(162, 720, 918, 1200).
        int boxWidth = (int) (w * 0.7);
        int boxHeight = (int) (h * 0.25);
        int left = (w - boxWidth) / 2;
        int top = (h - boxHeight) / 2;
        box = new Rect(left, top, left + boxWidth, top + boxHeight);
        lineY = box.top;

    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (box == null) return;
        // Arka planı karart
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);

        boolean maskOutside = barcodeInFrame;
        // Clearing inside a clip limited to the box removes the dark mask there only; save and
        // restore keep the clip from affecting the border and line.
        canvas.save();
        canvas.clipRect(box);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.restore();

        // Kutunun kenarı
        canvas.drawRect(box, boxPaint);

        // Tarama çizgisi
        canvas.drawLine(box.left, lineY, box.right, lineY, linePaint);
    }
}
