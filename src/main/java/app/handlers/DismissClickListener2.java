/*
 * Dialog button listener that closes the dialog it is attached to. The mode only chooses one of
 * three branches, and every branch ends in the same dismiss call, so the button always closes the
 * dialog whatever mode is given.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.NewClientActivity;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;

    public DismissClickListener2(int mode) {
        this.mode = mode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any mode other than 0 or 1, including a negative value, falls to the default branch,
        // which behaves the same.
        switch (this.mode) {
            case 0:
                int i2 = FastActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                return;
            case 1:
                int i3 = InvoiceCheckActivity.NONE;
                dialogInterface.dismiss();
                return;
            default:
                int i4 = NewClientActivity.DEFAULT_VALUE;
                dialogInterface.dismiss();
                return;
        }
    }
}
