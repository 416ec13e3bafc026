/*
 * Starts the camera scanner when the preview surface is created and stops it when the surface is
 * destroyed. Before starting, it checks the camera permission. Without the permission it only asks
 * for it, and the scanner is not started on that path.
 */
package app.handlers;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.tasks.DelayedStart;

import com.lanterex.mobile.FastPos.CameraActivity;

import java.io.IOException;

public final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    public final CameraActivity host;

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        CameraActivity ctx = this.host;
        try {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the camera permission is
            // held.
            if (ContextCompat.checkSelfPermission(ctx, "android.permission.CAMERA") == 0) {
                ctx.scanner.start(ctx.surfaceView.getHolder());
                // 200 ms after the scanner starts, a DelayedStart built with 5 and this callback
                // is posted to the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedStart(5, this), 200L);
            } else {
                // Request code 313 tags this permission request in the activity's permission
                // result.
                ActivityCompat.requestPermissions(ctx, new String[]{"android.permission.CAMERA"}, 313);
            }
        } catch (IOException ioe) {
            // A start failure is only printed, and the surface stays without a running scanner.
            ioe.printStackTrace();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.host.scanner.stop();
    }

    public CameraSurfaceCallback(CameraActivity ctx) {
        this.host = ctx;
    }
}
