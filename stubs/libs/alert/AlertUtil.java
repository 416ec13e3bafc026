// Stand-in for the Bluetooth label printer SDK's alert helper (the SDK is not served by any
// registry): a dialog with a title, a message and an OK button.
package alert;

import android.app.AlertDialog;
import android.content.Context;

public final class AlertUtil {

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Tamam", null).show();
    }
}
