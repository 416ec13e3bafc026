/*
 * Sets the SMS and online icons of HomeActivity's options menu from two state codes fixed at
 * construction. A state of -1, a null optionsMenu or a missing menu item leaves that icon alone.
 * An SMS state of 1 shows the red icon and also plays the default notification sound.
 */
package app.ui;

import android.media.RingtoneManager;
import android.view.Menu;
import android.view.MenuItem;

import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.R;

public final class MenuIconUpdater implements Runnable {
	public final HomeActivity activity;
	public final int onlineState;
	public final int smsState;
	/**
	 * The arguments come in the order SMS state, then online state, which is the reverse of the
	 * field declarations.
	 */
	public MenuIconUpdater(HomeActivity activity, int smsState, int onlineState) {
		this.activity = activity;
		this.smsState = smsState;
		this.onlineState = onlineState;
	}
	@Override
	public void run() {
            HomeActivity activity = this.activity;
            Menu menu = activity.optionsMenu;
            if (menu != null) {
                MenuItem validateHD = menu.findItem(R.id.shortMessage);
                MenuItem onlineChck = menu.findItem(R.id.onlineCheck);
                if (validateHD != null) {
                    if (smsState != -1) {
                        if (smsState == 1) {
                            validateHD.setIcon(R.drawable.sms_red_32);
                            try {
                                // getDefaultUri(2) asks for the notification sound; if playing it
                                // fails, the error is printed and the icon change stays.
                                RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(2)).play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            validateHD.setIcon(R.drawable.sms_white_32);
                        }
                    }
                }
                if (onlineChck != null) {
                    if (onlineState != -1) {
                        // An online state of 1 picks the white icon and any other value except -1
                        // picks the red one, which is the opposite of the SMS colours.
                        onlineChck.setIcon(onlineState == 1 ? R.drawable.online_white_32 : R.drawable.online_red_32);
                    }
                }
            }
        }
    }
