// Stand-in for the camera barcode scanner library's barcode detector (the library is not served by
// any registry): the detector whose items are the barcodes the session decodes.
package decoder;

import android.graphics.Point;
import android.util.SparseArray;

import app.barcode.BarcodeResult;

import camera.CameraSession;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import scanner.ScanCallback;

public class ScanDecoder extends ScanCallback<BarcodeResult> {
    public final CameraSession session;

    public ScanDecoder(CameraSession session) {
        this.session = session;
    }

    @Override
    public SparseArray<BarcodeResult> detect(byte[] frame, int width, int height) {
        SparseArray<BarcodeResult> found = new SparseArray<>();
        Result result = session.decode(frame, width, height);
        if (result != null) {
            ResultPoint[] points = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
            Point[] corners = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                corners[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
            }
            found.append(0, new BarcodeResult(result.getText(), corners));
        }
        return found;
    }
}
