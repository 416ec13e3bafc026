package com.lanterex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.core.AppSettings;
import app.ui.AppUtils;
import app.ui.ClassicMenuListener;
import app.ui.InternetAddressOneListener;
import app.ui.InternetAddressTwoListener;
import app.ui.SaveIpSettingsListener;

/**
 * Settings kept in barpos.properties: the two server addresses and which one is used
 * (InternetAddress, InternetAddressTwo, InternetAddressCheck, InternetAddressCheckTwo, read by
 * MyApplication.resolveServerAddress) and the classic home menu (classicMenu).
 */
public class SettingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		AppUtils.styleActionBar(getActionBar(), "Ayarlar");

		CheckBox classicMenu = (CheckBox) findViewById(R.id.cbClassicMenu);
		classicMenu.setChecked(isSet("classicMenu", "true"));
		classicMenu.setOnCheckedChangeListener(new ClassicMenuListener());

		findViewById(R.id.btnSettingIp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIpDialog();
			}
		});
	}

	public void showIpDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_setting_ip);
		dialog.setTitle("Sunucu Adresleri");

		EditText ipOne = (EditText) dialog.findViewById(R.id.etSettingIp);
		EditText ipTwo = (EditText) dialog.findViewById(R.id.etSettingIpTwo);
		CheckBox checkOne = (CheckBox) dialog.findViewById(R.id.cbSettingIp);
		CheckBox checkTwo = (CheckBox) dialog.findViewById(R.id.cbSettingIpTwo);

		AppSettings settings = AppSettings.InstanceHolder.INSTANCE;
		ipOne.setText(settings.getValue("InternetAddress") == null ? "" : settings.getValue("InternetAddress"));
		ipTwo.setText(settings.getValue("InternetAddressTwo") == null ? "" : settings.getValue("InternetAddressTwo"));
		checkOne.setChecked(isSet("InternetAddressCheck", "1"));
		checkTwo.setChecked(isSet("InternetAddressCheckTwo", "1"));

		checkOne.setOnClickListener(new InternetAddressOneListener(checkTwo));
		checkTwo.setOnClickListener(new InternetAddressTwoListener(checkOne));
		((Button) dialog.findViewById(R.id.btnSettingSave)).setOnClickListener(
				new SaveIpSettingsListener(this, ipOne, ipTwo, checkOne, checkTwo, dialog));

		dialog.show();
	}

	public boolean isSet(String key, String value) {
		String saved = AppSettings.InstanceHolder.INSTANCE.getValue(key);
		return saved != null && saved.contains(value);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			AppUtils.goHome(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
