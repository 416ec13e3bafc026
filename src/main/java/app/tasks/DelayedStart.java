package app.tasks;

import app.handlers.CameraSurfaceCallback;

import com.lanterex.mobile.FastPos.CameraActivity;
import com.lanterex.mobile.FastPos.ScanBoxOverlay;

/**
 * Posted 200 ms after the camera scanner starts (CameraSurfaceCallback, mode 5): starts the scan
 * line's sweep down the scan box, one step every 20 ms and from the top again at the bottom, for as
 * long as the preview surface lives.
 */
public final class DelayedStart implements Runnable {
    public final int mode;
    public final Object target;

    public DelayedStart(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        CameraActivity host = ((CameraSurfaceCallback) target).host;
        if (!host.surfaceView.getHolder().getSurface().isValid()) {
            return;
        }
        ScanBoxOverlay overlay = host.scanBox;
        if (overlay.box != null) {
            overlay.lineY = overlay.lineY + 4 > overlay.box.bottom ? overlay.box.top : overlay.lineY + 4;
            overlay.invalidate();
        }
        overlay.postDelayed(this, 20);
    }
}
