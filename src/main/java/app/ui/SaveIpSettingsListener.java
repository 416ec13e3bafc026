/*
 * Checks the two addresses typed in the IP settings dialog and saves them through the AppSettings
 * singleton, dismissing the dialog on success and showing a long toast on an error. Spaces
 * anywhere in either field are removed before any check, and if neither checkbox is ticked the
 * first one gets ticked. Address one is saved as soon as it passes
 * CollectionFilter.isValidAddress, even when address two is then rejected.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.core.AppSettings;
import app.net.CollectionFilter;

import com.lanterex.mobile.SettingActivity;

public final class SaveIpSettingsListener implements View.OnClickListener {
	public final SettingActivity activity;
	public final EditText ipField;
	public final EditText ipTwoField;
	public final CheckBox checkOne;
	public final CheckBox checkTwo;
	public final Dialog dialog;

	public SaveIpSettingsListener(SettingActivity activity, EditText ipField,
			EditText ipTwoField, CheckBox checkOne, CheckBox checkTwo,
			Dialog dialog) {
		this.activity = activity;
		this.ipField = ipField;
		this.ipTwoField = ipTwoField;
		this.checkOne = checkOne;
		this.checkTwo = checkTwo;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String ipOne = this.ipField.getText().toString().trim().replace(" ", "");
		String ipTwo = this.ipTwoField.getText().toString().trim().replace(" ", "");
		if ((!this.checkOne.isChecked()) && (!this.checkTwo.isChecked())) {
			this.checkOne.setChecked(true);
			this.checkTwo.setChecked(false);
		}
		// A ticked second box with an empty second field stops here, before anything is saved.
		if ((this.checkTwo.isChecked()) && (ipTwo.length() == 0)) {
			// A duration of 1 is Toast.LENGTH_LONG.
			Toast.makeText(this.activity, "2. Ip 'niz hatal\u0131, kontrol ediniz. ", 1).show();
			return;
		}
		boolean ipOneValid = CollectionFilter.isValidAddress(ipOne);
		if (ipOneValid) {
			AppSettings s = AppSettings.InstanceHolder.INSTANCE;
			s.saveValue("InternetAddress", ipOne);
			// An empty second address is saved as empty, which replaces any earlier value, and the
			// dialog closes.
			if (ipTwo.length() == 0) {
				s.saveValue("InternetAddressTwo", ipTwo);
                this.dialog.dismiss();
			}
			if (ipTwo.length() > 0) {
				if (CollectionFilter.isValidAddress(ipTwo)) {
					s.saveValue("InternetAddressTwo", ipTwo);
					this.dialog.dismiss();
				} else {
					// At this point address one is already saved but address two is not, and the
					// dialog stays open.
					Toast.makeText(this.activity, "2. Ip 'niz hatal\u0131, kontrol ediniz. ", 1).show();
				}
			}
		} else {
			Toast.makeText(this.activity, "1. Ip 'niz hatal\u0131, kontrol ediniz. ", 1).show();
		}
	}
}
