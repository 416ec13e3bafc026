package app.handlers;

import app.barcode.BarcodeResult;
import app.detection.ScanCallback;

import com.lanterex.mobile.FastPos.CameraActivity;

/**
 * Holds the camera activity that BarcodeResultTask mode 0 writes scan results into.
 */
public final class ScanResultHandler implements ScanCallback.Listener<BarcodeResult> {
    public final CameraActivity activity;

    public ScanResultHandler(CameraActivity act) {
        this.activity = act;
    }
}
