/*
 * Runnable that applies one fixed progress value to a HomeActivity. The bar and rate label are
 * visible only when progress is nonzero. The bar takes the value, and the label reads "% "
 * followed by it. The label color depends on isClassicMenu.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lanterex.mobile.HomeActivity;

public final class HomeProgressUpdater implements Runnable {

    public final HomeActivity activity;
    public final int progress;

    public HomeProgressUpdater(HomeActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // Nothing is touched while either view is still unassigned.
        if (activity.progressBar == null || activity.rateText == null) return;
        int visibility = (progress != 0) ? View.VISIBLE : View.INVISIBLE;
        activity.progressBar.setVisibility(visibility);
        activity.rateText.setVisibility(visibility);
        activity.progressBar.setProgress(progress);
        activity.rateText.setText("% " + progress);
        TextView label = activity.rateText;
        label.setTextColor(Color.parseColor(activity.isClassicMenu() ? "#6E6E6E" : "#ffffff"));
    }
}
