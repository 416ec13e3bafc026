/*
 * When run, turns on the activity's refresh indicator and then sends an empty message with code 0
 * to its message handler, in that order.
 */
package app.ui;

import com.lanterex.mobile.ShortActivity;

public final class RefreshRunnable implements Runnable {
    public final ShortActivity activity;

    public RefreshRunnable(final ShortActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public final void run() {
        this.activity.refreshLayout.setRefreshing(true);
        this.activity.messageHandler.sendEmptyMessage(0);
    }
}
