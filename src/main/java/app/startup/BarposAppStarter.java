package app.startup;

import com.lanterex.mobile.MyApplication;

import java.io.File;

/**
 * Prepares the app's working folder (downloadDir/Barpos), where the database, the settings file
 * and the serialized documents live, so the sync loop can open them before any screen has run.
 */
public final class BarposAppStarter {
    public final MyApplication app;

    public BarposAppStarter(MyApplication app) {
        this.app = app;
        new File(MyApplication.downloadDir + "/Barpos/Serialize").mkdirs();
    }
}
