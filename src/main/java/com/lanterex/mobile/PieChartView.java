package com.lanterex.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pie chart of the report layout (pie_chart): one slice per value, sized by its share of the
 * total, with its label. A tap on a slice is handed to the callback with the slice's index.
 */
public final class PieChartView extends View {

	public interface OnPieSliceSelectedListener {
		void onPieSliceSelected(int index);
	}

	public final int[] sliceColors = { Color.rgb(60, 184, 121), Color.rgb(66, 133, 244), Color.rgb(245, 92, 44),
			Color.rgb(251, 188, 5), Color.rgb(156, 39, 176), Color.rgb(0, 172, 193), Color.rgb(233, 30, 99),
			Color.rgb(121, 85, 72) };
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF bounds = new RectF();
	public float[] values = new float[0];
	public String[] labels = new String[0];
	public float total;
	public OnPieSliceSelectedListener callback;

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setData(float[] values, String[] labels) {
		this.values = values;
		this.labels = labels;
		total = 0;
		for (float v : values)
			total += Math.abs(v);
		setVisibility(View.VISIBLE);
		invalidate();
	}

	public final void setCallback(OnPieSliceSelectedListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (total == 0)
			return;
		float size = Math.min(getWidth(), getHeight()) * 0.9f;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		bounds.set(left, top, left + size, top + size);
		paint.setTextSize(Math.max(12, size / 24));
		paint.setTextAlign(Paint.Align.CENTER);
		float start = -90;
		for (int i = 0; i < values.length; i++) {
			float sweep = Math.abs(values[i]) / total * 360;
			paint.setColor(sliceColors[i % sliceColors.length]);
			canvas.drawArc(bounds, start, sweep, true, paint);
			// The label sits half way out along the middle of the slice
			double middle = Math.toRadians(start + sweep / 2);
			paint.setColor(Color.WHITE);
			canvas.drawText(labels[i] == null ? "" : labels[i].trim(), bounds.centerX() + (float) Math.cos(middle) * size / 3,
					bounds.centerY() + (float) Math.sin(middle) * size / 3, paint);
			start += sweep;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || total == 0)
			return true;
		float dx = event.getX() - bounds.centerX(), dy = event.getY() - bounds.centerY();
		if (dx * dx + dy * dy > bounds.width() * bounds.width() / 4)
			return true;
		// Angle of the touch, measured clockwise from the top like the slices
		double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
		float start = 0;
		for (int i = 0; i < values.length; i++) {
			start += Math.abs(values[i]) / total * 360;
			if (angle < start) {
				if (callback != null)
					callback.onPieSliceSelected(i);
				break;
			}
		}
		return true;
	}
}
