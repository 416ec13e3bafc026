/*
 * Runnable that updates FastActivity's views, with mode choosing the change. Mode 0 refreshes the
 * net total and the list adapter, 1 shows the selected client, 2 to 6 hide the desk view, and any
 * other mode syncs the client view with the sale state. It reads and writes views, so it has to
 * run on the UI thread.
 */
package app.handlers;

import android.view.View;
import android.widget.TextView;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.R;

public final class UiUpdateTask implements Runnable {
    public final FastActivity activity;
    public final int mode;

    @Override
    public final void run() {
        int visibility;
        String prefix;
        FastActivity fastActivity;
        int currentMode = this.mode;
        FastActivity owner = this.activity;
        switch (currentMode) {
            // The static net total is formatted with two decimals in the default locale, so 12.5
            // shows as 12.50, or 12,50 under a comma locale.
            case 0:
                ((TextView) owner.findViewById(R.id.idCourseNetTotal)).setText(String.format("%.2f", FastActivity.computeNetTotal()));
                owner.adapter.notifyDataSetChanged();
                return;
            case 1:
                owner.selectedCariView.setVisibility(View.VISIBLE);
                owner.selectedCariView.setText(new StringBuilder("Cari: ").append(owner.getClientName()).toString());
                return;
            case 2:
                // Modes 3 and 5 make the desk view INVISIBLE, so it keeps its space, while 2, 4
                // and 6 use GONE, which removes it from the layout. Every mode except 2 also
                // clears its text.
                owner.selectedDeskView.setVisibility(View.GONE);
                return;
            case 3:
                owner.selectedDeskView.setVisibility(View.INVISIBLE);
                owner.selectedDeskView.setText("");
                return;
            case 4:
                owner.selectedDeskView.setVisibility(View.GONE);
                owner.selectedDeskView.setText("");
                return;
            case 5:
                owner.selectedDeskView.setVisibility(View.INVISIBLE);
                owner.selectedDeskView.setText("");
                return;
            case 6:
                owner.selectedDeskView.setVisibility(View.GONE);
                owner.selectedDeskView.setText("");
                return;
            default:
                View view = owner.selectedCariView;
                FastActivity.SaleState state = owner.saleState;
                prefix = "Cari: ";
                fastActivity = owner;
                // A clientRef of 0 hides the view and leaves its text as just "Cari: ". Any other
                // value shows the view with "Cari: " followed by getClientName().
                visibility = (state.clientRef.intValue() != 0) ? View.VISIBLE : View.INVISIBLE;
                view.setVisibility(visibility);
                String str = "";
                if (state.clientRef.intValue() != 0) {
                    String txt = fastActivity.getClientName();
                    str = txt;
                }
                fastActivity.selectedCariView.setText(prefix + str);
        }
    }

    public UiUpdateTask(FastActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

}
