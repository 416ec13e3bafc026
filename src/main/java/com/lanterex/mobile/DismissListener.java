/*
 * Closes the dialog it was given whenever the view it listens on is clicked.
 */
package com.lanterex.mobile;

import android.app.Dialog;
import android.view.View;

public final class DismissListener  implements View.OnClickListener {

	public final Dialog dialog;

	public DismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {

		dialog.dismiss();
	}
}
