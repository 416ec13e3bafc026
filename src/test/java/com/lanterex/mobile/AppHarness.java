package com.lanterex.mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/**
 * The program's start as Android runs it, for the start command and the job tests: Robolectric has created
 * MyApplication from the manifest (its sync loop is running); the app's own server setting is pointed at the
 * server replacement on 127.0.0.1, the loop registers this machine and installs the terminal database, and a
 * salesman logs in through HomeActivity's login dialog.
 */
public final class AppHarness {
    public static int port;

    private AppHarness() {
    }

    /** Starts the server replacement and writes the server address as SettingActivity does. */
    public static void pointAtServer() throws Exception {
        port = BackOfficeServer.start(0);
        // the device's id, which MyApplication.onCreate read before the test could give the device one
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "robolectric01");
        MyApplication.machineId = "robolectric01";
        new File(MyApplication.downloadDir, "Barpos").mkdirs();
        AppSettings.getInstance().filePath = MyApplication.downloadDir + "/Barpos/barpos.properties";
        AppSettings.getInstance().saveValue("InternetAddress", "127.0.0.1:" + port);
        AppSettings.getInstance().saveValue("InternetAddressCheck", "1");
    }

    /** Waits (real time) until the sync loop has downloaded and installed the terminal database. */
    public static void awaitDatabase() throws Exception {
        long end = System.currentTimeMillis() + 90_000;
        while (!"true".equals(AppSettings.getInstance().getValue("FullShootingWasDone"))) {
            assertTrue("the terminal database was not installed", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /** Fresh install up to the home screen: server, registration and download, HomeActivity, login. */
    public static HomeActivity startAndLogin(String user, String password) throws Exception {
        pointAtServer();
        awaitDatabase();
        HomeActivity home = launchHome();
        login(user, password);
        return home;
    }

    public static HomeActivity launchHome() {
        // the user lets the app manage all files, as HomeActivity asks on SDK 30 and later
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(),
                app.getPackageName());
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Types the user and password into the login dialog and presses its login button. */
    public static void login(String user, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtUname)).setText(user);
        ((EditText) dialog.findViewById(R.id.txtPwd)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Draws the activity's window to target/screens/NAME.png, writes the texts it shows to NAME.txt, returns them. */
    public static String screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        java.nio.file.Files.write(new File(dir, name + ".txt").toPath(), texts.toString().getBytes("UTF-8"));
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE && view.getParent() instanceof View) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
