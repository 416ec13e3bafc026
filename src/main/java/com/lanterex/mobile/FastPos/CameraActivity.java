/*
 * Shows a live camera preview for barcode scanning. onCreate binds the surface, text and scan box
 * views and creates the beep tone. Each onResume builds a fresh CameraSession, ScanDecoder and
 * CameraScanner (640x480 preview, autofocus on), attaches a surface callback and gives the decoder
 * a ScanResultHandler. onPause stops the scanner, releases its frame processor and detaches the
 * callback, so resume and pause must stay paired. onDestroy releases the tone.
 */
package com.lanterex.mobile.FastPos;

import android.app.Activity;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.widget.TextView;

import app.ui.AppUtils;

import app.handlers.CameraSurfaceCallback;
import app.handlers.ScanResultHandler;

import com.lanterex.mobile.R;

import camera.CameraConfig;
import camera.CameraSession;

import scanner.CameraScanner;
import scanner.ScanCallback;

import decoder.ScanDecoder;

public class CameraActivity extends Activity {
    public SurfaceView surfaceView;
    public ToneGenerator beep;
    public boolean isActive = false;
    public TextView barcodeText;
    public String lastBarcode;
    public ScanBoxOverlay scanBox;
    public CameraScanner scanner;
    private CameraSurfaceCallback surfaceCallback;

    public final void onPause() {
        super.onPause();
        CameraScanner cameraScanner = this.scanner;
        // Stopping and releasing are done together under the scanner's cameraLock, so no other
        // holder of that lock sees a stopped scanner with a live frame processor or the reverse.
        synchronized (cameraScanner.cameraLock) {
            cameraScanner.stop();
            cameraScanner.frameProcessor.release();
        }
        // onResume adds a new callback each time, so it must be removed here or callbacks from
        // earlier resumes would stay on the holder.
        surfaceView.getHolder().removeCallback(this.surfaceCallback);
    }

    public void onDestroy() {
        super.onDestroy();
        this.beep.release();
    }

    public final void onResume() {
        super.onResume();
        CameraConfig config = new CameraConfig();
        config.format = 0;
        CameraSession cameraSession = new CameraSession(this, config);

        ScanCallback scanDecoder = new ScanDecoder(cameraSession);

        CameraScanner cameraScanner = new CameraScanner();
        cameraScanner.context = this;
        cameraScanner.previewWidth = 640;
        cameraScanner.previewHeight = 480;
        cameraScanner.autoFocus = true;
        cameraScanner.frameProcessor = cameraScanner.new FrameProcessor(scanDecoder);
        this.scanner = cameraScanner;

        this.surfaceCallback = new CameraSurfaceCallback(this);
        surfaceView.getHolder().addCallback(this.surfaceCallback);
        ScanResultHandler resultHandler = new ScanResultHandler(this);
        // The result handler is set while holding the decoder's processorLock, so the write is
        // ordered with any code that uses the decoder under the same lock.
        synchronized (scanDecoder.processorLock) {
            scanDecoder.resultHandler = resultHandler;
        }
    }

    
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera);
        AppUtils.styleActionBar(getActionBar(), "");
        this.beep = new ToneGenerator(3, 100);
        this.surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        this.barcodeText = (TextView) findViewById(R.id.barcode_text);
        this.scanBox = findViewById(R.id.scanBox);
    }

    
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        Intent intent = new Intent(this, ItemSelectActivity.class);
        // The home button returns to ItemSelectActivity with flags 603979776 rather than
        // finishing; any other item gets the default handling.
        intent.addFlags(603979776);
        startActivity(intent);
        return true;
    }
}
