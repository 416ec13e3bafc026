// Stand-in for the camera barcode scanner library's detector options (the library is not served by
// any registry).
package camera;

public class CameraConfig {
    /** Barcode formats to look for, as bits of CameraSession.FORMATS; 0 means all formats. */
    public int format;
}
