package app.ui;

import com.lanterex.mobile.SalonsActivity;

import org.json.JSONObject;

/**
 * Handles the server reply of a selection request: on success the pending
 * item is handed back to the activity, otherwise the server message is shown.
 */
public final class SalonsResponseListener
        implements SalonsActivity.SalonCallback {

    /** The {@code SalonsActivity} to complete. */
    public final SalonsActivity activity;

    /** The item delivered back on success. */
    public final ListItem pending;

    /** Which variant this instance was built for (0 or any other value). */
    public final int kind;

    public SalonsResponseListener(SalonsActivity activity, ListItem pending,
                                  int kind) {
        this.kind = kind;
        this.activity = activity;
        this.pending = pending;
    }

    @Override
    public void onDesksResponse(JSONObject response) {
        // kind 0 goes to the salon handler and every other value, negatives included, goes to the
        // masa handler. The two handlers currently behave the same.
        switch (kind) {
            case 0: handleSalonResponse(activity, pending, response); break;
            default: handleMasaResponse(activity, pending, response); break;
        }
    }

    /** Deliver the picked item on server success, else toast the message. */
    private static void handleSalonResponse(SalonsActivity a, ListItem item,
                                    org.json.JSONObject response) {
        try {
            // A null response, a missing "success" or "message" key, or a non-boolean value throws
            // and is caught here, so neither the delivery nor the toast happens.
            if (response.getBoolean("success")) {
                a.returnSelectedDesk(item);
            } else {
                AppUtils.showToast(a, response.getString("message"));
            }
        } catch (Exception ignored) {
        }
    }

    /** Deliver the picked item on server success, else toast the message. */
    private static void handleMasaResponse(SalonsActivity a, ListItem item,
                                    org.json.JSONObject response) {
        try {
            if (response.getBoolean("success")) {
                a.returnSelectedDesk(item);
            } else {
                AppUtils.showToast(a, response.getString("message"));
            }
        } catch (Exception ignored) {
        }
    }
}
