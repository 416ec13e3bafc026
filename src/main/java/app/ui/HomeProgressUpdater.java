package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lanterex.mobile.HomeActivity;

/**
 * Shows progress as a bar and a "% n" label. A progress of 0 hides both.
 */
public final class HomeProgressUpdater implements Runnable {

    public final HomeActivity activity;
    public final int progress;

    public HomeProgressUpdater(HomeActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // Does nothing if either view is null.
        if (activity.progressBar == null || activity.progressLabel == null) return;
        int visibility = (progress != 0) ? View.VISIBLE : View.INVISIBLE;
        activity.progressBar.setVisibility(visibility);
        activity.progressLabel.setVisibility(visibility);
        activity.progressBar.setProgress(progress);
        activity.progressLabel.setText("% " + progress);
        TextView label = activity.progressLabel;
        HomeActivity.getProgressTextColor();
        label.setTextColor(Color.parseColor("#6E6E6E"));
    }
}
