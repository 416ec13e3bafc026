package app.ui;

import android.widget.CompoundButton;

import app.core.Settings2;

/**
 * Stores the choice as the text "true" or "false". It also sets classicMenuChange on every toggle,
 * even one back to the old value.
 */
public final class ClassicMenuListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Settings2.InstanceHolder.INSTANCE.saveValue("classicMenu", "true");
        } else {
            Settings2.InstanceHolder.INSTANCE.saveValue("classicMenu", "false");
        }
        Settings2.InstanceHolder.INSTANCE.saveValue("classicMenuChange", "true");
    }
}
