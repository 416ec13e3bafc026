// Stand-in for the camera barcode scanner library's barcode (the library is not served by any
// registry): the decoded text and its corner points in the camera frame.
package app.barcode;

import android.graphics.Point;

public class BarcodeResult {
    public final String rawValue;
    public final Point[] cornerPoints;

    public BarcodeResult(String rawValue, Point[] cornerPoints) {
        this.rawValue = rawValue;
        this.cornerPoints = cornerPoints;
    }
}
