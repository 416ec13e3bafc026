package com.lanterex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackHandler;
import app.handlers.ClickActionListener;
import app.handlers.DeskLoadTask;
import app.ui.AppUtils;
import app.ui.ListItem;
import app.ui.PeriodicRefreshTask;
import app.ui.SalonOrderPayload;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Restaurant salons and their desks, opened by FastActivity (request code 100) with the
 * "SalonList" extra. Occupied desks are refreshed every 5 seconds from /api/restaurant/fulldesks;
 * a tapped desk is locked and handed back as selected_desk_id, selected_desk_name and
 * selected_salon_id.
 */
public final class SalonsActivity extends Activity implements ButtonListAdapter.AdapterListener, ItemButtonAdapter.ButtonRowMarker {
    public static final int DEFAULT_INDEX = 0;

    /** Receives a restaurant server reply of this screen. */
    public interface SalonCallback {
        void onDesksResponse(JSONObject response);
    }

    public int selectedSalonId = -1;
    public final ArrayList<ListItem> desks = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PeriodicRefreshTask refreshTask;
    public ItemButtonAdapter tableAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salons);
        AppUtils.styleActionBar(getActionBar(), "Masalar");

        ArrayList<SalonOrderPayload> salons = (ArrayList<SalonOrderPayload>) getIntent().getSerializableExtra("SalonList");
        RecyclerView salonList = findViewById(R.id.rvSalons);
        salonList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        salonList.setAdapter(new ButtonListAdapter(salons, this));

        tableAdapter = new ItemButtonAdapter();
        tableAdapter.items = desks;
        tableAdapter.rowMarker = this;
        RecyclerView deskGrid = findViewById(R.id.rvDesks);
        deskGrid.setLayoutManager(new GridLayoutManager(this, 3));
        deskGrid.setAdapter(tableAdapter);

        if (salons != null && !salons.isEmpty()) {
            onSalonSelected(salons.get(0));
        }
    }

    @Override
    public final void onSalonSelected(SalonOrderPayload salon) {
        selectedSalonId = salon.salonId;
        desks.clear();
        desks.addAll(salon.desks);
        tableAdapter.selectedIndex = -1;
        tableAdapter.notifyDataSetChanged();
        new ClickActionListener(this, 4).onClick(null);
    }

    /** Asks which desks of the salon are occupied; CallbackHandler marks them. */
    public final void loadSalonOrders(int salonId) {
        new Thread(new DeskLoadTask(this, salonId, new JSONObject(), new CallbackHandler(0, this), 1)).start();
    }

    public final void returnSelectedDesk(ListItem desk) {
        int lineEnd = desk.label.indexOf("\r\n");
        Intent data = new Intent()
                .putExtra("selected_desk_name", lineEnd == -1 ? desk.label : desk.label.substring(0, lineEnd))
                .putExtra("selected_desk_id", desk.code)
                .putExtra("selected_salon_id", selectedSalonId);
        setResult(RESULT_OK, data);
        finish();
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }
}
