package app.ui;

import com.lanterex.mobile.SalonsActivity;

/**
 * Reloads the selected salon, if any, and reschedules itself every 5 seconds.
 */
public final class PeriodicRefreshTask implements Runnable {
    public final SalonsActivity activity;

    public PeriodicRefreshTask(SalonsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (activity.selectedSalonId != -1) {

            activity.loadSalonOrders(activity.selectedSalonId);

        }

        // Reposts itself every 5000 ms whether or not a salon is selected. The cycle continues
        // until the callback is removed from the handler.
        activity.handler.postDelayed(this, 5000);

    }
}
