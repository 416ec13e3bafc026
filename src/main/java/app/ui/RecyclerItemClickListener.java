package app.ui;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.handlers.DeskLockTask;

import com.lanterex.mobile.ButtonListAdapter;
import com.lanterex.mobile.ItemButtonAdapter;
import com.lanterex.mobile.SalonsActivity;

/**
 * A tapped button of SalonsActivity. Mode 0, a desk (ItemButtonAdapter): it is highlighted and
 * locked on the server (/api/restaurant/lockdesk); once locked it goes back to FastActivity. Mode 1,
 * a salon (ButtonListAdapter): it is highlighted and its desks are shown.
 */
public final class RecyclerItemClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final Object item;
    public final int mode;

    public RecyclerItemClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, Object item, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            ItemButtonAdapter desks = (ItemButtonAdapter) adapter;
            desks.selectedIndex = holder.getAdapterPosition();
            desks.notifyDataSetChanged();
            SalonsActivity activity = (SalonsActivity) desks.rowMarker;
            ListItem desk = (ListItem) item;
            if (!activity.isNetworkAvailable()) {
                Toast.makeText(activity, "İnternet bağlantısı yok. Masa seçilemedi.", Toast.LENGTH_LONG).show();
                return;
            }
            new Thread(new DeskLockTask(activity, desk.code, new SalonsResponseListener(activity, desk, 0), 2)).start();
        } else {
            ButtonListAdapter salons = (ButtonListAdapter) adapter;
            salons.selectedIndex = holder.getAdapterPosition();
            salons.notifyDataSetChanged();
            salons.listener.onSalonSelected((SalonOrderPayload) item);
        }
    }
}
