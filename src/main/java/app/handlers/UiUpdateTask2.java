/*
 * Runnable posted to FastActivity's views that changes the table and customer labels, with the
 * mode choosing the change. Mode 0 shows the table name. Modes 1, 4 and 6 remove the customer
 * label from the layout. Modes 2 and 5 hide it but keep its space. Any other mode clears both
 * labels. Mode 3 instead checks whether the server can be reached and passes the result to
 * ConnectionResultRunnable on the UI thread.
 */
package app.handlers;

import app.ui.AppUtils;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.MyApplication;

public final class UiUpdateTask2 implements Runnable {
    public final int mode;
    public final FastActivity activity;

    public UiUpdateTask2(FastActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Visibility 0 is VISIBLE.
                this.activity.selectedDeskView.setVisibility(0);
                this.activity.selectedDeskView.setText("Masa: " + this.activity.saleState.deskName);
                return;
            case 1:
                // Visibility 8 is GONE, so the label gives up its layout space as well as its
                // text.
                this.activity.selectedCariView.setVisibility(8);
                this.activity.selectedCariView.setText("");
                return;
            case 2:
                // Visibility 4 is INVISIBLE: the label is hidden but keeps its space, unlike modes
                // 1, 4 and 6.
                this.activity.selectedCariView.setVisibility(4);
                this.activity.selectedCariView.setText("");
                return;
            case 3:
                int i = FastActivity.DEFAULT_VALUE;
                this.activity.getClass();
                int[] colors = AppUtils.colors;
                // Server address is "host" or "host:port"; port defaults to 80
                String serverHost = MyApplication.serverHost;
                // Example: "srv:8080" gives host "srv" and port 8080, and "srv" alone gives port
                // 80. A port that is not a number makes Integer.valueOf throw
                // NumberFormatException.
                String hostName = serverHost.split(":").length > 1 ? MyApplication.serverHost.split(":")[0] : MyApplication.serverHost;
                String[] parts = MyApplication.serverHost.split(":");
                FastActivity fastActivity = this.activity;
                // isHostReachable runs on the thread running this task. Only its result is carried
                // to the UI thread, inside ConnectionResultRunnable.
                fastActivity.runOnUiThread(new ConnectionResultRunnable(fastActivity, AppUtils.isHostReachable(hostName, Integer.valueOf(parts.length > 1 ? Integer.valueOf(MyApplication.serverHost.split(":")[1]).intValue() : 80))));
                return;
            case 4:
                this.activity.selectedCariView.setVisibility(8);
                this.activity.selectedCariView.setText("");
                return;
            case 5:
                this.activity.selectedCariView.setVisibility(4);
                this.activity.selectedCariView.setText("");
                return;
            case 6:
                this.activity.selectedCariView.setVisibility(8);
                this.activity.selectedCariView.setText("");
                return;
            default:
                // Mode 7 and any other value clear and remove both labels, so neither a table nor
                // a customer is shown.
                this.activity.selectedDeskView.setVisibility(8);
                this.activity.selectedDeskView.setText("");
                this.activity.selectedCariView.setVisibility(8);
                this.activity.selectedCariView.setText("");
                return;
        }
    }
}
