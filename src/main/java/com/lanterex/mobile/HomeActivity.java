/*
 * Main launcher screen of a field-sales app. It shows a configurable grid of menu entries from
 * MenuRepository and opens the matching screens. Each action is gated by a login held in the
 * static currentSalesman and by numbered rights checked through BarposDatabase.hasRight. onCreate
 * registers four broadcast receivers (status text, download progress, message/online icons,
 * restart) and checks storage permission before initAppDirectories, which triggers login, the
 * action-bar title and grid binding. The login dialog first brings the local SQLite schema up to
 * date, then looks the salesman up. After a successful login, leftover serialized documents are
 * offered for reopening or deletion.
 */
package com.lanterex.mobile;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AesCipher;
import app.core.CodeFilter;
import app.core.GridDialog;
import app.core.ItemFilter;
import app.core.ItemListAdapter;
import app.core.ItemRow;
import app.core.LocationTracker;
import app.core.MenuRepository;
import app.core.SerializeStore;
import app.core.AppSettings;
import app.core.SessionInfo;
import app.ui.AppUtils;
import app.ui.ReportUtils;
import app.ui.ResultAction;
import app.ui.ResultCallback;
import app.util.CollectionFilter;

import com.lanterex.mobile.Class.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements ResultCallback so a GridDialog opened from here can hand the picked ItemRow back
 * through onResult.
 */
public class HomeActivity extends Activity implements ResultCallback {

	/**
	 * Holds the open leftover-documents dialog so the row buttons built in showDocumentsDialog can
	 * dismiss it; it is set back to null whenever that dialog closes.
	 */
	public AlertDialog documentDialog = null;
	/**
	 * Static and shared by every instance; loadColorCode overwrites it from settings, and onCreate
	 * paints the action bar with whatever value it holds at that moment.
	 */
	public static String colorCode = "#3cb879";
	public OutputReceiver outputReceiver;
	public ProgressReceiver progressReceiver;
	public ShortMessageReceiver shortMessageReceiver;
	public RebootReceiver rebootReceiver;
	/**
	 * A logicalRef of 0 is treated everywhere in this class as "nobody logged in"; the ADMIN login
	 * also leaves it at 0.
	 */
	public static SessionInfo currentSalesman = new SessionInfo();
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why ShortMessageReceiver returns early
	 * while it is null.
	 */
	public Menu optionsMenu;
	public ProgressBar progressBar;
	public TextView messageText;
	public TextView rateText;

	/**
	 * Re-reads the setting on every call. A missing property makes getProperty return null, so the
	 * resulting exception is swallowed and false is returned; any value containing "true" counts
	 * as true.
	 */
	public boolean isClassicMenu() {
		final String key = "classicMenu";
		Boolean returnValue = false;
		try {
			returnValue = AppSettings.InstanceHolder.INSTANCE.properties.getProperty(key).contains("true");
		} catch (Exception e) {
		}
		return returnValue;
	}

	/**
	 * Only shows a hint toast; actual removal happens when a grid item is dragged onto ivIconDel,
	 * handled in bindMenuGrid.
	 */
	public void btnIconDel(View v) {
		AppUtils.showToast(this, "S\u00fcr\u00fckle ve b\u0131rak ... ");
	}

	/**
	 * Builds a checkbox dialog listing every default menu entry, pre-checks those already saved,
	 * and on OK saves the checked set and rebinds the grid. It requires right 58 for the current
	 * salesman code.
	 */
	public void btnIconAdd(View v) {

		final BarposDatabase db = BarposDatabase.getInstance(this);

		if (db.hasRight(currentSalesman.code, 58) == false) {
			AppUtils.showToast(this, "Yetkiniz Bulunmamaktad\u0131r. !!!");

			return;

		}

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		final LinearLayout llParent = new LinearLayout(this);
		final TableLayout tlDialog = new TableLayout(this);
		final ScrollView scrollView = new ScrollView(this);

		llParent.setOrientation(LinearLayout.VERTICAL);
		llParent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llParent.setGravity(Gravity.CLIP_VERTICAL);
		llParent.setPadding(2, 2, 2, 2);

		final TextView textTitle = new TextView(this);
		textTitle.setText("Menu Se\u00e7im");
		textTitle.setPadding(40, 40, 40, 40);
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setTextSize(20);

		// The full default menu is the source of choices; the saved menu from loadMenu only
		// decides which boxes start checked.
		List<ItemRow> m_lstParent = MenuRepository.createDefaultMenu();

		// Check butonların seçilip seçilmediğini gösteren liste
		final List<ItemRow> m_lstItems = MenuRepository.loadMenu();

		// Created once per dialog and only appended to by the OK handler, so each dialog instance
		// saves exactly the boxes checked when OK was pressed.
		final List<ItemRow> m_lstChecked = new ArrayList<ItemRow>();

		// Textview için gri boyama
		Boolean backcolor = true;

		// Each row holds the checkbox at child 0 and a hidden id TextView at child 1; the OK
		// handler reads the rows back by these positions, so the order of addView calls must stay
		// as it is.
		for (int j = 0; j < m_lstParent.size(); j++) {

			final TableRow trDialog = new TableRow(this);

			final CheckBox checkGrp = new CheckBox(this);
			checkGrp.setGravity(Gravity.LEFT);
			checkGrp.setText(m_lstParent.get(j).explain);

			// Aktif menüler dialog içinde işaretlenir.
			for (int i = 0; i < m_lstItems.size(); i++) {

				// Ids are compared with equals, so boxed Integer ids match by value; the inner
				// loop stops at the first match.
				if (m_lstParent.get(j).id.equals(m_lstItems.get(i).id)) {

					checkGrp.setChecked(true);

					break;

				}

			}

			trDialog.addView(checkGrp);

			if (backcolor)
				backcolor = false;
			else
				backcolor = true;

			// id saklamak için
			final TextView textID = new TextView(this);
			textID.setText(String.valueOf(m_lstParent.get(j).id));
			// INVISIBLE rather than GONE keeps the view in the row, so getChildAt(1) still finds
			// it.
			textID.setVisibility(View.INVISIBLE);
			trDialog.addView(textID);

			tlDialog.addView(trDialog);

		}

		scrollView.addView(tlDialog);

		alertDialogBuilder.setView(scrollView);
		alertDialogBuilder.setCustomTitle(textTitle);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNegativeButton("\u0130ptal",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tlDialog.removeAllViews();
						scrollView.removeAllViews();
						dialog.cancel();
					}
				});

		// Seçilenleri listeye koyar
		alertDialogBuilder.setPositiveButton("Tamam",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The id text is parsed back with Integer.valueOf and turned into a full
						// ItemRow by findMenuItem. Rows are visited in table order, so the saved
						// menu keeps the default-menu order.
						for (int i = 0; i < tlDialog.getChildCount(); i++) {
							final TableRow row = (TableRow) tlDialog
									.getChildAt(i);
							CheckBox databox = (CheckBox) row.getChildAt(0);
							final TextView dataText = (TextView) row
									.getChildAt(1);

							// Sadece seçilmiş grupları seçmelidir.
							if (databox.isChecked())
								m_lstChecked.add(new MenuRepository()
										.findMenuItem(Integer.valueOf(dataText.getText()
												.toString())));
						}

						// Seçilen menüler için.
						if (m_lstChecked.size() > 0) {
							// Only reached when at least one box is checked; pressing OK with
							// every box cleared leaves the saved menu and the grid unchanged.
							MenuRepository.saveMenu(m_lstChecked);
							bindMenuGrid();
						}

						tlDialog.removeAllViews();
						scrollView.removeAllViews();
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void optionBtn(View view) {

		openOptionsMenu();
	}

	/**
	 * Cases that break fall through to return true at the end; some cases return directly, and
	 * unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final BarposDatabase db = BarposDatabase.getInstance(this);
		Intent intent;
		switch (item.getItemId()) {

		case R.id.ChangeItem:

			// The screen only opens while a salesman code is set; onBackPressed's confirm path
			// resets the code to an empty string, which blocks it again.
			String salesmanCode = currentSalesman.code;
			if (salesmanCode != null && !salesmanCode.isEmpty()) {
				startActivity(new Intent(getApplicationContext(),
						ChangeItemActivity.class));
			}

			break;

		case R.id.allSend:

			String message = "G\u00f6nderim \u015eekli Otomatik!";
			// With send mode 2, every BS_TRANSFER row whose STATUS is -1 is reset to 0 (for
			// example a row at -1 becomes 0), and the second message is shown; in any other mode
			// nothing is written and only the first message appears.
			if (db.getSendMode() == 2) {

				ContentValues values = new ContentValues();
				values.put("STATUS", "0");
				String[] selectionArgs = { "-1" };
				db.getWritableDatabase().update(
						"BS_TRANSFER", values,
						"STATUS=?", selectionArgs);

				message = "Aktar\u0131lmam\u0131\u015f iletilecek.";

			}
			AppUtils.showToast(this, message);

			break;
		// This case and the next three each check a different right (55, 24, 56, 57) before
		// opening their screen; on failure they show the same toast and break without navigating.
		case R.id.ContolItemCheck:

			// yetki kontrol
			if (db.hasRight(currentSalesman.code, 55) == false) {
				AppUtils.showToast(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");

				break;
			}

			intent = new Intent(getApplicationContext(),
					InvoiceCheckActivity.class);
			startActivity(intent);

			break;

		case R.id.workInfo:

			// yetki kontrol
			if (db.hasRight(currentSalesman.code, 24) == false) {
				AppUtils.showToast(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
				break;
			}

			intent = new Intent(getApplicationContext(), WorkActivity.class);
			startActivity(intent);

			break;
		case R.id.KelebekSayim:

			// yetki kontrol
			if (db.hasRight(currentSalesman.code, 56) == false) {
				AppUtils.showToast(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
				break;
			}

			intent = new Intent(getApplicationContext(),
					KelebekActivity.class);

			startActivity(intent);

			break;
		case R.id.KelebekSevk:

			// yetki kontrol
			if (db.hasRight(currentSalesman.code, 57) == false) {
				AppUtils.showToast(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
				break;
			}

			intent = new Intent(getApplicationContext(),
					KelebekForwarding.class);

			startActivity(intent);

			break;

		case R.id.kurlarAl:

			// Nothing is fetched while MyApplication.syncState reports disabled; only a long toast
			// is shown.
			if (MyApplication.syncState.isEnabled() == false) {
				Toast.makeText(this, "Cihaz Off-line", Toast.LENGTH_LONG)
						.show();
			} else {
				// Today's date as day/month/four-digit-year text, passed through
				// AppUtils.toSqlDate to form the EDATE filter of the remote query.
				String date = new SimpleDateFormat("dd/MM/yyyy", Locale
						.getDefault()).format(new Date());

				String strSQL = "SELECT LREF, EDATE, CRTYPE, RATES1 FROM L_DAILYEXCHANGES WHERE (EDATE = "
						+ AppUtils.toSqlDate(date) + ")";

				// The remote result is placed in the local table TEMP_L_DAILYEXCHANGES; the
				// listener below then copies it into L_DAILYEXCHANGES.
				JsonFetchTask aTask = new JsonFetchTask(this, strSQL,
						"TEMP_L_DAILYEXCHANGES", true);
				aTask.execute();

				aTask.listener = new JsonFetchTask.ResultListener() {

					@Override
					public void onResult(boolean output) {
						// Only a true result triggers the copy and the toast; a false result does
						// nothing visible.
						if (output == true) {
							try {
								SQLiteDatabase readableDb = db.getReadableDatabase();
								Cursor cursor = null;
								try {

									cursor = readableDb.rawQuery(
											"SELECT * FROM TEMP_L_DAILYEXCHANGES",
											null);
								} catch (SQLException sqle) {

								}

								if (cursor.moveToFirst()) {

									do {

										// Counts local rows with the same LREF. A non-zero count
										// updates that row in place; zero inserts it. A rate
										// therefore appears once per LREF however often this menu
										// item is run.
										Integer iCount = db.queryInt(
												"L_DAILYEXCHANGES",
												"LREF",
												"LREF=?",
												new String[] { String.valueOf(cursor
														.getInt(cursor.getColumnIndex("LREF"))) });

										ContentValues contentValues = new ContentValues();
										contentValues.put("LREF",
												cursor.getInt(cursor.getColumnIndex("LREF")));

										contentValues.put("CRTYPE",
												cursor.getShort(cursor.getColumnIndex("CRTYPE")));

										contentValues.put("RATES1",
												cursor.getDouble(cursor.getColumnIndex("RATES1")));

										contentValues.put("EDATE",
												cursor.getString(cursor.getColumnIndex("EDATE")));

										if (iCount != 0)
											db.getWritableDatabase()
													.update("L_DAILYEXCHANGES",
															contentValues,
															"LREF=?",
															new String[] { String.valueOf(cursor
																	.getInt(cursor.getColumnIndex("LREF"))) });

										else

											db.getWritableDatabase()
													.insert("L_DAILYEXCHANGES",
															null, contentValues);

									} while (cursor.moveToNext());

								}

								cursor.close();

							} catch (Exception e) {

							}

							AppUtils.showToast(getApplicationContext(),
									"Kur tablosu g\u00fcncellendi ...");
						}
					}
				};

			}

			break;
		case R.id.alltotal:

			if (MyApplication.syncState.isEnabled() == false) {
				Toast.makeText(this, "Cihaz Off-line", Toast.LENGTH_LONG)
						.show();
			} else {
				// For each of the two server views, a COUNT(*) query is built in SQL Server form
				// (database name, dbo schema, NOLOCK hint) and its result goes into TEMP_COUNT. A
				// ResultAction built with mode 2 and the view name handles each result.
				String[] aXMLFile = { "LV_FFF_DD_GNTOTST",
						"LV_FFF_DD_GNTOTCL" };

				for (int i = 0; i < aXMLFile.length; i++) {
					final String ilkFileName = aXMLFile[i];
					String strSQL = "SELECT COUNT(*) COUNT FROM "
							+ db.getDbName() + ".dbo."
							+ ilkFileName + " WITH (NOLOCK)";
					JsonFetchTask aTask = new JsonFetchTask(this, strSQL, "TEMP_COUNT", false);
					aTask.execute();
					aTask.listener = new ResultAction(db, 2, ilkFileName);
				}
				Toast.makeText(this, "Birazdan toplamlar \u00e7ekilecek !.. ",
						Toast.LENGTH_LONG).show();
			}
			break;

		// The online item is a status icon driven by ShortMessageReceiver; selecting it is
		// consumed without doing anything.
		case R.id.onlineCheck:

			return true;

		case R.id.shortMessage:

			// The broadcast carries SHORTMESSAGE=0, which this activity's own ShortMessageReceiver
			// receives; because the value is not 1, it resets the icon to the white variant before
			// the message screen opens.
			Intent internal = new Intent(
					"com.example.androidintentservice.PARTNER");
			internal.putExtra("SHORTMESSAGE", 0);
			sendBroadcast(internal);

			intent = new Intent(getApplicationContext(),
					ShortActivity.class);

			startActivity(intent);

			return true;

		default:

			return super.onOptionsItemSelected(item);

		}

		return true;
	}

	/**
	 * Runs after onCreate and on every return to this screen, so theme and menu-style changes made
	 * elsewhere show without recreating the activity. The styling block is in a single try, so if
	 * any view lookup throws, the remaining views keep their previous colours.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadColorCode();
		try {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color
					.parseColor(colorCode)));
			// Classic style hides the background image, shows the message strip, drops the
			// rounded_rect backgrounds and uses grey #6E6E6E for text and icons; otherwise
			// everything is white on rounded panels.
			findViewById(R.id.backgroudImage).setVisibility(
					isClassicMenu() ? View.INVISIBLE : View.VISIBLE);
			if (!isClassicMenu()) {
				findViewById(R.id.llAnaIslemMsg).setVisibility(View.GONE);
			} else {
				findViewById(R.id.llAnaIslemMsg).setVisibility(View.VISIBLE);
			}
			if (isClassicMenu()) {
				findViewById(R.id.llanaislemler).setBackground(null);
				findViewById(R.id.llgridislemler).setBackground(null);
			} else {
				findViewById(R.id.llanaislemler).setBackground(
						ContextCompat.getDrawable(this, R.drawable.rounded_rect));
				findViewById(R.id.llgridislemler).setBackground(
						ContextCompat.getDrawable(this, R.drawable.rounded_rect));
			}
			((TextView) findViewById(R.id.tvCustomer)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((TextView) findViewById(R.id.tvDocument)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((TextView) findViewById(R.id.tvReport)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((TextView) findViewById(R.id.tvOnlineDocument)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((ImageView) findViewById(R.id.ivIconMenu)).setColorFilter(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"),
					PorterDuff.Mode.SRC_ATOP);
			((ImageView) findViewById(R.id.ivIconAdd)).setColorFilter(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"),
					PorterDuff.Mode.SRC_ATOP);
			((ImageView) findViewById(R.id.ivIconDel)).setColorFilter(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"),
					PorterDuff.Mode.SRC_ATOP);
			((ImageView) findViewById(R.id.ivIconSupport)).setColorFilter(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"),
					PorterDuff.Mode.SRC_ATOP);
			((ImageView) findViewById(R.id.ivIconShutdown)).setColorFilter(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"),
					PorterDuff.Mode.SRC_ATOP);
			((TextView) findViewById(R.id.tvIconMenu)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((TextView) findViewById(R.id.tvIconAdd)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((TextView) findViewById(R.id.tvIconDel)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((TextView) findViewById(R.id.tvIconSupport)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
			((TextView) findViewById(R.id.tvIconShutdown)).setTextColor(
					isClassicMenu() ? Color.parseColor("#6E6E6E") : Color.parseColor("#ffffff"));
		} catch (Exception e) {
		}

		// A one-shot flag: when it reads true it is saved back as false before the grid is
		// rebuilt, so each change causes exactly one rebuild.
		Boolean menuChanged = false;
		try {
			menuChanged = AppSettings.InstanceHolder.INSTANCE.properties
					.getProperty("classicMenuChange").contains("true");
		} catch (Exception e) {
		}
		if (menuChanged) {
			AppSettings.InstanceHolder.INSTANCE.saveValue("classicMenuChange", "false");
			bindMenuGrid();
		}
	}

	/**
	 * When appAppColorCode is missing, getProperty returns null, toString throws, and the fallback
	 * #3c7db8 is used. This differs from the field's initial value.
	 */
	public void loadColorCode() {
		try {

			colorCode = AppSettings.InstanceHolder.INSTANCE.properties.getProperty(
					"appColorCode").toString();
		} catch (Exception e) {
			colorCode = "#3c7db8";
		}
	}

	/**
	 * On first use, when Menu.xml does not exist under downloadDir/Barpos, the default menu
	 * filtered by CodeFilter is saved. The grid is then filled from whatever loadMenu returns, and
	 * click, long-click and drag listeners are attached.
	 */
	public void bindMenuGrid() {
		String mWorkPath = MyApplication.downloadDir + "/Barpos/";

		if (!new File(mWorkPath + "/Menu.xml").exists()) {

			// Menü listesi xml olarak kaydedilir
			MenuRepository.saveMenu(CollectionFilter.filter(MenuRepository
					.createDefaultMenu(), new CodeFilter()));

		}

		ArrayList<ItemRow> list = MenuRepository.loadMenu();

		// The layout's grid is a MyGridView, so the cast to it must match the view declared in
		// R.layout.main.
		GridView gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ItemListAdapter(this, list));

		// A long press starts a drag whose ClipData carries the item id as plain text; the drop
		// handler on ivIconDel reads that text back to know which entry to remove.
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemRow item = (ItemRow) parent.getItemAtPosition(position);
				// Silme işlemi için sürükleme başlatılır
				String strLogicalRef = String.valueOf(item.id);
				ClipData.Item liItem = new ClipData.Item(strLogicalRef);
				String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
				ClipData dragData = new ClipData(strLogicalRef,
						clipDescription, liItem);
				View.DragShadowBuilder myShadow = new View.DragShadowBuilder(
						view);
				view.startDrag(dragData, myShadow, view, 0);
				return true;
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				ItemRow item = (ItemRow) parent.getItemAtPosition(position);

				// While a full download is running, MyApplication.busy is true (set by
				// OutputReceiver) and menu taps are refused.
				if (MyApplication.busy) {
					AppUtils.showToast(HomeActivity.this,
							"Ful \u00e7ekim yap\u0131l\u0131yor");
					return;
				}

				BarposDatabase dbHandler = BarposDatabase.getInstance(HomeActivity.this);

				// Login is demanded when nobody is logged in, when the database instance is
				// missing, or when isFullGet reports true.
				if (currentSalesman.logicalRef == 0 || dbHandler == null
						|| dbHandler.isFullGet()) {
					showLoginDialog();
					return;
				}

				// Entries that have children open a GridDialog of those children; its choice comes
				// back through onResult. Leaf entries go straight to openMenuItem.
				ArrayList<ItemRow> list = getSubMenus(item.id);

				// Alt menü varsa alt menü gösterilir.
				if (list.size() != 0) {

					GridDialog dialg = new GridDialog(HomeActivity.this,
							HomeActivity.this);

					dialg.show(list, item.explain);

					return;
				}

				openMenuItem(item);

				return;
			}
		});

		ImageView imageAdd = (ImageView) findViewById(R.id.ivIconAdd);

		imageAdd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves the touch unconsumed, so the view's own click handling
				// still runs.
				return false;
			}

		});

		ImageView imageDel = (ImageView) findViewById(R.id.ivIconDel);

		// Acts as the drop target for menu items. It turns red while a dragged item hovers over it
		// and white again on exit or when the drag ends.
		imageDel.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				int action = event.getAction();
				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					// do nothing
					break;
				case DragEvent.ACTION_DRAG_ENTERED:

					v.setBackgroundColor(Color.RED);

					break;
				case DragEvent.ACTION_DRAG_EXITED:

					v.setBackgroundColor(Color.WHITE);
					break;
				case DragEvent.ACTION_DROP:

					// The first ClipData item is the id text set in onItemLongClick;
					// Integer.valueOf turns it back into the id that is compared below.
					String sLogicalRef = (String) (event.getClipData()
							.getItemAt(0).getText());

					Integer iLogicalRef = Integer.valueOf(sLogicalRef);

					ArrayList<ItemRow> items = new ArrayList<ItemRow>();
					Integer i = null;
					// Rebuilds the saved menu without the dropped id, fetching each remaining
					// entry fresh with findMenuItem.
					for (ItemRow sub : MenuRepository.loadMenu()) {
						i = sub.id;
						if (!i.equals(iLogicalRef)) {

							items.add(new MenuRepository().findMenuItem(sub.id));
						}
					}

					// Silme işlemi yapmaktadır.
					if (items.size() > 0) {
						// Saving is skipped when no entry would remain. For example, with a saved
						// menu of only id 3, dropping 3 leaves items empty, nothing is saved, and
						// the rebind shows the same single entry again.
						MenuRepository.saveMenu(items);

					}

					bindMenuGrid();

					break;
				case DragEvent.ACTION_DRAG_ENDED:

					v.setBackgroundColor(Color.WHITE);
					break;
				default:
					break;
				}
				// Returning true for every action, including ACTION_DRAG_STARTED, is what keeps
				// Android delivering the later ENTERED, DROP and ENDED events of the drag to this
				// view.
				return true;
			}
		});

	}

	/**
	 * Shows the login dialog. A successful login updates currentSalesman, the action-bar title and
	 * the settings, then opens showDocumentsDialog; a failed login keeps the dialog open.
	 */
	public void showLoginDialog() {
		loadColorCode();
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.signup);

		dialog.setTitle("Ho\u015f geldiniz.");

		final Button btnLogin = (Button) dialog.findViewById(R.id.btnLogin);
		final EditText txtuname = (EditText) dialog.findViewById(R.id.txtUname);
		final EditText txtupwd = (EditText) dialog.findViewById(R.id.txtPwd);

		// Pressing Enter in the password field triggers the same handler as the login button.
		txtupwd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					btnLogin.callOnClick();
					return true;
				}
				return false;
			}
		});

		try {
			final String key = "AppUserName";
			// Pre-fills the last saved user name; when none is saved, the null property throws and
			// the field stays empty.
			txtuname.setText(AppSettings.InstanceHolder.INSTANCE.properties.getProperty(key).toString());

		} catch (Exception e) {
		}

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Tints the login button with the colour just reloaded by loadColorCode.
		btnLogin.getBackground().setColorFilter(Color.parseColor(colorCode),
				PorterDuff.Mode.SRC_OVER);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean isAdmin = false;
				// the administrator's password is the device setting AdminPassword;
				// without it there is no administrator login
				String adminPassword = AppSettings.InstanceHolder.INSTANCE.getValue("AdminPassword");
				// The ADMIN login works only when AdminPassword is set and non-empty and the typed
				// password equals it exactly. It leaves logicalRef 0, skips the schema and
				// database steps, and goes directly to the success branch.
				if (txtuname.getText().toString().equals("ADMIN") && adminPassword != null && !adminPassword.isEmpty()
						&& txtupwd.getText().toString().equals(adminPassword)) {

					currentSalesman.logicalRef = 0;
					currentSalesman.userId = 0;
					currentSalesman.code = txtuname.getText().toString()
							.trim();
					currentSalesman.cyphCode = "";
					currentSalesman.position = -1;
					isAdmin = true;
				}

				// For every other user, the local schema is upgraded before the credentials are
				// checked, because the lookup and the later screens read columns added here.
				if (isAdmin == false) {
					BarposDatabase dbhelper = BarposDatabase
							.getInstance(HomeActivity.this);

					// CREATE TABLE IF NOT EXISTS makes these statements no-ops once the tables
					// exist, so they can run on every login.
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS VARIANT (LOGICALREF integer primary key autoincrement, ITEMREF int , CARDTYPE smallint, CODE nvarchar(25), NAME nvarchar(51), ACTIVE smallint, UNITSETREF int)");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS L_SHPAGENT (LOGICALREF integer primary key autoincrement, CODE nvarchar(25), TITLE nvarchar(51) )");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS BS_TERMINAL_IMAGE (LOGICALREF integer primary key autoincrement, NR int, NAME nvarchar(255), DATA image, MOBILENR int)");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS SRVCARD (LOGICALREF integer primary key autoincrement, ACTIVE smallint, CARDTYPE smallint, CODE nvarchar(17), DEFINITION_ nvarchar(51), SPECODE nvarchar(11), VAT float, RETURNVAT float, UNITSETREF int, CYPHCODE nvarchar(11)) ");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS CHARASGN (LOGICALREF integer primary key autoincrement, ITEMREF int, CHARCODEREF int, CHARVALREF int, LINENR smallint )");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS CHARCODE (LOGICALREF integer primary key autoincrement, CODE nvarchar(25), NAME nvarchar(51) )");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS CHARVAL (LOGICALREF integer primary key autoincrement, CODE nvarchar(25), NAME nvarchar(51), CHARCODEREF int, VALNO smallint )");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS SHORTMESSAGE (MESSAGEID int, MESSAGEEXP nvarchar(255), DATE_ DateTime, READ smallint )");
					dbhelper.execSql("CREATE TABLE IF NOT EXISTS LG_SLSMAN (LOGICALREF integer primary key autoincrement, CODE nvarchar(255), SPECODE nvarchar(255), CRYPT smallint)");
					try {

						// Each ALTER is guarded by columnExists, so it runs only once per
						// database. Each try is separate, so a failure in one upgrade does not
						// stop the others.
						if (dbhelper.columnExists("BS_TERMINAL_IMAGE",
								"MOBILENR") == false) {

							dbhelper.execSql("ALTER TABLE BS_TERMINAL_IMAGE ADD MOBILENR SMALLINT DEFAULT(-1)");

						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("BS_DEFINITION",
								"THEDEALER") == false) {

							dbhelper.execSql("ALTER TABLE BS_DEFINITION ADD THEDEALER SMALLINT DEFAULT(0)");

						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("LG_SLSMAN",
								"CRYPT") == false) {

							dbhelper.execSql("ALTER TABLE LG_SLSMAN ADD CRYPT smallint DEFAULT 0");

						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("BS_DEFINITION",
								"WORKINFOID") == false) {

							dbhelper.execSql("ALTER TABLE BS_DEFINITION ADD COLUMN WORKINFOID int default 1");

						}

					} catch (Exception e) {

					}

					try {

						String[] columnName = { "WORKVALUE2", "WORKVALUE3" };

						String tableName = "BS_TERMINAL_WORKINFO";

						// The loop bound 2 matches the two column names in the array.
						for (int i = 0; i < 2; i++) {

							if (dbhelper.columnExists(tableName, columnName[i]) == false) {

								dbhelper.execSql("ALTER TABLE " + tableName + " ADD "
										+ columnName[i]
										+ " NCHAR(25) default ''");
							}
						}

					} catch (Exception e) {

					}

					try {

						String[] columnName = { "COMPRESSPAGE", "TEXTSIZE_" };

						String tableName = "BS_TERMINAL_FORMHEAD";

						for (int i = 0; i < columnName.length; i++) {

							if (dbhelper.columnExists(tableName, columnName[i]) == false) {

								dbhelper.execSql("ALTER TABLE " + tableName + " ADD "
										+ columnName[i]
										+ " SMALLINT default 0");
							}
						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("BS_TERMINAL_QUERYS", "CYPHCODE") == false) {

							dbhelper.execSql("ALTER TABLE BS_TERMINAL_QUERYS ADD COLUMN CYPHCODE varchar(11) default ''");

						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("BSVISIT", "NONVISIT") == false) {

							dbhelper.execSql("ALTER TABLE BSVISIT ADD NONVISIT smallint");

						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("CLCARD", "LATITUTE") == false) {

							dbhelper.execSql("ALTER TABLE CLCARD ADD LATITUTE FLOAT");

						}

					} catch (Exception e) {

					}

					//Bunlar spekodlar - 4 adet
					try {

						String[] columnName = { "SPECODE2", "SPECODE3", "SPECODE4", "SPECODE5" };

						String tableName = "CLCARD";

						for (int i=0; i < 4; i++) {

							if (dbhelper.columnExists(tableName,columnName[i]) == false) {

								dbhelper.execSql("ALTER TABLE " + tableName + " ADD " + columnName[i] + " VARCHAR(11) default ''");
							}
						}

					} catch (Exception e) {}

					// Within this single try, the CLCARD checks run in order, and the first
					// exception skips every later CLCARD column in the block.
					try {

						if (dbhelper.columnExists("CLCARD", "LONGITUDE") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD LONGITUDE FLOAT");
						}

						if (dbhelper.columnExists("CLCARD", "PROFILEID") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD PROFILEID smallint default 0");
						}

						if (dbhelper.columnExists("CLCARD", "SENDERLABELCODE") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD SENDERLABELCODE VARCHAR(101) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "POSTLABELCODE") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD POSTLABELCODE VARCHAR(101) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "SENDMOD") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD SENDMOD smallint default 0");
						}

						if (dbhelper.columnExists("CLCARD", "ISPERCURR") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD ISPERCURR smallint default 0");
						}

						if (dbhelper.columnExists("CLCARD", "EMAILADDR2") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD EMAILADDR2 VARCHAR(251) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "ORDSENDEMAILADDR") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD ORDSENDEMAILADDR VARCHAR(251) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "DSPSENDEMAILADDR") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD DSPSENDEMAILADDR VARCHAR(251) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "INVSENDEMAILADDR") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD INVSENDEMAILADDR VARCHAR(251) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "INSTEADOFDESP") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD INSTEADOFDESP smallint default 0");
						}

						if (dbhelper.columnExists("CLCARD", "DEFINITION2") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD DEFINITION2 VARCHAR(251) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "DISTRICT") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD DISTRICT VARCHAR(51) default ''");
						}

						if (dbhelper.columnExists("CLCARD", "TOWN") == false) {
							dbhelper.execSql("ALTER TABLE CLCARD ADD TOWN VARCHAR(51) default ''");
						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("ORFICHE", "WITHPAYTRANS") == false) {

							dbhelper.execSql("ALTER TABLE ORFICHE ADD WITHPAYTRANS smallint");

						}

						if (dbhelper.columnExists("ORFICHE", "EINVOICE") == false) {

							dbhelper.execSql("ALTER TABLE ORFICHE ADD EINVOICE smallint");

							// The EINVOICE column is added without a default, so existing rows are
							// set to 0 immediately after it is created.
							dbhelper.execSql("UPDATE ORFICHE SET EINVOICE=0");

						}

					} catch (Exception e) {

					}

					try {

						String[] columnName = { "SPETYP1", "SPETYP2", "SPETYP3", "SPETYP4", "SPETYP5" };

						String tableName = "SPECODES";

						for (int i=0; i < 5; i++) {

							// SPETYP1 gets default 1 and SPETYP2 to SPETYP5 get default 0; the
							// check is inside the loop, so any one name can be given its own
							// default.
							String defValue = "0";
							if(columnName[i].equals("SPETYP1"))
								defValue = "1";

							if (dbhelper.columnExists(tableName,columnName[i]) == false) {

								dbhelper.execSql("ALTER TABLE " + tableName + " ADD " + columnName[i] + " smallint default " + defValue);
							}
						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("CLFLINE", "BATCHNUM") == false) {

							dbhelper.execSql("ALTER TABLE CLFLINE ADD BATCHNUM VARCHAR(17) default ''");

						}

					} catch (Exception e) {

					}

					try {

						if (dbhelper.columnExists("CLFLINE", "APPROVENUM") == false) {

							dbhelper.execSql("ALTER TABLE CLFLINE ADD APPROVENUM VARCHAR(17) default ''");

						}

					} catch (Exception e) {

					}

					try {

						String[] columnName = { "SPECODE2", "SPECODE3", "SPECODE4", "SPECODE5" };

						String tableName = "ITEMS";

						for (int i=0; i<4; i++) {

							if (dbhelper.columnExists(tableName,columnName[i]) == false) {

								dbhelper.execSql("ALTER TABLE " + tableName + " ADD " + columnName[i] + " VARCHAR(17) default ''");
							}
						}

						String[] f_columnName = { "VAT", "SELLPRVAT", "RETURNPRVAT" };

						//Burasi float olanlar için
						String f_tableName = "ITEMS";

						for (int i=0; i<3; i++) {

							if (dbhelper.columnExists(f_tableName,f_columnName[i]) == false) {

								dbhelper.execSql("ALTER TABLE " + f_tableName + " ADD " + f_columnName[i] + " Float default 0");
							}
						}

						String[] vc_name = { "NAME3" };

						for (int i=0; i<1; i++) {

							if (dbhelper.columnExists(f_tableName,vc_name[i]) == false) {

								dbhelper.execSql("ALTER TABLE " + f_tableName + " ADD " + vc_name[i] + " VARCHAR(201) default ''");
							}
						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("CSCARD", "IBAN") == false) {

							dbhelper.execSql("ALTER TABLE CSCARD ADD IBAN VARCHAR(51) default ''");

						}

						if (dbhelper.columnExists("CSCARD", "BRANCH") == false) {

							dbhelper.execSql("ALTER TABLE CSCARD ADD BRANCH smallint default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("CAMPAIGN", "VARIABLEDEFS1") == false) {

							dbhelper.execSql("ALTER TABLE CAMPAIGN ADD VARIABLEDEFS1 VARCHAR(251) default ''");

						}

						if (dbhelper.columnExists("CAMPAIGN", "CLSPECODE2") == false) {

							dbhelper.execSql("ALTER TABLE CAMPAIGN ADD CLSPECODE2 VARCHAR(11) default ''");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("CAMPAIGN", "PAYPLANCODE") == false) {

							dbhelper.execSql("ALTER TABLE CAMPAIGN ADD PAYPLANCODE VARCHAR(17) default ''");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("PRCLIST", "GRPCODE") == false) {

							dbhelper.execSql("ALTER TABLE PRCLIST ADD GRPCODE VARCHAR(17) default ''");

						}

						if (dbhelper.columnExists("PRCLIST", "PRCALTERTYP1") == false) {

							dbhelper.execSql("ALTER TABLE PRCLIST ADD PRCALTERTYP1 smallint default 0");

						}

						if (dbhelper.columnExists("PRCLIST", "PRCALTERLMT1") == false) {

							dbhelper.execSql("ALTER TABLE PRCLIST ADD PRCALTERLMT1 float default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("INVOICE", "EINVOICE") == false) {

							dbhelper.execSql("ALTER TABLE INVOICE ADD EINVOICE smallint default 0");

						}

						if (dbhelper.columnExists("INVOICE", "PROFILEID") == false) {

							dbhelper.execSql("ALTER TABLE INVOICE ADD PROFILEID smallint default 0");

						}

						if (dbhelper.columnExists("INVOICE", "TOTALPROMOTIONS") == false) {

							dbhelper.execSql("ALTER TABLE INVOICE ADD TOTALPROMOTIONS float default 0");

						}

						if (dbhelper.columnExists("INVOICE", "SHPAGNCOD") == false) {

							dbhelper.execSql("ALTER TABLE INVOICE ADD SHPAGNCOD VARCHAR(13) default ''");

						}

						if (dbhelper.columnExists("INVOICE", "INSTEADOFDESP") == false) {

							dbhelper.execSql("ALTER TABLE INVOICE ADD INSTEADOFDESP smallint default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("STFICHE", "EINVOICE") == false) {

							dbhelper.execSql("ALTER TABLE STFICHE ADD EINVOICE smallint default 0");

						}

						if (dbhelper.columnExists("STFICHE", "PROFILEID") == false) {

							dbhelper.execSql("ALTER TABLE STFICHE ADD PROFILEID smallint default 0");

						}

						if (dbhelper.columnExists("STFICHE", "SHPAGNCOD") == false) {

							dbhelper.execSql("ALTER TABLE STFICHE ADD SHPAGNCOD VARCHAR(13) default ''");

						}

						if (dbhelper.columnExists("STFICHE", "EDESPATCH") == false) {

							dbhelper.execSql("ALTER TABLE STFICHE ADD EDESPATCH smallint default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("ORFLINE", "NUMBEROFREADINGBARCODE") == false) {

							dbhelper.execSql("ALTER TABLE ORFLINE ADD NUMBEROFREADINGBARCODE int default 0");

						}

						if (dbhelper.columnExists("STLINE", "NUMBEROFREADINGBARCODE") == false) {

							dbhelper.execSql("ALTER TABLE STLINE ADD NUMBEROFREADINGBARCODE int default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("ORFLINE", "PAYDEFREF") == false) {

							dbhelper.execSql("ALTER TABLE ORFLINE ADD PAYDEFREF int default 0");

						}

						if (dbhelper.columnExists("STLINE", "PAYDEFREF") == false) {

							dbhelper.execSql("ALTER TABLE STLINE ADD PAYDEFREF int default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("ORFLINE", "PRCLISTREF") == false) {

							dbhelper.execSql("ALTER TABLE ORFLINE ADD PRCLISTREF int default 0");

						}

						if (dbhelper.columnExists("STLINE", "PRCLISTREF") == false) {

							dbhelper.execSql("ALTER TABLE STLINE ADD PRCLISTREF int default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("ORFLINE", "SPECODE2") == false) {

							dbhelper.execSql("ALTER TABLE ORFLINE ADD SPECODE2 VARCHAR(41) default ''");

						}

						if (dbhelper.columnExists("STLINE", "SPECODE2") == false) {

							dbhelper.execSql("ALTER TABLE STLINE ADD SPECODE2 VARCHAR(41) default ''");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("KSLINES", "TIME_") == false) {

							dbhelper.execSql("ALTER TABLE KSLINES ADD TIME_ int default 0");

						}

					} catch (Exception e) {}

					try {

						if (dbhelper.columnExists("CSROLL", "FICHENO") == false) {

							dbhelper.execSql("ALTER TABLE CSROLL ADD COLUMN FICHENO varchar(26) default ''");

						}
					} catch (Exception e) {}

					try {

						// Adds a PRINTCNT counter, default 0, to each of the six document tables
						// that lacks it.
						String[] tablevalues = { "INVOICE", "ORFICHE", "STFICHE", "KSLINES", "CLFICHE", "CSROLL" };

						String columnName = "PRINTCNT";

						for (int i=0; i < tablevalues.length; i++) {

							if (dbhelper.columnExists(tablevalues[i],columnName) == false) {

								dbhelper.execSql("ALTER TABLE "
										+ tablevalues[i]
										+ " ADD "
										+ columnName
										+ " smallint default 0");

							}

						}

					} catch (Exception e) {}

					// Runs after all the column checks above, at the point where every CREATE and
					// ALTER in this handler has already been attempted.
					dbhelper.createTablesAndUpgrade();

					// Hides any leftover download progress shown by ProgressReceiver before a new
					// session starts.
					HomeActivity.this.progressBar.setVisibility(View.INVISIBLE);
					HomeActivity.this.rateText.setVisibility(View.INVISIBLE);

					String userName = txtuname.getText().toString();
					String pwd = txtupwd.getText().toString();

					String cyphcode = null;

					try {
						// The typed password is AES-encrypted with AesCipher(0) and hex-encoded.
						// The lookup compares this form with the SPECODE column; if encryption
						// throws, the plain text is compared instead.
						cyphcode = AesCipher.toHex(new AesCipher(0).encrypt(pwd));
					} catch (Exception ex) {
						ex.printStackTrace();
						cyphcode = null;
					}

					if (cyphcode != null)
						pwd = cyphcode;

					SessionInfo salesMan = new SessionInfo();
					SQLiteDatabase dbn = dbhelper.getReadableDatabase();
					Cursor dbcursor;
					try {
						// A salesman matches only on the current firm number, exact CODE and the
						// encoded password; only the first matching row is read.
						dbcursor = dbn.query(
								"LG_SLSMAN",
								null,
								"FIRMNR=? AND CODE=? AND SPECODE=?",
								new String[] {
										String.valueOf(dbhelper.getFirmNumber()), userName,
										pwd }, null, null, null);

						if ((dbcursor.getCount() >= 1)
								&& (dbcursor.moveToFirst() == true)) {

							salesMan.logicalRef = dbcursor
									.getInt(dbcursor
											.getColumnIndex("LOGICALREF"));

							salesMan.code = dbcursor
									.getString(dbcursor
											.getColumnIndex("CODE"));

							salesMan.userId = dbcursor
									.getInt(dbcursor
											.getColumnIndex("USERID"));

							salesMan.cyphCode = dbcursor
									.getString(dbcursor
											.getColumnIndex("CYPHCODE"));

							salesMan.position = dbcursor
									.getInt(dbcursor
											.getColumnIndex("POSITION_"));

						}

						dbcursor.close();
					} catch (Exception ex) {

					}

					// currentSalesman is replaced even when no row matched; a failed attempt
					// therefore leaves logicalRef 0 and ends any earlier session.
					HomeActivity.currentSalesman = salesMan;

					// isAdmin is reused here as the success flag for the whole handler: true
					// exactly when a salesman row was found.
					if (salesMan.logicalRef != 0) {
						isAdmin = true;

					} else {

						isAdmin = false;
					}

					// Clears FULLGET on every BS_DEFINITION row and resets the FullShootingWasDone
					// setting. The entered user name is stored so the next dialog can pre-fill it.
					dbhelper.getWritableDatabase().execSQL(
							"UPDATE BS_DEFINITION SET FULLGET=0");
					// a new sale may start on the fast sale screen after the full download
					AppSettings.InstanceHolder.INSTANCE.saveValue("FullShootingWasDone", "false");

					// Kullanıcı adı ayarlarda saklanır
					AppSettings.InstanceHolder.INSTANCE
							.saveValue("AppUserName", txtuname.getText().toString());

					try {
						HashMap parameters = new HashMap();

						parameters.put("message_num1", 60);

						// Message 60 sets permissionLevel only when its text looks numeric. For
						// example, "5" gives 5, while "3.5" or "300" pass the regex but make
						// Byte.valueOf throw. That exception is swallowed, and the previous level
						// stays.
						String data = dbhelper.getMessageText(parameters);

						if((data != null) && (data.matches("^[-+]?\\d+(\\.\\d+)?$")))
							HomeActivity.currentSalesman.permissionLevel = Byte.valueOf(data);
					} catch (Exception e) {

					}

				}

				// A failed login shows a toast and keeps the dialog open; a successful one updates
				// the title, closes the dialog and offers any leftover documents.
				if (isAdmin == false) {
					Toast.makeText(getApplicationContext(), "Sat\u0131c\u0131 ge\u00e7ersiz",
							Toast.LENGTH_SHORT).show();
				} else {
					updateActionBarTitle();
					dialog.dismiss();

					showDocumentsDialog();

				}

			}
		});

		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The action bar is coloured here with the current colorCode; onStart reloads the setting
		// right after and repaints it.
		setContentView(R.layout.main);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor(colorCode)));

		// All four receivers are created and registered before the permission check, which may
		// return early, so onDestroy can always unregister every one of them.
		outputReceiver = new OutputReceiver();
		progressReceiver = new ProgressReceiver();
		shortMessageReceiver = new ShortMessageReceiver();
		rebootReceiver = new RebootReceiver();

		messageText = (TextView) this.findViewById(R.id.textViewMsg);
		messageText.setText("");

		rateText = (TextView) findViewById(R.id.tvDownRate);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setProgress(0);
		progressBar.setMax(100);

		IntentFilter filter = new IntentFilter(
				"com.example.androidintentservice.RESPONSE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerLocalReceiver(outputReceiver, filter);

		// IntentFilter
		IntentFilter intentFilter = new IntentFilter("MY_BAR_ACTION");
		registerLocalReceiver(progressReceiver, intentFilter);

		// ShortMessage
		IntentFilter smsIntentFilter = new IntentFilter(
				"com.example.androidintentservice.PARTNER");
		registerLocalReceiver(shortMessageReceiver, smsIntentFilter);

		// REBOOT_ACTION
		IntentFilter rebootIntentFilter = new IntentFilter(
				"REBOOT_ACTION");
		registerLocalReceiver(rebootReceiver, rebootIntentFilter);

		// On Android 11 and later, storage access means all-files access
		// (isExternalStorageManager); on earlier levels both the read and the write permission
		// must be granted.
		boolean hasPermissionGranted = false;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			hasPermissionGranted = Environment.isExternalStorageManager();

		} else {

			int readPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			int writePermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			hasPermissionGranted = ((readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED));

		}

		// Without access, permissions are requested with request code 0 and onCreate returns;
		// initAppDirectories then runs from onRequestPermissionsResult only if the first result is
		// granted.
		if (hasPermissionGranted == false) {

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

				final boolean isExternalStorageManager = Environment.isExternalStorageManager();

				if (isExternalStorageManager)
					return;

				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE }, 0);

			} else {

				int readPermission = ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE);
				int writePermission = ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);

				final boolean noNeedPermission = ((readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED));

				if (noNeedPermission)
					return;

				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);

			}

			return;

		}

		initAppDirectories();

	}

	/** Registers a receiver for the app's own broadcasts (not exported where the system asks for it). */
	public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The three-argument registerReceiver with Context.RECEIVER_NOT_EXPORTED exists from API
		// 33; earlier levels use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Only request code 0, the storage request from onCreate, is handled. Only the first grant
	 * result is checked: granted continues startup, and anything else closes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode != 0)
			return;

		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initAppDirectories();
		} else {
			finish();
		}
	}

	/**
	 * Receives MY_BAR_ACTION broadcasts whose NUMBER extra is a percentage in 0 to 100. For
	 * example, NUMBER=45 shows the bar at 45 and the text "% 45", while 0 or a missing extra hides
	 * both.
	 */
	public class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			int downloadRate = arg1.getIntExtra("NUMBER", 0);

			progressBar
					.setVisibility(downloadRate != 0 ? View.VISIBLE : View.INVISIBLE);

			rateText
					.setVisibility(downloadRate != 0 ? View.VISIBLE : View.INVISIBLE);

			progressBar.setProgress(downloadRate);

			rateText.setText("% " + String.valueOf(downloadRate));

			rateText.setTextColor(Color.parseColor(isClassicMenu()?"#6E6E6E":"#ffffff"));

		}

	}

	/**
	 * Unregisters the four receivers registered in onCreate; each must have been registered
	 * exactly once, or unregisterReceiver throws.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(outputReceiver);
		unregisterReceiver(progressReceiver);
		unregisterReceiver(shortMessageReceiver);
		unregisterReceiver(rebootReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Opens the customer list with fastButton=true after the busy, login and rights checks.
	 */
	public void customersBtn(View view) {

		if (MyApplication.busy) {
			AppUtils.showToast(this, "Ful \u00e7ekim yap\u0131l\u0131yor");
			return;
		}

		BarposDatabase dbHandler = BarposDatabase.getInstance(this);

		// As in the grid click handler, login is demanded when nobody is logged in, the database
		// is missing or a full download is pending. Both rights 59 and 9 are required afterwards.
		if (HomeActivity.currentSalesman.logicalRef == 0 || dbHandler == null
				|| dbHandler.isFullGet()) {
			showLoginDialog();
			return;
		}

		// yetki kontrol
		if (dbHandler.hasRight(currentSalesman.code, 59) == false
				|| dbHandler.hasRight(currentSalesman.code, 9) == false) {
			AppUtils.showToast(this, "Yetkiniz Bulunmamaktad\u0131r. !!!");

			return;

		}

		Intent intent = new Intent(getApplicationContext(),
				CustomersActivity.class);

		intent.putExtra("fastButton", true);

		startActivity(intent);

	}

	public void orderBtn(View view) {

		if (MyApplication.busy) {
			AppUtils.showToast(this, "Ful \u00e7ekim yap\u0131l\u0131yor");
			return;
		}

		BarposDatabase dbHandler = BarposDatabase.getInstance(this);

		if (HomeActivity.currentSalesman.logicalRef == 0 || dbHandler == null
				|| dbHandler.isFullGet()) {
			showLoginDialog();
			return;
		}

		// Orders need right 60.
		if (dbHandler.hasRight(currentSalesman.code, 60) == false) {
			AppUtils.showToast(this, "Yetkiniz Bulunmamaktad\u0131r. !!!");

			return;

		}

		Intent intent = new Intent(this, OrdersActivity.class);
		startActivity(intent);

	}

	public void btnOnlineOrder(View view) {

		Intent intent = new Intent(getApplicationContext(),
				OrderStatusActivity.class);

		startActivity(intent);

	}

	public void reportsBtn(View view) {

		if (MyApplication.busy) {
			AppUtils.showToast(this, "Ful \u00e7ekim yap\u0131l\u0131yor");
			return;
		}

		// This path checks only logicalRef before the rights; both rights 61 and 37 are required
		// to open Sorgulama.
		if (HomeActivity.currentSalesman.logicalRef == 0) {

			showLoginDialog();
			return;

		}

		BarposDatabase dbHandler = BarposDatabase.getInstance(this);

		if (dbHandler.hasRight(currentSalesman.code, 61) == false
				|| dbHandler.hasRight(currentSalesman.code, 37) == false) {
			AppUtils.showToast(this, "Yetkiniz Bulunmamaktad\u0131r. !!!");

			return;

		}

		Intent intent = new Intent(this, Sorgulama.class);
		startActivity(intent);

	}

	public void downBtn(View view) {
		// Routes the on-screen button through the same close confirmation as the hardware Back
		// key.
		onBackPressed();
	}

	/**
	 * Receives the entry chosen in a GridDialog. A null choice is ignored; an entry with children
	 * opens another GridDialog, so nested menus can go any depth, and a leaf goes to openMenuItem.
	 */
	@Override
	public void onResult(Object object) {
		if (object == null)
			return;

		ItemRow item = (ItemRow) object;

		ArrayList<ItemRow> list;

		list = getSubMenus(item.id);

		// Alt menü varsa alt menü gösterilir.
		if (list.size() != 0) {

			new GridDialog(this,
					this).show(list, item.explain);

			return;
		}

		openMenuItem(item);

	}

	/** The entries under the menu entry id, from the menu tree. */
	public ArrayList<ItemRow> getSubMenus(final Integer id) {
		// Children are found in the full default menu, not the saved one, by matching masterId to
		// id with equals. For example, for id 5, every entry whose masterId is 5 is returned, in
		// menu order; an empty list means a leaf.
		return CollectionFilter.filter(MenuRepository.createDefaultMenu(), new ItemFilter<ItemRow>() {
			@Override
			public boolean apply(ItemRow entry) {
				return id.equals(entry.masterId);
			}
		});
	}

	public void settingBtn(View view) {

		Intent intent = new Intent(getApplicationContext(),
				SettingActivity.class);

		startActivity(intent);

	}

	/**
	 * Sets the action-bar title from BS_DEFINITION. When THEDEALER is 0, the title is "(firm
	 * number) firm name", with FIRM_NR passed through ReportUtils.padLeftZeros at width 3;
	 * otherwise a fixed demo title is used. Any exception, including a null query result or
	 * missing map key, leaves the title as it was.
	 */
	public void updateActionBarTitle() {
		ActionBar actionBar = getActionBar();

		try {

			BarposDatabase db = BarposDatabase.getInstance(HomeActivity.this);

			if (db != null) {

				Short dealer = db.queryShort("BS_DEFINITION",
						"THEDEALER",
						"",
						null);

				if (dealer.shortValue() == 0) {
					HashMap hm = db.getFirmInfo();
					if (hm != null)
						if (hm.size() != 0) {

							String firmName = ReportUtils.padLeftZeros(hm.get(
									"FIRM_NR").toString()
									.trim(), 3);

							String clientName = hm.get(
									"FIRM_NAME")
									.toString().trim();

							String title = "(" + firmName + ") " + clientName;

							actionBar.setTitle(title);
						}
				} else {

					// Bayi kaydı olan demo sürümü
					actionBar.setTitle("DEMO'dur, SATILMAZ.");

				}
			}

		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {
		// Confirming clears the static login before finishing, so a relaunch within the same
		// process starts at the login dialog; choosing the negative button only closes the prompt.
		new AlertDialog.Builder(this)
				.setMessage("Uygulama Kapat\u0131lacak ?")
				.setPositiveButton("Evet",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								HomeActivity.currentSalesman.logicalRef = 0;
								HomeActivity.currentSalesman.code = "";

								finish();
							}
						}).setNegativeButton("Hay\u0131r", null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public class OutputReceiver extends BroadcastReceiver {

		// Called when the BroadcastReceiver gets an Intent it's registered to
		// receive
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the status text from EXTRA_OUT and hides the view when it is empty.
			// MyApplication.busy is true exactly while the text contains the full-download
			// message, so any other text releases the busy checks in this class.
			String text = intent.getStringExtra("EXTRA_OUT");
			messageText.setText(text);

			messageText.setVisibility((text.length() != 0 ? View.VISIBLE
					: View.INVISIBLE));

			MyApplication.busy = text.contains("Ful \u00e7ekim yap\u0131l\u0131yor");

		}

	}

	public class ShortMessageReceiver extends BroadcastReceiver {

		// Called when the BroadcastReceiver gets an Intent it's registered to
		// receive
		@Override
		public void onReceive(Context context, Intent intent) {

			// the icons are in the options menu: nothing to show before it is made
			if (optionsMenu == null)
				return;

			// SHORTMESSAGE and ONLINE are read independently from the same intent, with -1 meaning
			// absent. SHORTMESSAGE 1 sets the red icon and plays the default notification sound,
			// and any other value sets the white one; ONLINE 1 is white and any other value red.
			int h = intent.getIntExtra("SHORTMESSAGE", -1);

			if (h != -1) {
				if (h == 1) {

					optionsMenu.findItem(R.id.shortMessage).setIcon(
							getResources().getDrawable(R.drawable.sms_red_32));

					// Kisa mesaj sesi
					try {

						Uri notification = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(
								getApplicationContext(), notification);
						r.play();

					} catch (Exception e) {

						e.printStackTrace();
					}

				}

				else
					optionsMenu.findItem(R.id.shortMessage).setIcon(
							getResources()
									.getDrawable(R.drawable.sms_white_32));
			}

			h = intent.getIntExtra("ONLINE", -1);

			if (h != -1) {

				if (h == 1) {

					optionsMenu.findItem(R.id.onlineCheck).setIcon(
							getResources().getDrawable(R.drawable.online_white_32));

				} else {

					optionsMenu
							.findItem(R.id.onlineCheck)
							.setIcon(
									getResources().getDrawable(R.drawable.online_red_32));

				}
			}

		}

	}

	public class RebootReceiver extends BroadcastReceiver {

		// Called when the BroadcastReceiver gets an Intent it's registered to
		// receive
		@Override
		public void onReceive(Context context, Intent intent) {

			// Schedules this activity through AlarmManager at the current wall-clock time, then
			// ends the process with System.exit. The activity therefore comes back in a fresh
			// process with all static state, such as currentSalesman, reset.
			Intent mStartActivity = new Intent(HomeActivity.this,
					HomeActivity.class);
			int mPendingIntentId = 21440037;

			PendingIntent mPendingIntent = PendingIntent.getActivity(
					HomeActivity.this, mPendingIntentId, mStartActivity,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) HomeActivity.this
					.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC,
					System.currentTimeMillis(), mPendingIntent);
			System.exit(0);

		}

	}

	/**
	 * Cases that set intent break to startActivity at the end; cases that handle themselves or
	 * refuse return first. Ids not listed here are passed to MenuRepository.openMenuItem.
	 */
	public void openMenuItem(ItemRow item) {
		Intent intent = null;

		final BarposDatabase dbHelper = BarposDatabase.getInstance(this);

		switch (item.id) {
		case 50:

			String msg;

			// Entry 50 needs right 42, the fine-location permission and an available location
			// before RouteActivity opens; each failure ends with a toast instead.
			if (dbHelper.hasRight(currentSalesman.code, 42) == false) {

				AppUtils.showToast(this, "Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!");
				return;

			}

			boolean hasPermissionGranted = true;

			// Below Android 6 (API 23) no runtime request is made. Otherwise the request uses code
			// 1, which onRequestPermissionsResult ignores, so the user must tap the entry again
			// after granting.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION };
				int requestCode = 1;

				requestPermissions(perms, requestCode);
				hasPermissionGranted = false;

			}

			if (hasPermissionGranted == false) {

				msg = "Konum eri\u015fim yetkisi gerekli! ";

			} else {

				LocationTracker locationHelper = new LocationTracker(this);
				// LocationTracker.canGetLocation decides whether the route screen opens; otherwise
				// the user is asked to turn device location on.
				if (locationHelper.canGetLocation) {

					intent = new Intent(getApplicationContext(),
							RouteActivity.class);

					break;

				}

				msg = "Cihaz\u0131n konumunu a\u00e7t\u0131ktan sonra tekrar deneyiniz!";

			}

			AppUtils.showToast(HomeActivity.this, msg);

			return;

		case 51:

			// Entry 51 opens prices only for a logged-in salesman and does nothing otherwise.
			if (HomeActivity.currentSalesman.logicalRef != 0) {
				intent = new Intent(this, SeePriceActivity.class);
				break;
			}

			return;

		case 52:

			// Entries 52, 53 and 27 reuse the button handlers, so they get the same busy, login
			// and rights checks as the buttons.
			reportsBtn(null);

			return;

		case 53:

			orderBtn(null);

			return;

		case 27:
			customersBtn(null);
			return;

		case 2:

			if (HomeActivity.currentSalesman.logicalRef == 0)
				return;

			intent = new Intent(getApplicationContext(),
					MaterialsActivity.class);

			// Opens the materials list in browse mode: not selecting for a document, no group
			// filter, no fiche (-1) and no document type.
			intent.putExtra("SelectFor", false);
			intent.putExtra("grpCode", "");
			intent.putExtra("FicheReference", -1);
			intent.putExtra("DOC", "");

			break;

		case 64:

			intent = new Intent(getApplicationContext(),
					InvoiceCheckActivity.class);

			break;

		default:

			MenuRepository.openMenuItem(this, item);
			return;

		}

		startActivity(intent);

	}

	public void initAppDirectories() {

		// mkdir creates only the last level, so downloadDir itself must already exist; afterwards
		// the login dialog is shown when nobody is logged in, then the title and grid are set.
		final String mWorkPath = MyApplication.downloadDir + "/Barpos";

		File ap = new File(mWorkPath);
		if (!ap.exists())
			ap.mkdir();

		if (HomeActivity.currentSalesman.logicalRef == 0)
			showLoginDialog();

		updateActionBarTitle();

		bindMenuGrid();

	}

	/**
	 * Offers every leftover file in the SerializeStore directory whose name parses to a known
	 * document type. The directory being missing or empty shows nothing. Names are split on
	 * underscores: kind, transaction code, customer reference and cypher code.
	 */
	public void showDocumentsDialog() {
		SerializeStore fileManager = SerializeStore.getInstance();

		File directory = new File(fileManager.directory);

		File[] files = directory.listFiles();

		if (files == null || files.length == 0)
			return;

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);

		alertDialogBuilder.setTitle("Yar\u0131m Kalm\u0131\u015f Belgeler!");

		final ScrollView scrollView = new ScrollView(this);
		final HorizontalScrollView horizontalScrollView= new HorizontalScrollView(this);

		final TableLayout tlDialog = new TableLayout(this);

		tlDialog.setOrientation(LinearLayout.VERTICAL);
		tlDialog.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tlDialog.setGravity(Gravity.CLIP_VERTICAL);
		tlDialog.setPadding(2, 2, 2, 2);

		for (File file : files) {

			String fileName = file.getName().trim();
			// The first part selects the branch: INVOICE, STFICHE or ORFICHE. A file whose kind or
			// code matches none of the branches keeps type null and is left out of the dialog.
			String Doc = fileName.split("_")[0];

			String type = null;

			if (Doc.contains("INVOICE")) {

				// Invoice and order codes are matched with contains, so a code such as 13 already
				// matches the branch for 3 before the check for 1. Despatch codes below use
				// equals, so each must match exactly.
				String types = fileName.split("_")[1];
				if (types.contains("7") || types.contains("8")) {

					type = "Sat\u0131\u015f Faturas\u0131";

				} else {

					if (types.contains("3") || types.contains("2")) {

						type = "Sat\u0131\u015f \u0130ade Faturas\u0131";

					} else {

						if (types.contains("1")) {

							type = "Al\u0131m Faturas\u0131";

						} else if (types.contains("6")) {

							type = "Al\u0131m \u0130ade Faturas\u0131";

						}

					}
				}

			} else if (Doc.contains("STFICHE")) {

				String types = fileName.split("_")[1];
				if (types.equals("7") || types.equals("8")) {

					type = "Sat\u0131\u015f \u0130rsaliyesi";

				} else {

					if (types.equals("3") || types.equals("2")) {

						type = "Sat\u0131\u015f \u0130ade \u0130rsaliyesi";

					} else {

						if (types.equals("1")) {

							type = "Al\u0131m \u0130rsaliyesi";

						} else if (types.equals("6")) {

							type = "Al\u0131m \u0130ade \u0130rsaliyesi";

						} else if (types.equals("25")) {

							type = "Ambar Transfer";

						} else if (types.equals("61")) {

							type = "Say\u0131m Belgesi";

						} else if (types.equals("62")) {

							type = "Barkod Bas\u0131m";

						} else if (types.equals("64")) {

							type = "Talep Fi\u015fi";

						} else if (types.equals("12")) {

							type = "Sarf Fi\u015fi";

						} else if (types.equals("13")) {

							type = "\u00dcretim Fi\u015fi";

						} else if (types.equals("11")) {

							type = "Fire Fi\u015fi";

						}

					}
				}

			} else if (Doc.contains("ORFICHE")) {

				String types = fileName.split("_")[1];
				if (types.contains("1")) {

					type = "Sat\u0131\u015f Sipari\u015f";

				} else {

					if (types.contains("2")) {

						type = "Verilen Sipari\u015f";

					}

				}
			}

			if (type != null) {

				TableRow trDialog = new TableRow(this);

				// Gizli dosya adı
				final TextView header = new TextView(this);

				final TextView textHeader = new TextView(this);

				textHeader.setText(" " + type.toUpperCase() + " -----> ");
				trDialog.addView(textHeader);

				final Button buttonOpen = new Button(this);

				buttonOpen.setText(" OKU ");
				buttonOpen.setTextColor(Color.BLUE);

				final String documentType = type;

				buttonOpen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the file name from the hidden header view of the same row. For
						// example, "STFICHE_25_1042_null" opens OrderEnterActivity with DOC
						// STFICHE, Trcode 25, clcard_logicalref 1042 and an empty CYPHCODE.
						if (documentType != null) {

							String strFileName = header.getText().toString();
							String strFileNames[] = strFileName.split("_");

							// The dialog is closed before the document screen opens, so returning
							// from it does not show the stale list.
							if (documentDialog!= null) {
								documentDialog.dismiss();

							}

							documentDialog = null;

							// A name with fewer than four parts or non-numeric codes throws inside
							// this try. The exception is swallowed, and nothing opens, although
							// the dialog is already closed.
							try {

								Intent i = new Intent(HomeActivity.this, OrderEnterActivity.class);
								i.putExtra("clcard_logicalref", Integer.valueOf(strFileNames[2]));
								i.putExtra("DOC", strFileNames[0]);

								i.putExtra("Trcode", Short.valueOf(strFileNames[1]));
								i.putExtra("CYPHCODE", strFileNames[3].contains("null") ? "" : strFileNames[3]);
								i.putExtra("SerializeFileName", header.getText().toString());
								startActivity(i);

							}catch(Exception ex) {

							}

						}
					}
				});
				trDialog.addView(buttonOpen);

				// Button Delete

				final Button buttonDelete = new Button(this);

				buttonDelete.setText(" S\u0130L!");
				buttonDelete.setTextColor(Color.RED);
				buttonDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Deletes the row's file from the SerializeStore directory and closes
							// the dialog; the list is rebuilt only the next time
							// showDocumentsDialog runs.
							String path = SerializeStore.getInstance().directory + "/";
							File fileToDelete = new File(path
									+ header.getText().toString());
							fileToDelete.delete();
						} catch (Exception ex) {

						}

						if (documentDialog!= null) {
							documentDialog.dismiss();
						}

						documentDialog = null;

					}
				});
				trDialog.addView(buttonDelete);

				// The hidden header holds the full file name and is added as the last column; both
				// buttons read it when clicked, after this assignment has run.
				header.setText(file.getName());
				header.setVisibility(View.INVISIBLE);
				trDialog.addView(header);

				tlDialog.addView(trDialog);

			}
		}

		// The table sits in a horizontal scroll view inside a vertical one, so long rows and many
		// files both stay reachable.
		horizontalScrollView.addView(tlDialog);

		scrollView.addView(horizontalScrollView );

		alertDialogBuilder.setView(scrollView);
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton("Kapat",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tlDialog.removeAllViews();
						scrollView.removeAllViews();
						dialog.dismiss();
						documentDialog = null;
					}
				});

		// Kept in documentDialog so the row buttons can dismiss it; a failure while showing it is
		// only printed.
		documentDialog = alertDialogBuilder.create();
		try {
			documentDialog.show();
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
