package app.ui;

import com.lanterex.mobile.MyApplication;

/**
 * Runs the background server sync (MyApplication.runSyncLoop) on the thread it is given to.
 */
public final class StartupRunnable implements Runnable {
    public final MyApplication app;

    public StartupRunnable(MyApplication app) {
        this.app = app;
    }

    @Override
    public final void run() {
        MyApplication.runSyncLoop(this.app);
    }
}
