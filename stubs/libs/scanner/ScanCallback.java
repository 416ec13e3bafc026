// Stand-in for the camera barcode scanner library's detector (the library is not served by any
// registry): detects items in a camera frame and hands them to the registered Listener.
package scanner;

import android.util.SparseArray;

public abstract class ScanCallback<T> {
    public final Object processorLock = new Object();
    public Listener<T> resultHandler;

    /** The items found in an NV21 camera frame, keyed by id; empty when there are none. */
    public abstract SparseArray<T> detect(byte[] frame, int width, int height);

    public void receiveFrame(byte[] frame, int width, int height) {
        SparseArray<T> detections = detect(frame, width, height);
        synchronized (processorLock) {
            if (resultHandler != null) {
                resultHandler.receiveDetections(detections);
            }
        }
    }

    public interface Listener<T> {
        /** Called on the camera's frame thread for every frame. */
        void receiveDetections(SparseArray<T> detections);
    }
}
