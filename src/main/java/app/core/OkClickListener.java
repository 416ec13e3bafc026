package app.core;

import android.content.DialogInterface;

/** GridDialog's "Kapat" button: the dialog closes itself on the click, nothing else happens. */
public final class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
