package app.listeners;

import android.widget.CompoundButton;

import app.core.AppSettings;

/**
 * Saves the TSC (label printer) check box as the "printertscmodu" setting, 1 or 0.
 */
public final class PrinterCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.InstanceHolder.INSTANCE.saveValue("printertscmodu", isChecked ? "1" : "0");
    }
}
