package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.SurfaceHolder;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lanterex.mobile.FastPos.CameraActivity;
import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.ItemSelectActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 41: the in-app camera scanner reads a barcode from a preview frame and the item picker finds its item. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** A 640x480 NV21 preview frame showing an EAN-13 barcode. */
    static byte[] frame(String code) throws Exception {
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 400, 160);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean black = x >= 120 && x < 520 && y >= 160 && y < 320 && bars.get(x - 120, y - 160);
                nv21[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void cameraScanFindsTheItemInThePicker() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        // no screen of the program opens FastActivity: it is started as its launcher host starts it
        FastActivity pos = ReportJobsTest.build(FastActivity.class, new Intent(home, FastActivity.class));
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.idFastItems));
        ItemSelectActivity select = ReportJobsTest.open(pos, ItemSelectActivity.class);
        select.onOptionsItemSelected(new RoboMenuItem(R.id.idCourseCamera));
        Intent cameraIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = ReportJobsTest.build(CameraActivity.class, cameraIntent);
        // the preview surface comes up: the scanner opens the camera
        SurfaceHolder holder = shadowOf(camera.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(camera.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.scanner.frameProcessor.setNextFrame(frame("8690000000012"));
        ShadowLooper.idleMainLooper();
        assertEquals("8690000000012", camera.barcodeText.getText().toString());
        assertTrue(camera.isFinishing());
        assertEquals(201, shadowOf(camera).getResultCode());
        shadowOf(select).receiveResult(cameraIntent, 201, shadowOf(camera).getResultIntent());
        ShadowLooper.idleMainLooper();
        RecyclerView cards = select.findViewById(R.id.idCourseRV);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals(Integer.valueOf(1), select.items.get(0).itemRef);
    }
}
