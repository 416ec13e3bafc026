package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/** Job 2: server address settings, written to barpos.properties and used by the sync loop. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void secondAddressIsSavedAndTakenIntoUse() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        home.findViewById(R.id.tvIconSupport).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        ((CheckBox) settings.findViewById(R.id.cbClassicMenu)).performClick();
        settings.findViewById(R.id.btnSettingIp).performClick();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        String second = "127.0.0.1:" + AppHarness.port;
        ((EditText) dialog.findViewById(R.id.etSettingIpTwo)).setText(second);
        dialog.findViewById(R.id.cbSettingIpTwo).performClick();
        ((EditText) dialog.findViewById(R.id.etSettingIp)).setText("127.0.0.1:80:80");
        dialog.findViewById(R.id.btnSettingSave).performClick();
        assertEquals("1. Ip 'niz hatal\u0131, kontrol ediniz. ", ShadowToast.getTextOfLatestToast());
        assertEquals(true, dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etSettingIp)).setText("127.0.0.1:1");
        dialog.findViewById(R.id.btnSettingSave).performClick();
        ShadowLooper.idleMainLooper();

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(MyApplication.downloadDir + "/Barpos/barpos.properties")) {
            saved.load(in);
        }
        assertEquals("127.0.0.1:1", saved.getProperty("InternetAddress"));
        assertEquals(second, saved.getProperty("InternetAddressTwo"));
        assertEquals("0", saved.getProperty("InternetAddressCheck"));
        assertEquals("1", saved.getProperty("InternetAddressCheckTwo"));
        assertEquals("true", saved.getProperty("classicMenu"));
        assertEquals(false, dialog.isShowing());
        MyApplication.resolveServerAddress();
        assertEquals(second, MyApplication.serverHost);
    }
}
