/*
 * Handles a click in one of two ways: modes 0 and 1 both recompute a remainder from an input, a
 * unit price and a summary field through FastActivity.updateRemainder, while the second
 * constructor builds mode 2, which switches a two-pane printer screen to its second pane. Fields
 * are stored as general types and cast back in onClick, so the constructor used decides what they
 * hold.
 */
package app.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.R;
import com.lanterex.mobile.thermalprinter.EscPosPrint;

public final class OrderTabClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final View firstView;
    /**
     * Holds the unit price in modes 0 and 1, but the second pane's button in mode 2.
     */
    public final Object priceValue;
    public final View secondView;
    public final TextView summaryView;

    public OrderTabClickListener(FastActivity act, EditText f, Double p, EditText s, EditText b, int mode) {
        this.mode = mode;
        activity = act;
        firstView = f;
        priceValue = p;
        secondView = s;
        summaryView = b;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                FastActivity fa = (FastActivity) activity;
                EditText remainderInput = (EditText) firstView;
                Double unitPrice = (Double) priceValue;
                EditText summaryValue = (EditText) secondView;
                EditText remainderResult = (EditText) summaryView;
                // Arguments go in as input, unit price, summary and result field, in the order the
                // first constructor received them.
                FastActivity.updateRemainder(remainderInput, unitPrice, summaryValue, remainderResult);
                break;
            case 1:
                FastActivity fa2 = (FastActivity) activity;
                EditText remainderInput2 = (EditText) firstView;
                Double unitPrice2 = (Double) priceValue;
                EditText summaryValue2 = (EditText) secondView;
                EditText remainderResult2 = (EditText) summaryView;
                FastActivity.updateRemainder(remainderInput2, unitPrice2, summaryValue2, remainderResult2);
                break;
            default:
                EscPosPrint pp = (EscPosPrint) activity;
                LinearLayout firstContent = (LinearLayout) firstView;
                LinearLayout secondContent = (LinearLayout) secondView;
                Button firstBtn = (Button) summaryView;
                Button secondBtn = (Button) priceValue;
                // Shows the second pane and marks its button with colorAccent while the first
                // button drops to demo_color; the default mode of RowClickListener does the
                // reverse.
                firstContent.setVisibility(View.GONE);
                secondContent.setVisibility(View.VISIBLE);
                firstBtn.setBackgroundColor(pp.getResources().getColor(R.color.demo_color));
                secondBtn.setBackgroundColor(pp.getResources().getColor(R.color.colorAccent));
                break;
        }
    }

    /**
     * Always mode 2; b is the first pane's button and a the second's.
     */
    public OrderTabClickListener(EscPosPrint act, LinearLayout f, LinearLayout s, Button b,
                          Button a) {
        mode = 2;
        activity = act;
        firstView = f;
        secondView = s;
        summaryView = b;
        priceValue = a;
    }
}
