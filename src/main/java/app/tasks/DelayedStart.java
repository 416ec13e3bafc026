package app.tasks;

import app.handlers.CameraSurfaceCallback;

/** Runs on the main thread once the camera preview has started: redraws the scan box over it. */
public final class DelayedStart implements Runnable {
    public final int mode;
    public final Object target;

    public DelayedStart(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        ((CameraSurfaceCallback) target).host.scanBox.invalidate();
    }
}
