package com.lanterex.mobile;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.AppUtils;
import app.ui.RefreshRunnable;

import java.util.ArrayList;

/**
 * The inbox of the short messages head office sends; the sync loop stores them in SHORTMESSAGE
 * (MyApplication.pullShortMessages). Pulling the list down reads the table again. Shown messages
 * are marked read.
 */
public class ShortActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	public SwipeRefreshLayout refreshLayout;
	public ListView messageList;
	public Handler messageHandler;
	public BarposDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short);
		AppUtils.styleActionBar(getActionBar(), "K\u0131sa Mesajlar");

		db = BarposDatabase.getInstance(this);
		messageList = (ListView) findViewById(R.id.lvShortMessages);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlShortMessages);
		refreshLayout.setOnRefreshListener(this);

		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0)
					loadMessages();
				refreshLayout.setRefreshing(false);
			}
		};

		refreshLayout.post(new RefreshRunnable(this));
	}

	@Override
	public void onRefresh() {
		messageHandler.sendEmptyMessage(0);
	}

	public void loadMessages() {
		ArrayList<String> messages = new ArrayList<String>();
		Cursor cursor = db.runRawQuery("SELECT MESSAGEEXP, DATE_ FROM SHORTMESSAGE ORDER BY DATE_ DESC, MESSAGEID DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					messages.add((cursor.isNull(1) ? "" : cursor.getString(1).trim() + "\n")
							+ (cursor.isNull(0) ? "" : cursor.getString(0).trim()));
				}
			} finally {
				cursor.close();
			}
			db.execSql("UPDATE SHORTMESSAGE SET READ=1 WHERE READ=0");
		}
		messageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages));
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
