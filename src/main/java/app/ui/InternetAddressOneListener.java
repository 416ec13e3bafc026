/*
 * Clicking the bound view unchecks the checkbox passed to the constructor and writes both address
 * choice flags through the AppSettings singleton.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.core.AppSettings;

// Selects the first connection address ("InternetAddressCheck"=1, "InternetAddressCheckTwo"=0).
public final class InternetAddressOneListener implements View.OnClickListener {
    public final CheckBox checkBox;
    @Override
    public void onClick(View v) {
        // The box that gets unchecked is the one passed in, not the clicked view.
        checkBox.setChecked(false);
        AppSettings s = AppSettings.InstanceHolder.INSTANCE;
        s.saveValue("InternetAddressCheck", "1");
        s.saveValue("InternetAddressCheckTwo", "0");
    }
    public InternetAddressOneListener(CheckBox checkBox) { this.checkBox = checkBox; }
}
