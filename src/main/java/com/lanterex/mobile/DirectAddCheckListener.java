/*
 * Saves the checkbox's checked state under the settings key "directaddform" on every click, as the
 * string "true" or "false". A CheckBox has already toggled when its click listener runs, so the
 * new state is what gets stored.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.CheckBox;

import app.core.AppSettings;

public final class DirectAddCheckListener implements View.OnClickListener {

    public final CheckBox checkBox;

    public DirectAddCheckListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        AppSettings.InstanceHolder.INSTANCE.saveValue("directaddform",
            String.valueOf(checkBox.isChecked()));
    }
}
