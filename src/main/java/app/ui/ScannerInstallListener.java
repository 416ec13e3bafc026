package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the barcode scanner app the scan buttons call
 * (com.google.zxing.client.android).
 */
public final class ScannerInstallListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ScannerInstallListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android")));
    }
}
