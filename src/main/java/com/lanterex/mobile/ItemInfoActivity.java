/*
 * Screen for editing a stock item's barcodes, unit conversion factors, sale and buy prices and
 * VAT, or for creating a new item when no item reference is passed in. onCreate reads the item and
 * price-list references from the launching intent and picks the mode: a non-zero stockRef shows
 * the item-update buttons, zero shows only the add-item path. Spinners and unit selection write
 * into the public fields (flag, VAT rate, VAT-included, unit refs). Each button copies those
 * fields and some text inputs into a JSON body. It then posts the body through ApiTask to a server
 * endpoint, and a result handler writes the outcome to the message view.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.CodeLabel;
import app.core.SessionInfo;
import app.core.AppSettings;
import app.ui.AppUtils;
import app.ui.ItemInfoSpinnerListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.ui.JsonRequest;

public class ItemInfoActivity extends Activity  implements OnClickListener {
	/**
	 * Shared singleton obtained in onCreate; every later query and rights check goes through it,
	 * so nothing here may run before onCreate assigns it.
	 */
	public BarposDatabase	  database;
    /**
     * Item being edited, taken from the ITEMSREF extra; 0 means new-item mode and also selects
     * where loadUnits reads conversion factors from.
     */
    public Integer stockRef = 0;
    /**
     * Unit line chosen in the unit spinner, sent as UOMREF by the barcode, unit, price and
     * add-item requests; stays 0 until a unit is selected.
     */
    public Integer uomRef = 0;
	/**
	 * Unit set of the item: read from ITEMS for an existing item, otherwise expected to be set
	 * through the unit-set spinner; sent as USREF when adding an item.
	 */
	public Integer unitSetRef = 0;
	public Integer vatRate = 0;
	/**
	 * 1 when the VAT-included spinner shows "Kdv Dahil", else 0; sent as INCVAT by the add-item
	 * request.
	 */
	public Short vatIncluded = 0;
	/**
	 * Access key 124 for the current salesman, loaded once in onCreate and sent as CYPHCODE with
	 * every price update.
	 */
	public String cypherCode = "";
	/**
	 * Barcode flag picked in the flag spinner; null or -1 both block the flag query.
	 */
	public Integer barcodeFlag = null;
	/**
	 * Price list from the PRCLISTREF extra; a non-zero value routes sale-price updates to the
	 * by-logical-ref endpoint.
	 */
	public Integer priceListRef = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_info);
		// Marks this screen as open in the shared flag store; onDestroy clears the same key.
		MyApplication.flagStore.setFlag(this.getClass().getName(), true);
		AppUtils.styleActionBar(getActionBar(), "Barkod Ekleme ve Güncellemeler");
		Intent intent = getIntent();
		stockRef = intent.getIntExtra("ITEMSREF", 0);
		priceListRef = intent.getIntExtra("PRCLISTREF", 0);
		database = BarposDatabase.getInstance(this);
		cypherCode = database.getAccessKeys(124, HomeActivity.currentSalesman.userId);

		// Existing-item mode: fill the name and hide the unit-set chooser and add-item button,
		// since those belong to creating a new item.
		if (stockRef != 0) {
			String itemName = database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[] { String.valueOf(stockRef) });
			((EditText) findViewById(R.id.etBarcodeName)).setText(itemName	);

			findViewById(R.id.llBarcodeUnitSet).setVisibility(View.GONE);
			findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btnBarcodeeAdd).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnUnitUpdate).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnPriceUpdate).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnBuyPriceUpdate).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnVatUpdate).setVisibility(View.INVISIBLE);
		}
		//
		// BARKOD FLAG spinner-----------
		//


		Spinner spinner = (Spinner) findViewById(R.id.spBarcodeForFlag);
		// -1 is the "no flag" entry and sits at index 0, so it is the default choice until a saved
		// flag is restored below.
		Integer codes[] = new Integer[] { -1, 22 ,24, 27 , 28, 29};
		ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item,  codes);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				Integer flag = (Integer) arg0.getAdapter().getItem(position);
				barcodeFlag = flag;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Restores the last flag sent by a flag query. The matching index is selected so the
		// spinner agrees with barcodeFlag; a saved value not in the code list leaves the spinner
		// on its default entry.
		String savedFlag = AppSettings.InstanceHolder.INSTANCE.getValue("BarcodeFlag");
		if (savedFlag != null && !savedFlag.isEmpty()) {
			barcodeFlag = Integer .valueOf(savedFlag);

			for (int i = 0; i < dataAdapter.getCount(); i++) {
				if (dataAdapter.getItem(i).equals(barcodeFlag)) {
					spinner.setSelection(i);
					break;
				}
			}
		}
		//
		//
		// Kdv oranı-----------
		spinner = (Spinner) findViewById(R.id.spBarcodeVat);
		// Allowed VAT percentages; the selected one is kept in vatRate and sent as VAT by add-item
		// and VAT-update requests.
		Integer vts[] = new Integer[] { 0, 1, 8, 10, 18, 20 };
			ArrayAdapter<Integer> vAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, vts);
		vAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(vAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				vatRate = (Integer) arg0.getAdapter().getItem(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//
		// Vat Include
		spinner = (Spinner) findViewById(R.id.spBarcodeVatInc);
		String vats[] = new String[] { "Kdv Hariç","Kdv Dahil" };
		ArrayAdapter<String> vatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vats);
		vatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(vatAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {
				String vats = (String) arg0.getAdapter().getItem(position);
				// Maps the label back to the 0/1 flag; "Kdv Hariç" does not contain "Kdv Dahil",
				// so it gives 0.
				vatIncluded = vats.contains("Kdv Dahil") ? (short) 1 : (short) 0;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Defaults to VAT-included; the listener then sets vatIncluded to 1.
		spinner.setSelection(1);
		
		((Button) findViewById(R.id.btnBarcodeeAdd)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String barcode = ((EditText) findViewById(R.id.etBarcodeForQuery)).getText().toString();
				if (barcode.length() == 0) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Barkod Girilmemiş");
				} else {
					JSONObject jBarcodeDto = new JSONObject();
					try {
						jBarcodeDto.put("MACHINE_ID", MyApplication.machineId);
						jBarcodeDto.put("BARCODE", barcode);
						jBarcodeDto.put("STOCKREF", stockRef);
						jBarcodeDto.put("UOMREF", uomRef);
					} catch (Exception ex) {
					}
					// The callback is assigned after execute, which still works because
					// onPostExecute runs on the UI thread only after this click handler has
					// returned.
					ApiTask task = new ApiTask(jBarcodeDto, "api/Barcode/BarcodeAdd");
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					task.callback = new BarcodeAddResultHandler(ItemInfoActivity.this);
				}
			}
		});
		findViewById(R.id.btnFlagQuery).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is the placeholder entry, so it counts as no flag chosen.
				if (barcodeFlag == null || barcodeFlag == -1) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Flag Girilmemiş");
				} else {
					// The flag is persisted before the request, so the next visit restores it even
					// if the request fails.
					AppSettings.InstanceHolder.INSTANCE.saveValue("BarcodeFlag",  barcodeFlag.toString());
					String flag = barcodeFlag.toString();
					JSONObject jFlagDto = new JSONObject();
					try {
						jFlagDto.put("MACHINE_ID", MyApplication.machineId);
						jFlagDto.put("BARCODEFLAG", flag);
						jFlagDto.put("STOCKREF", stockRef);
					} catch (Exception ex) {
					}
					ApiTask task = new ApiTask(jFlagDto, "api/Barcode/BarcodeForFlag");
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					task.callback = new BarcodeQueryResultHandler(ItemInfoActivity.this);
				}
			}
		});
		findViewById(R.id.btnUnitUpdate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jUnitDto = new JSONObject();
				try {
					jUnitDto.put("MACHINE_ID", MyApplication.machineId);
					// Empty factor fields are sent as "1"; see buildConvFactors.
					HashMap convFactors = buildConvFactors();
					jUnitDto.put("CONVFACT1", convFactors.get("CONVFACT1"));
					jUnitDto.put("CONVFACT2", convFactors.get("CONVFACT2"));
					jUnitDto.put("STOCKREF", stockRef);
					jUnitDto.put("UOMREF", uomRef);
				} catch (Exception ex) {
				}
				ApiTask task = new ApiTask(jUnitDto, "api/Barcode/UnitUpdate");
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				task.callback = new BarcodeUpdateResultHandler(ItemInfoActivity.this);
			}
		});

		findViewById(R.id.btnPriceUpdate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String price = ((EditText) findViewById(R.id.etBarcodeForQPrice))	.getText().toString();
				if (price.length() == 0) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Satış Fiyatı Girilmemiş");
				} else {
					// Price changes need right 65 for the current salesman code; without it only a
					// toast is shown and no request is sent.
					if (database.hasRight(HomeActivity.currentSalesman.code, 65)) {
						try {
							// ptype 2 marks a sale price; updatePrice uses it to pick the
							// endpoint, the priority source and INCVAT=1.
							updatePrice(Double.valueOf(price), (short) 2);
						} catch (NumberFormatException e) {
							((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Geçersiz Satış Fiyatı");
						}
					} else {
						AppUtils.showToast(ItemInfoActivity.this, "Fiyat Ekleme/Güncelleme Yetkiniz Bulunmamaktadır. !!!");
					}
				}
			}
		});
		findViewById(R.id.btnBuyPriceUpdate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String price = ((EditText) findViewById(R.id.etBarcodeForBuyPrice)).getText().toString();
				if (price.length() == 0) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Alış Fiyatı Girilmemiş");
				} else {
					if (database.hasRight(HomeActivity.currentSalesman.code, 65)) {
						try {
							// ptype 1 marks a buy price, sent to the purchase-price endpoint with
							// INCVAT 0.
							updatePrice(Double.valueOf(price), (short) 1);
						} catch (NumberFormatException e) {
							((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Geçersiz Alış Fiyatı");
						}
					} else {
						AppUtils.showToast(ItemInfoActivity.this, "Fiyat Ekleme/Güncelleme Yetkiniz Bulunmamaktadır. !!!");
					}
				}
			}
		});
		findViewById(R.id.btnAddMaterial).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order barcode, sale price, name; the first empty one sets its
				// message and stops, so no request goes out.
				String barcode = ((EditText) findViewById(R.id.etBarcodeForQuery)).getText().toString();
				if (barcode.length() == 0) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Barkod Girilmemiş");
					return;
				}
				String price = ((EditText) findViewById(R.id.etBarcodeForQPrice)).getText().toString();
				if (price.length() == 0) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Satış Fiyatı Girilmemiş");
					return;
				}
				String itemName = ((EditText) findViewById(R.id.etBarcodeName)).getText().toString();
				if (itemName.length() == 0) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Ürün Açıklaması Girilmemiş");
					return;
				}
				// Buy price is optional: left empty it stays 0.0, and only a non-numeric value
				// aborts the add.
				Double buyPriceValue = 0.0;
				String buyPrice = ((EditText) findViewById(R.id.etBarcodeForBuyPrice)).getText().toString();
				Double p;
				try {
					if (buyPrice.length() != 0) {
						buyPriceValue = Double.valueOf(buyPrice);
					}
					p = Double.valueOf(price);
				} catch (NumberFormatException e) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Geçersiz Fiyat");
					return;
				}
				Integer prio;
				// An empty work value 27 gives priority 0; for "3", PRIORITY and ORDERNR are both
				// sent as 3.
				String priorityStr = database.getWorkValue(27);
				if (!priorityStr.isEmpty()) {
					prio = Integer.valueOf(priorityStr);
				} else {
					prio = 0;
				}
				Integer priorityForBuy;
				// Work value 29 gives the buy-price priority, defaulting to 0 in the same way.
				String priorityForBuyStr = database.getWorkValue(29);
				if (!priorityForBuyStr.isEmpty()) {
					priorityForBuy = Integer.valueOf(priorityForBuyStr);
				} else {
					priorityForBuy = 0;
				}

				JSONObject jItemDto = new JSONObject();
				try {
					jItemDto.put("MACHINE_ID", MyApplication.machineId);
					jItemDto.put("NAME", itemName);
					jItemDto.put("BARCODE", barcode);
					jItemDto.put("PRICE", p.doubleValue());
					jItemDto.put("INCVAT", vatIncluded.shortValue());
					jItemDto.put("VAT", vatRate);
					jItemDto.put("PRIORITY", prio.intValue());
					jItemDto.put("ORDERNR", prio.intValue());
					jItemDto.put("USREF", unitSetRef);
					jItemDto.put("UOMREF", uomRef);
					HashMap convFactors = buildConvFactors();
					jItemDto.put("CONVFACT1", convFactors.get("CONVFACT1"));
					jItemDto.put("CONVFACT2", convFactors.get("CONVFACT2"));
					jItemDto.put("PRICEFORBUY", buyPriceValue.doubleValue());
					jItemDto.put("PRIORITYFORBUY", priorityForBuy.intValue());
				} catch (Exception ex) {
				}
				ApiTask task = new ApiTask(jItemDto, "api/Items/ItemsAdd");
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				task.callback = new ItemInfoResultHandler(ItemInfoActivity.this);
			}
		});
		findViewById(R.id.btnVatUpdate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name only gates the request and is not sent; the update targets stockRef
				// with the selected vatRate.
				String itemName = ((EditText) findViewById(R.id.etBarcodeName)).getText().toString();
				if (itemName.length() == 0) {
					((TextView) findViewById(R.id.tvBarcodeMessage)).setText("Ürün Açıklaması Girilmemiş");
					return;
				}
				int itemRef = stockRef;
				JSONObject jVatDto = new JSONObject();
				try {
					jVatDto.put("MACHINE_ID", MyApplication.machineId);
					jVatDto.put("STOCKREF", itemRef);
					jVatDto.put("VAT", vatRate);
				} catch (Exception ex) {
				}
				ApiTask task = new ApiTask(jVatDto, "api/Items/ItemsUp");
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				task.callback = new KdvUpdateResultHandler(ItemInfoActivity.this);
			}
		});
		
		//
		// BARKOD BİRİM SETİ Spinner-----------
		if (stockRef != 0) {
			// An existing item's unit set is fixed, so its units are loaded straight away instead
			// of offering a unit-set spinner.
			unitSetRef = database.queryInt("ITEMS", "UNITSETREF", "LOGICALREF=?",	new String[] { String.valueOf(stockRef) });
			loadUnits(unitSetRef);
		} else {
			spinner = (Spinner) findViewById(R.id.spBarcodeUnitSet);
			Cursor cursor = null;
			CodeLabel[] unitSets;
			try {
				// Only unit sets with LOGICALREF of 5 or more are offered.
				cursor = database.getReadableDatabase().rawQuery("SELECT LOGICALREF, CODE FROM UNITSETF WHERE LOGICALREF>=5", null);
				// The array is sized from the row count and filled in cursor order, so each slot
				// gets one row; with no rows the spinner is empty.
				unitSets = new CodeLabel[cursor.getCount()];
				if (cursor.moveToFirst()) {
					int index = 0;
					do {
						unitSets[index] = new CodeLabel(cursor.getInt(0), cursor.getString(1));
						index++;
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			ArrayAdapter<CodeLabel> unitSetAdapter = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_spinner_item, unitSets);
			unitSetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(unitSetAdapter);

			// Selecting a unit set is handled by ItemInfoSpinnerListener, which gets this activity
			// so it can reach its fields and methods.
			spinner.setOnItemSelectedListener(new ItemInfoSpinnerListener(this));
		}
		//
		findViewById(R.id.btnScanner).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Launches an external scanner app by intent action; if none is installed the
					// catch shows a dialog instead.
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); // "PRODUCT_MODE for bar codes
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException e) {
					AppUtils.showScannerMissingDialog(ItemInfoActivity.this);
				}
			}
		});
		//
		AppUtils.disablePermanentMenuKey(this);
	}
	@Override
	public final void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the one used when starting the scanner above.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				((EditText) findViewById(R.id.etBarcodeForQuery)).setText(contents.trim());
			} else if (resultCode == RESULT_CANCELED) {
				AppUtils.showToast(this, "Scanner iptal edildi!");
			}
		}
	}
	@Override
	public final void onResume() {
		super.onResume();
		SessionInfo session = HomeActivity.currentSalesman;
		// A session without a logical ref or code sends the user home, so the rights checks and
		// access keys above always see a logged-in salesman.
		if (session.logicalRef == 0 || AppUtils.isNullOrEmpty(session.code))
			AppUtils.goHome(this);
	}
	@Override
	public final void onBackPressed() {
		finish();
	}
	@Override
	public void onClick(View view) {
		view.getId();
	}
	//
	public final void loadUnits(Integer unitSetRef) {
		Spinner spinner = (Spinner) findViewById(R.id.spBarcodeUnit);
		ArrayAdapter<CodeLabel> aaUOM = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_spinner_item, database.getUnitSets(unitSetRef));
		aaUOM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(aaUOM);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				uomRef = ((CodeLabel) arg0.getAdapter().getItem(position)).code;

                String unitName = ItemInfoActivity.this.database.queryString("UNITSETL", "CODE", "LOGICALREF=?", new String[] { String.valueOf(ItemInfoActivity.this.uomRef) });
				Double convfact1;
				Double convfact2;
				if (stockRef != 0) {
					convfact1 = database.queryDouble("ITMUNITA", "CONVFACT1","UNITLINEREF=? AND ITEMREF=? AND VARIANTREF=0 ", new String[] { String.valueOf(ItemInfoActivity.this.uomRef), String.valueOf(stockRef) });
					convfact2 = database.queryDouble("ITMUNITA", "CONVFACT2", "UNITLINEREF=? AND ITEMREF=? AND VARIANTREF=0 ", new String[] { String.valueOf(ItemInfoActivity.this.uomRef), String.valueOf(stockRef) });
				} else {
					convfact1 = database.queryDouble("UNITSETL", "CONVFACT1", "LOGICALREF=?", new String[] { String.valueOf(ItemInfoActivity.this.uomRef) });
					convfact2 = database.queryDouble("UNITSETL", "CONVFACT2", "LOGICALREF=?", new String[] { String.valueOf(ItemInfoActivity.this.uomRef) });
				}
				((TextView) findViewById(R.id.tvUnitView)).setText(unitName);
				((EditText) findViewById(R.id.etConvfact1)).setText(String.valueOf(convfact1));
				((EditText) findViewById(R.id.etConvfact2)).setText(String.valueOf(convfact2));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Sends a sale (ptype 2) or buy (any other ptype) price for stockRef at the selected unit.
	 * Sale prices take priority from work value 27 and buy prices from work value 29, each 0 when
	 * empty. The chosen value is sent as both PRIORITY and ORDERNR. Example: with values "3" and
	 * "5" and ptype 1, both are 5 and the URL is PricePurUpdate.
	 */
	public final void updatePrice(Double price, Short ptype) {
		String priorityStr = database.getWorkValue(27);
		Integer priority;
		if (!priorityStr.isEmpty()) {
			priority = Integer.valueOf(priorityStr);
		} else
			priority = 0;
		priorityStr = database.getWorkValue(29);
		Integer ordernr;
		if (!priorityStr.isEmpty()) {
			ordernr = Integer.valueOf(priorityStr);
		} else
			ordernr = 0;
		if (ptype != 2) {
			priority = ordernr;
		}
		// PRCLISTREF, PRICE, PRIORITY, ORDERNR, CYPHCODE, UOMREF, PRICEID, INCVAT
		JSONObject jPriceDto = new JSONObject();
		try {
			jPriceDto.put("MACHINE_ID", MyApplication.machineId);
			jPriceDto.put("PRCLISTREF", priceListRef);
			jPriceDto.put("PRICE", price);
			jPriceDto.put("PRIORITY", priority);
			jPriceDto.put("ORDERNR", priority);
			jPriceDto.put("CYPHCODE", cypherCode);
			jPriceDto.put("UOMREF", uomRef);
			jPriceDto.put("PRICEID", 0);
			// INCVAT follows the price type: 1 for sale prices, 0 for buy prices.
			jPriceDto.put("INCVAT", ptype==2?1:0);
			jPriceDto.put("STOCKREF", stockRef);
			jPriceDto.put("PTYPE", ptype);
		} catch (Exception ex) {
		}

		// Endpoint choice: ptype 1 goes to PricePurUpdate; ptype 2 goes to
		// PriceUpdateFromLogicalref when a price list was passed in, else PriceUpdate.
		String url = "api/Barcode/PriceUpdate";
		if (ptype != 2)
			url = "api/Barcode/PricePurUpdate";
		

		if (ptype == 2) {
			if (priceListRef != 0)
				url = "api/Barcode/PriceUpdateFromLogicalref";
		}
		ApiTask task = new ApiTask(jPriceDto, url);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		task.callback = new ResponseListener() {
			@Override
			public void onResult(JSONObject response) {
				Activity context = ItemInfoActivity.this;
				// A null response is reported as the device being offline; otherwise BarcodeInfo
				// "Successful" turns the message green, and anything else shows ErrorMessage on
				// red.
				if (response != null) {
					try {
						String barkodType = response.getString("BarcodeInfo").trim();
						String errMessage = response.getString("ErrorMessage");
						if (barkodType.equals("Successful")) {
							((TextView) context.findViewById(R.id.tvBarcodeMessage)).setText("Güncellendi");
							((TextView) context.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.GREEN);
						} else {
							((TextView) context.findViewById(R.id.tvBarcodeMessage)).setText(errMessage);
							((TextView) context.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.RED);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AppUtils.showCustomToast(context,"Cihaz çevrimdışı!!  ");
				}
			}
		};
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		MyApplication.flagStore.setFlag(this.getClass().getName(), false);
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) 
	    {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Posts one JSON payload to one endpoint in the background while a cancellable progress dialog
	 * is shown, then hands the parsed reply to callback on the UI thread.
	 */
	public final class ApiTask extends AsyncTask<String, Void, JSONObject> {

		public String url = "";
		public final JSONObject payload;
		public ResponseListener callback;
		public final ProgressDialog progressDialog;

		public ApiTask(JSONObject payload, String url) {
			super();
			this.progressDialog = new ProgressDialog(ItemInfoActivity.this);
			this.payload = payload;
			String urlString = "HTTP://" + MyApplication.serverHost + "/" + url;
			this.url = urlString;
		}

		@Override
		public final void onPreExecute() {
			progressDialog.setMessage("Lütfen Bekleyiniz ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels the task; a cancelled AsyncTask skips
					// onPostExecute, so the callback is not called.
					ApiTask.this.cancel(true);
				}
			});
			progressDialog.show();
		}

		@Override
		public final JSONObject doInBackground(String... url) {
			// The varargs are ignored; the URL and body come from the constructor.
			return JsonRequest.post(this.url, payload);
		}

		@Override
		public final void onPostExecute(JSONObject response) {
			// The dialog is dismissed before the callback so result messages are not hidden behind
			// it.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (callback != null) {
				callback.onResult(response);
			}
		}
	}
	/**
	 * Receives the server reply on the UI thread; the reply may be null, as updatePrice's handler
	 * expects.
	 */
	public interface ResponseListener {
		void onResult(JSONObject response);
	}

	/**
	 * Reads both conversion-factor fields and returns them as strings under CONVFACT1 and
	 * CONVFACT2. An empty field becomes "1", so a blank second factor with "12" in the first
	 * yields {CONVFACT1="12", CONVFACT2="1"}. Text is passed on unparsed.
	 */
	public final HashMap buildConvFactors() {
		String convfactStr1 = ((EditText) findViewById(R.id.etConvfact1)).getText().toString();
		String convfactStr2 = ((EditText) findViewById(R.id.etConvfact2)).getText().toString();

		if (convfactStr1.length() == 0) {
			convfactStr1 = "1";
		}
		if (convfactStr2.length() == 0) {
			convfactStr2 = "1";
		}
		HashMap<String, String> myMap = new HashMap<String, String>();
		myMap.put("CONVFACT1", convfactStr1);
		myMap.put("CONVFACT2", convfactStr2);
		return myMap;
	}
}
