/*
 * Runs on the UI thread and applies one result chosen by mode: mode 0 takes a scanner detection
 * array for a ScanResultHandler, and any other mode shows a message string on a HomeActivity. For
 * a scan, it shows the first barcode and finds the centre of its corner points, scaled to the scan
 * box. Then, once per camera activity, it marks the box, beeps and finishes the activity with the
 * barcode as the result. The target and payload are untyped, so they must match the mode or the
 * casts throw.
 */
package app.handlers;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import app.barcode.BarcodeResult;

import com.lanterex.mobile.FastPos.CameraActivity;
import com.lanterex.mobile.HomeActivity;

public final class BarcodeResultTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    @Override
    public final void run() {
        // Mode 0 is what ScanResultHandler posts. Every other value falls to the default branch,
        // which expects a HomeActivity and a String.
        switch (this.mode) {
            default:
                HomeActivity act = (HomeActivity) this.target;
                String msg = (String) this.payload;
                if (act.messageText != null) {
                    act.messageText.setText(msg);
                    // An empty message hides the text view instead of leaving an empty gap.
                    act.messageText.setVisibility(msg.length() == 0 ? View.GONE : View.VISIBLE);
                    break;
                }
                break;
            case 0:
                ScanResultHandler sh = (ScanResultHandler) this.target;
                SparseArray<BarcodeResult> detections = (SparseArray<BarcodeResult>) this.payload;
                sh.getClass();
                // Only the first detection is used. ScanResultHandler posts this task only when
                // the array is non-empty, so valueAt(0) exists.
                String barcode = detections.valueAt(0).rawValue;
                sh.activity.lastBarcode = barcode;
                sh.activity.barcodeText.setText(barcode);
                BarcodeResult first = detections.valueAt(0);
                int minX = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxY = Integer.MIN_VALUE;
                // Builds the axis-aligned bounding box of the corner points. For example, corners
                // (100,50), (300,60), (290,200) and (110,190) give the Rect (100,50,300,200),
                // whose centre is (200,125).
                for (int i = 0; i < first.cornerPoints.length; i++) {
                    Point p = first.cornerPoints[i];
                    minX = Math.min(minX, p.x);
                    maxX = Math.max(maxX, p.x);
                    minY = Math.min(minY, p.y);
                    maxY = Math.max(maxY, p.y);
                }
                Rect rect = new Rect(minX, minY, maxX, maxY);
                View surface = sh.activity.scanBox;
                int rectCenterX = rect.centerX();
                int rectCenterY = rect.centerY();
                int viewWidth = surface.getWidth();
                int viewHeight = surface.getHeight();

                // scale the barcode centre from the 640x480 camera frame to the view size
                int finalX = (rectCenterX * viewWidth) / 640;
                // With a 1080x1440 view, a centre of (320,240) maps to (540,720). Multiplying
                // before dividing keeps the precision that integer division would otherwise lose.
                int finalY = (rectCenterY * viewHeight) / 480;
                Point center = new Point(finalX, finalY);

                sh.activity.scanBox.getBox();

                String bc = sh.activity.lastBarcode;
                if (!bc.isEmpty()) {
                    // isActive stops later frames from beeping and finishing again once a barcode
                    // has been accepted.
                    if (!sh.activity.isActive) {
                        sh.activity.isActive = true;
                        sh.activity.scanBox.setBoxColor(-16711936);
                        sh.activity.scanBox.setBarcodeInFrame(true);
                        // The second argument is the tone length, 150 ms.
                        sh.activity.beep.startTone(24, 150);
                        Intent result = new Intent();
                        result.putExtra("BARCODE", sh.activity.lastBarcode);
                        // The caller gets result code 201, with the barcode in the "BARCODE"
                        // extra.
                        sh.activity.setResult(201, result);
                        sh.activity.finish();
                    }
                } else {
                    // An empty barcode clears isActive and the in-frame flag, so a later non-empty
                    // scan can be accepted.
                    sh.activity.isActive = false;
                    sh.activity.scanBox.setBoxColor(-16711936);
                    sh.activity.scanBox.setBarcodeInFrame(false);
                }
                break;
        }
    }

    public BarcodeResultTask(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }
}
