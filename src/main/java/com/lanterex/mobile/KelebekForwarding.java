/*
 * Runs a scan-checking screen that matches each entered or scanned code against a list of items,
 * and long composite codes add module records to a matching item. The key listener looks the code
 * up in the database to get an item reference and finds items for it in the shared items list. It
 * then appends RowRef entries to those items' rows. ItemAdapter colours each row by comparing
 * expected against recorded modules with the static helpers getQuantityTotal, getDifference and
 * countModules. The save menu action writes the same items list to a JSON file and closes the
 * screen, and onResume sends the user home when no salesman code is set.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.FilterCriteria;
import app.core.RowRef;
import app.handlers.ClickActionListener;
import app.ui.AppUtils;
import app.ui.EqualityPredicate;
import app.ui.FilterPredicateImpl;
import app.ui.ForwardingClickHandler;
import app.ui.DuplicateScanPredicate;
import app.ui.ModuleDetailClickListener;
import app.ui.RecordMatcher;
import app.ui.ReportUtils;
import app.ui.StringHelper;
import app.util.CollectionFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KelebekForwarding extends Activity
{
	public final ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * Items that barcode scans search and update and that buildExportJson writes out; onDestroy
	 * clears it.
	 */
	public final ArrayList<FilterCriteria> items = new ArrayList<FilterCriteria>();
	public final ArrayList<FilterCriteria> removedItems = new ArrayList<FilterCriteria>();

	public ItemAdapter adapter;
	public BarposDatabase database;
	
	public ListView checklist;
	
	/**
	 * Binds FilterCriteria rows with the view-holder pattern: views are looked up once per
	 * inflated row and cached in its tag, so recycled rows skip findViewById.
	 */
	public final class ItemAdapter extends ArrayAdapter<FilterCriteria> {
		public final KelebekForwarding outer = KelebekForwarding.this;
		/**
		 * Alternating row backgrounds, picked by position modulo the array length, so position 3
		 * gets the second colour.
		 */
		public final int[] rowColors = { Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC") };;
		public final class ViewHolder {
			public TextView numerator;
			public TextView code;
			public TextView name;
			public TextView customCode;
			public TextView customCodeTwo;
			public TextView customCodeThree;
			public TextView packetCount;
			public TextView documentQuantity;
			public TextView scannedModule;
			public LinearLayout colorBar;
		}
		
		public ItemAdapter(final ArrayList<FilterCriteria> itemlist, final Context ctx) {
			super(ctx, R.layout.kelebek_forwarding_row, itemlist);;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
        	final FilterCriteria item = getItem(position);
            ViewHolder holder;
            View viewRow;
            
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder stored as the tag; otherwise the holder is read back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                viewRow = LayoutInflater.from(getContext()).inflate(R.layout.kelebek_forwarding_row, parent, false);
                holder.numerator = (TextView) viewRow.findViewById(R.id.tvNumarator);
    			holder.name = (TextView) viewRow.findViewById(R.id.name);
    			holder.code = (TextView) viewRow.findViewById(R.id.code);
    			holder.customCode = (TextView) viewRow.findViewById(R.id.ozelkod);
    			holder.customCodeTwo = (TextView) viewRow.findViewById(R.id.ozelkodTwo);
    			holder.customCodeThree = (TextView) viewRow.findViewById(R.id.ozelkodThree);
    			holder.packetCount = (TextView) viewRow.findViewById(R.id.tvPacketCount);
    			holder.scannedModule = (TextView) viewRow.findViewById(R.id.tvOkunanModul);
    			holder.documentQuantity = (TextView) viewRow.findViewById(R.id.tvbelgeMiktar);
    			holder.colorBar = (LinearLayout) viewRow.findViewById(R.id.myColor);
    			LinearLayout line = (LinearLayout) viewRow.findViewById(R.id.linehead);
                viewRow.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                viewRow = convertView;
            }
            
            holder.numerator.setText(String.format( "", item.logicalRef));
    		holder.name.setText(item.itemName);
    		holder.code.setText(item.itemCode);
			holder.customCode.setText(item.customCode);
			holder.customCodeTwo.setText(item.customCodeTwo);
			holder.customCodeThree.setText(item.customCodeThree);
			
			// The count columns need packetCount, since the helpers multiply by it and would fail
			// unboxing null.
			if(item.packetCount != null) {
				holder.packetCount.setText(String.format( "", getQuantityTotal(item)) );
				holder.scannedModule.setText(String.format( "", getDifference(item)));
				holder.documentQuantity.setText(String.format("", item.documentQuantity));
			} else {
				// a reused row keeps the counts of the item bound before; an item without modules has none
				holder.packetCount.setText("");
				holder.scannedModule.setText("");
				holder.documentQuantity.setText("");
				holder.packetCount.setVisibility(View.VISIBLE);
				holder.scannedModule.setVisibility(View.VISIBLE);
				holder.documentQuantity.setVisibility(View.VISIBLE);
			}
			
			// Grey by default, red when modules are recorded but their count differs from
			// documentQuantity × packetCount, green when they match; e.g. 2 × 3 = 6 expected with
			// 4 recorded gives red. The default is set first so a reused row does not keep its
			// previous colour.
			holder.colorBar.setBackgroundColor(Color.LTGRAY);
			if(item.packetCount != null) {
				if(countModules(item) != 0) {
					if(getDifference(item) != 0) {
						holder.colorBar.setBackgroundColor(Color.RED);
					} else {
						holder.colorBar.setBackgroundColor(Color.GREEN);
					}
				}
			}
			// The listener is replaced on each bind because a recycled view would otherwise carry
			// the position of the row it showed before.
			holder.colorBar.setOnClickListener(new ModuleDetailClickListener(this, position));
			viewRow.setBackgroundColor(rowColors[position % rowColors.length]);
			return viewRow;
		}
    }

	/**
	 * Expected module count; both fields must be non-null, e.g. documentQuantity 2 and packetCount
	 * 3 give 6.
	 */
	public static Integer getQuantityTotal(final FilterCriteria item) {
		return item.documentQuantity * item.packetCount;
	}

	/**
	 * Expected minus counted modules, zero when they are equal; e.g. 6 expected and 4 recorded
	 * gives 2, while more recorded than expected gives a negative value, which callers also treat
	 * as nonzero.
	 */
	public static Integer getDifference(final FilterCriteria item) {
		Integer difference = 0;
		final Integer quantityTotal = getQuantityTotal(item);
		final Integer moduleCount = countModules(item);
		
		if(quantityTotal != moduleCount) {
			difference = quantityTotal - moduleCount;
		}
		return difference; 
	}

	/**
	 * Counts the entries of item.rows accepted by a FilterPredicateImpl built for this item.
	 */
	public static Integer countModules(final FilterCriteria item) {
		return CollectionFilter.filter(item.rows, new FilterPredicateImpl(item, ZERO)).size();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kelebek_forwarding);

		
		database = BarposDatabase.getInstance(this);

		AppUtils.styleActionBar(getActionBar(), "Kontrollü Sevk/Alım İşlemleri");

		checklist = (ListView) findViewById(R.id.Checklist);

		final TextView messages = (TextView) findViewById(R.id.tvMessages);
		// The message line stays hidden until showMessage sets text.
		messages.setVisibility(View.GONE);
		messages.setText("");

		final EditText barcodeEntry = (EditText) findViewById(R.id.etControlCheckBarcodeEntry);
		barcodeEntry.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event)
			{
				// Acts only on key-down of Enter or D-pad centre; returning true consumes the key,
				// and other keys return false so normal typing continues.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
				{
					// Empty input or no adapter ends handling without clearing the field.
					if ((barcodeEntry.getText().toString().length() == 0) || (adapter == null)) {
						return true;
					}
					
					String input = barcodeEntry.getText().toString();
					String barcode = null;
					Integer itemRef = null;
					String serialNo = null;
					
					if (String.valueOf(input).length() != 0) {
						barcode = String.valueOf(input);
						
						if (barcode.equals("1")) {
							barcode = "";
						}
						if (barcode.equals("2")) {
							barcode = "";
						}
						if (barcode.equals("33")) {
							barcode = "";
						}
						if (barcode.equals("32")) {
							barcode = "";
						}
						if (barcode.equals("31")) {
							barcode = "";
						}
						if (barcode.equals("4")) {
							barcode = "";
						}
						if (barcode.equals("5")) {
							barcode = "";
						}
						if (barcode.equals("6")) {
							barcode = "";
						}
						if (barcode.equals("7")) {
							barcode = "";
						}
						if (barcode.equals("8")) {
							barcode = "";
						}
						if (barcode.equals("9")) {
							barcode = "";
						}
						
						// Long composite barcode: keep the full code and look up the embedded item barcode
						if (String.valueOf(barcode).length() > 90 &&
								(String.valueOf(barcode).startsWith("012") || String.valueOf(barcode).startsWith("010"))) {
							// The full code is kept as serialNo for the field parsing below, while
							// barcode becomes the piece safeSubstring(barcode, 3, 13) returns,
							// which is what the database lookup uses.
							serialNo = barcode;
							barcode = ReportUtils.safeSubstring(barcode, 3, 13);
						}

						Cursor c;
						try {
							// Only the first row's ITEMREF is kept; the unit line and variant
							// columns are read and discarded. Any exception leaves itemRef as it
							// was, so the code counts as unregistered if nothing was read.
							c = database.findUnitBarcode(barcode);
							if (c.moveToFirst()) {
								itemRef = c.getInt(c.getColumnIndex("ITEMREF"));
								
								c.getInt(c.getColumnIndex("UNITLINEREF"));
								c.getInt(c.getColumnIndex("VARIANTREF"));
							}
							c.close();
						} catch (Exception e) {
							// a failed lookup keeps whatever item reference was read so far
						}

						// No Item
						if (itemRef == null) {
							// Plays the default notification sound as an alert; a failure to play
							// is only logged, so the message still shows.
							try {
								RingtoneManager.getRingtone(getApplicationContext(),
										RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
							} catch (final Exception ex) {
								ex.printStackTrace();
							}
							showMessage("Barkod kayıtlı değil !");
						}
					}
					boolean barcodeMatchFound = false;
					// Only a resolved reference can be matched against the list; an unmatched one
					// gets the not-in-list message, while an unresolved one already had its own
					// message.
					if(itemRef != null)			
						barcodeMatchFound = CollectionFilter.findFirst(items, new RecordMatcher(1, itemRef)) != null;

					boolean itemFound = false;
					if (barcodeMatchFound) {
						itemFound = true;
					} else {
						if (itemRef != null) {
							showMessage("Malzeme listede mevcut değil! ");
						}
					}
					
					// Serial No
					if (serialNo != null && itemRef != null && itemFound) {
						// Parse serial, packet count and packet number
						final String af = ReportUtils.safeSubstring(serialNo, 18, 16);
						// The packet count comes from the field after prefix 91 and the packet
						// number from the field after 92, as split by extractField; a missing
						// field yields an empty string, which parseInt rejects, so the scan is
						// refused and the field cleared.
						final Integer packetCount, packetNumber;
						try {
							packetCount = Integer.parseInt(extractField(serialNo, "91"));
							packetNumber = Integer.parseInt(extractField(serialNo, "92"));
						} catch (final NumberFormatException ex) {
							showMessage("Kelebek Kare Kod sorunlu!");
							barcodeEntry.setText("");
							return true;
						}
						
						String message = "";

						// A serial that DuplicateScanPredicate finds anywhere in the list is
						// reported instead of added.
						final boolean equals = CollectionFilter.findFirst(items, new DuplicateScanPredicate(2, af)) != null;
						if (!equals) {
							Integer index = null;

							// Walks the items for this reference in list order and puts the module
							// on the first one that still has a nonzero difference and no row with
							// the same packet number and serial. The scanned packet count is
							// written to every item visited before its difference is computed.
							// E.g. with documentQuantity 1 and packet count 3, an item already
							// holding 3 modules is skipped and the next one gets the module.
							final ArrayList<FilterCriteria> itemList = CollectionFilter.filter(items, new RecordMatcher(2, itemRef));
							for (final FilterCriteria item : itemList) {
								item.packetCount = packetCount;
								if(getDifference(item) != 0) {

									// Skip modules that were already recorded
									boolean flag = false;
									final ArrayList<RowRef> moduleRows = item.rows;
									for (final RowRef moduleLine : moduleRows) {
										if (moduleLine.group.equals(packetNumber) && moduleLine.text.equals(af)) {
											flag = true;
											break;
										}
									}

									if (!flag) {
										item.rows.add(new RowRef(item.logicalRef, af, packetNumber));
										index = item.logicalRef;
									}
								}
								
								if(index != null)
									break;
							}

							// No item took the module, so each matching item was full or already
							// held it; the message uses the name of the item RecordMatcher(3,
							// itemRef) finds.
							if (index == null){
								final FilterCriteria fabric = (FilterCriteria) CollectionFilter.findFirst(items, new RecordMatcher(3, itemRef));
								message = StringHelper.appendBoth(new StringBuilder(), fabric.itemName,  "\r\nListedeki modüller karşılanmış, bu modul fazla!");
							} else {
								// Refreshes the list and scrolls to position logicalRef − 1 of the
								// item that took the module, e.g. logicalRef 5 selects row 4.
								adapter.notifyDataSetChanged();
								checklist.setSelection(index - 1);
								barcodeEntry.setText("");
								return true;
							}
						} else {
							message = StringHelper.concat("[", af, "] Seri Nolu Modül Eklenmiş!");
						}
						showMessage(message);
					}

					// Every handled Enter clears the field for the next scan, whatever the
					// outcome.
					barcodeEntry.setText("");
					return true;
				}
				return false;
			}
		});
		barcodeEntry.setOnClickListener(new ForwardingClickHandler(this, ZERO));

		final TextView messagesView = (TextView) findViewById(R.id.tvMessages);
		messagesView.setOnClickListener(new ClickActionListener(messagesView, 1));

		final Button buttonDocument = (Button) findViewById(R.id.btnDocumentSelect);
		// SRC_ATOP tints only the drawn pixels of the button background with
		// HomeActivity.colorCode, so its shape is kept.
		buttonDocument.getBackground().setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
		buttonDocument.setTextColor(Color.parseColor("#ffffff"));
		buttonDocument.setOnClickListener(new ForwardingClickHandler(this, 1));
	}

	/**
	 * Splits str into fields that each end at a character with no numeric value
	 * (Character.getNumericValue returns -1, so digits and letters never end a field) and returns
	 * the rest of the first field that starts with prefix, trimmed. E.g. "0112", "913" and "922"
	 * joined by a control character give three fields, each but the last ending with that
	 * character; prefix "91" returns "3" once trim() drops it. No match returns an empty string.
	 */
	public static String extractField(String str, final String prefix)
	{
		String result = "";

		String[] fields = new String[] {};
		String s = "";
		int index = 0;
		for (int i = 0; i < str.length(); i++) {
			final char ch = str.charAt(i);
			// The separator stays at the end of its field; trim() removes it only when it is a
			// control or space character.
			s += ch;
			if (Character.getNumericValue(ch) == -1) {
				fields = Arrays.copyOf(fields, fields.length + 1);
				fields[index++] = s;
				s = "";
			}
		}
		// the last field needs no separator after it
		fields = Arrays.copyOf(fields, fields.length + 1);
		fields[index++] = s;

		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != null) {
				final String t = fields[i];
				// The first match wins, so a later field with the same prefix is ignored.
				if (t.startsWith(prefix)) {
					result = fields[i].substring(prefix.length());
					break;
				}
			}
		}
		return result.trim();
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed()
	{
		// Leaving needs confirmation; the negative button only closes the dialog, while the
		// positive one finishes without saving.
		new AlertDialog.Builder(KelebekForwarding.this)
				.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
				.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						KelebekForwarding.this.finish();
					}
				})
				.setNegativeButton("Hayır", null)
				.show();
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.kelebek_menu, menu);
		return true;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Empties the shared lists and the adapter when the screen is destroyed.
		if (items != null) {
			items.clear();
		}
		if (removedItems != null) {
			removedItems.clear();
		}
		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		String fileName = "";
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.docKelebekSave:
			if (adapter != null) {
				// A date plus a random UUID name, so repeated saves on the same day do not
				// overwrite each other; nothing happens when adapter is null.
				fileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_" + UUID.randomUUID().toString().toUpperCase() + ".JSON";
				try {
					// A false return keeps the screen open with an error; an exception is only
					// logged and the screen still closes.
					if (!ReportUtils.writeTextFile("Kelebek", fileName, buildExportJson(), false)) {
						showMessage("Dosya kaydedilemedi!");
						return true;
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				this.finish();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		final String db = HomeActivity.currentSalesman.code;
		// An empty or missing salesman code sends the user back home through AppUtils.goHome.
		if ((db == null) || db.isEmpty()) {
			AppUtils.goHome(this);
		}
	}
	
	public final String buildExportJson() {
		// Builds one object with date, description and author fields, plus a SET array with one
		// entry per item in list order.
		final JSONObject jsonObject = new JSONObject();
		final JSONArray setItems = new JSONArray();

		try {
			jsonObject.put("DATE_", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			jsonObject.put("EXPLAIN", "Kelebek Kontrollü Sevk/Alım Set ve Modüller");
			jsonObject.put("AUTHOR", "Example Vendor (c)");
			
			for (final FilterCriteria fabric : items) {
				final JSONObject itemObject = new JSONObject();
				itemObject.put("", fabric.logicalRef);
				itemObject.put("itemCode", fabric.itemCode);
				itemObject.put("itemName", fabric.itemName);
				itemObject.put("ItemRef", fabric.itemRef);
				itemObject.put("FicheNo", fabric.ficheNo);
				itemObject.put("DocId", fabric.docId);
				itemObject.put("PacketCount", fabric.packetCount);

				final JSONArray modules = new JSONArray();
				// Adds one MODULE entry per packet number from 1 to packetCount. A row chosen by
				// EqualityPredicate(iLevel, 2) supplies its serial, group and ref; otherwise a
				// placeholder gets an empty serial, the loop number and the item's logicalRef.
				// E.g. packetCount 3 with no matching row for 2 gives three entries, the middle
				// one a placeholder. A null packetCount gives an empty array.
				if(fabric.packetCount != null) {
					for (int iLevel = 1; iLevel <= fabric.packetCount; iLevel++) {
						final RowRef moduleRow = (RowRef) CollectionFilter.findFirst(fabric.rows, new EqualityPredicate(iLevel, 2));
						final JSONObject module = new JSONObject();
						if(moduleRow != null) {
							module.put("SerialNumber", moduleRow.text);
							module.put("PacketNumber", moduleRow.group);
							module.put("MasterId", moduleRow.ref);
						} else {
							module.put("SerialNumber", "");
							module.put("PacketNumber", iLevel);
							module.put("MasterId", fabric.logicalRef);
						}
						
						modules.put(module);
					}
				}
				itemObject.put("MODULE", modules);
				setItems.put(itemObject);
			}

			jsonObject.put("SET", setItems);
		} catch (final JSONException ex) {
			ex.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Selector value passed to countModules' predicate and to the barcode field's click handler.
	 */
	public static final int ZERO = 0;
	/**
	 * Shows the text in the shared message line, making it visible even though onCreate hid it;
	 * each call replaces the previous message.
	 */
	public final void showMessage(final String message) {
		final TextView messages = (TextView) findViewById(R.id.tvMessages);
		messages.setVisibility(View.VISIBLE);
		messages.setText(message);
	}
}
