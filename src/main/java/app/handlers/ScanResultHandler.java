package app.handlers;

import android.util.SparseArray;

import app.barcode.BarcodeResult;

import scanner.ScanCallback;

import com.lanterex.mobile.FastPos.CameraActivity;

/**
 * Holds the camera activity that BarcodeResultTask mode 0 writes scan results into.
 */
public final class ScanResultHandler implements ScanCallback.Listener<BarcodeResult> {
    public final CameraActivity activity;

    public ScanResultHandler(CameraActivity act) {
        this.activity = act;
    }

    /** Frames come in on the camera's thread; a found barcode is applied on the UI thread. */
    @Override
    public void receiveDetections(SparseArray<BarcodeResult> detections) {
        if (detections.size() != 0) {
            activity.runOnUiThread(new BarcodeResultTask(this, 0, detections));
        }
    }
}
