/*
 * Closes a screen when a dialog button is clicked, choosing the path by the action code given at
 * construction: 0 finishes the fast sale screen, 1 opens the fast sale screen from item selection
 * and then finishes it, and any other code deletes a temp KELEBEK.JSON file before finishing.
 */
package app.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.ui.StringHelper;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.ItemSelectActivity;
import com.lanterex.mobile.KelebekActivity;
import com.lanterex.mobile.MyApplication;

import java.io.File;

public final class DiscardAndExitDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Activity activity;

    /**
     * The activity must be of the class that the action casts to, or onClick throws
     * ClassCastException.
     */
    public DiscardAndExitDialogListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int i) {
        switch (this.action) {
            case 0:
                FastActivity activity = (FastActivity) this.activity;
                int DEFAULT_VALUE = FastActivity.DEFAULT_VALUE;
                activity.finish();
                break;
            case 1:
                ItemSelectActivity activity2 = (ItemSelectActivity) this.activity;
                int NO_FILTER = ItemSelectActivity.NO_FILTER;
                Intent intent = new Intent(activity2, FastActivity.class);
                intent.addFlags(603979776);
                activity2.startActivity(intent);
                activity2.finish();
                break;
            default:
                KelebekActivity files = (KelebekActivity) this.activity;
                int NO_VALUE_2 = KelebekActivity.NO_VALUE;
                // The directory ends in a slash so the file name can be appended directly.
                String tempDir = StringHelper.appendBoth(new StringBuilder(), MyApplication.downloadDir, "/Barpos/Temps/");
                File jsonFile = new File(StringHelper.concat(tempDir, "KELEBEK.JSON"));
                boolean exists = jsonFile.exists();
                // A missing file is skipped and a failed delete is ignored, so the screen still
                // closes.
                if (exists) {
                    try {
                        (new File(tempDir + "KELEBEK.JSON")).delete();
                    } catch (Exception exception) {
                    }
                }
                files.finish();
        }
    }
}
