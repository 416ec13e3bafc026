package app.ui;

import android.content.DialogInterface;

import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.SalonsActivity;

/**
 * Dialog button listener that only reads a static field of the owning
 * activity; the tag selects which activity.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /** Which variant this instance was built for (0 or any other value). */
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Kind 0 reads from InvoiceCheckActivity. Every other value reads from SalonsActivity.
        switch (kind) {
            case 0: { int NONE = InvoiceCheckActivity.NONE; break; }
            default: { int DEFAULT_INDEX = SalonsActivity.DEFAULT_INDEX; break; }
        }
    }
}
