/*
 * Clicking the bound view unchecks the checkbox passed to the constructor and writes both address
 * choice flags through the AppSettings singleton.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import app.core.AppSettings;

// Selects the second connection address ("InternetAddressCheck"=0, "InternetAddressCheckTwo"=1).
public final class InternetAddressTwoListener implements View.OnClickListener {
    public final CheckBox checkBox;
    @Override
    public void onClick(View v) {
        // Both keys are written on every click, so afterwards only the second key holds "1".
        checkBox.setChecked(false);
        AppSettings s = AppSettings.InstanceHolder.INSTANCE;
        s.saveValue("InternetAddressCheck", "0");
        s.saveValue("InternetAddressCheckTwo", "1");
    }
    public InternetAddressTwoListener(CheckBox checkBox) { this.checkBox = checkBox; }
}
