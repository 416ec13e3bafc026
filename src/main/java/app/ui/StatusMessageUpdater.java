/*
 * Shows a status text in a view as a rounded badge: red for style 1 and green for any other style.
 * A null or blank text hides the view instead. As a Runnable it can be posted to the UI thread,
 * where these view changes must run.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import app.ledger.DocumentPoster;

import com.lanterex.mobile.OrderEnterActivity;

public final class StatusMessageUpdater implements Runnable {

    public final String text;
    public final TextView view;
    public final byte style;

    public StatusMessageUpdater(String text, TextView view, byte style) {
        this.text = text;
        this.view = view;
        this.style = style;
    }

    @Override
    public void run() {
        if (text != null && !text.trim().isEmpty()) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            GradientDrawable shape = new GradientDrawable();
            // The radius is given in pixels, not density-independent units.
            shape.setCornerRadius(12);
            if (style == 1) {
                view.setTextColor(Color.parseColor("#D32F2F"));
                shape.setColor(Color.parseColor("#FFEBEE"));
            } else {
                view.setTextColor(Color.parseColor("#2E7D32"));
                shape.setColor(Color.parseColor("#E8F5E9"));
            }
            view.setBackground(shape);
        } else {
            // GONE rather than INVISIBLE also frees the view's layout space.
            view.setVisibility(View.GONE);
        }
    }
}
