// Stand-in for the camera barcode scanner library's camera source (the library is not served by any
// registry): shows the camera preview on a surface and hands every preview frame to the frame
// processor's detector. The camera is the device's; without one, start() fails.
package scanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraScanner {
    public Context context;
    public int previewWidth = 640;
    public int previewHeight = 480;
    public boolean autoFocus;
    public FrameProcessor frameProcessor;
    public final Object cameraLock = new Object();
    private Camera camera;
    private int frameWidth;
    private int frameHeight;

    /** Opens the back camera at the preview size nearest previewWidth x previewHeight. */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return;
            }
            Camera opened;
            try {
                opened = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("Kamera a\u00E7\u0131lamad\u0131", e);
            }
            if (opened == null) {
                throw new IOException("Kamera bulunamad\u0131");
            }
            Camera.Parameters parameters = opened.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : sizes == null ? java.util.Collections.<Camera.Size>emptyList() : sizes) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            opened.setParameters(parameters);
            Camera.Size size = opened.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            opened.setPreviewDisplay(holder);
            opened.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    FrameProcessor processor = frameProcessor;
                    if (processor != null) {
                        processor.setNextFrame(data);
                    }
                }
            });
            opened.startPreview();
            camera = opened;
        }
    }

    /** Stops the preview and gives the camera back. */
    public void stop() {
        synchronized (cameraLock) {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - previewWidth) + Math.abs(size.height - previewHeight);
    }

    /** Runs the detector on each preview frame until released. */
    public class FrameProcessor {
        private ScanCallback<?> detector;

        public FrameProcessor(ScanCallback<?> detector) {
            this.detector = detector;
        }

        public void setNextFrame(byte[] frame) {
            ScanCallback<?> current;
            synchronized (this) {
                current = detector;
            }
            if (current != null && frame != null) {
                current.receiveFrame(frame, frameWidth, frameHeight);
            }
        }

        public synchronized void release() {
            detector = null;
        }
    }
}
