/*
 * Saves a toggle's state as the classicMenu setting, true or false, and on every toggle also saves
 * classicMenuChange as true, so a change is marked each time.
 */
package app.ui;

import android.widget.CompoundButton;

import app.core.AppSettings;

public final class ClassicMenuListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppSettings.InstanceHolder.INSTANCE.saveValue("classicMenu", "true");
        } else {
            AppSettings.InstanceHolder.INSTANCE.saveValue("classicMenu", "false");
        }
        AppSettings.InstanceHolder.INSTANCE.saveValue("classicMenuChange", "true");
    }
}
