/*
 * Measures like a GridView, except that when its layout params height is -2 the height spec given
 * to GridView becomes makeMeasureSpec(536870911, Integer.MIN_VALUE); any other height passes the
 * parent's spec through unchanged.
 */
package com.lanterex.mobile.Class;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView
{
    public MyGridView(Context context) {
        super(context);
    }
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, getLayoutParams().height == -2 ? View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE) : i2);
    }
}
