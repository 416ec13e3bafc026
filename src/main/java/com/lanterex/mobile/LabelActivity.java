/*
 * Activity that connects to a Bluetooth label printer and prints one label per stock line of the
 * fiche whose id comes in the launching intent. onCreate restores the last printer address from
 * historyFile, lists the paired and discovered devices that PrinterManager accepts, wires the
 * buttons and broadcast receivers, then clicks the connect button itself. Connecting runs in
 * ConnectTask off the UI thread; on success it starts a ReaderTask thread, locks the address
 * widgets and registers aclReceiver, which disconnect and onDestroy later unregister. Printing
 * reads rows from the database and hands each one to LabelPrinter, which builds a command buffer
 * and queues it as a PrintJob on the printer device.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import app.ui.AppUtils;
import app.ui.BluetoothConnectListener;
import app.ui.LabelBluetoothListener;
import app.ui.ReconnectPrinterChoiceListener;
import app.ui.StringHelper;

import alert.AlertUtil;

import command.CommandBuilder;
import job.PrintJob;
import connection.PrinterManager;
import reader.ReaderTask;
import device.PrinterDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import app.ui.ReportUtils;

public class LabelActivity extends Activity {

	public EditText addressField, printCountField;
	public Button connectButton, searchButton;
	public ListView deviceList;
	/**
	 * Address of the last successful connection; ConnectTask sets it, saveHistory writes it to
	 * historyFile and onCreate reads it back on the next launch.
	 */
	public String lastAddress;
	public Spinner paperSpinner;
	public CheckBox disconnectCheck;

	public BluetoothAdapter bluetoothAdapter;
	public PrinterManager printerManager;
	public ArrayAdapter<String> deviceAdapter;
	/**
	 * Kept index-aligned with deviceAdapter: every add to one is paired with an add to the other,
	 * so a tapped row index selects the matching device.
	 */
	public Vector<BluetoothDevice> devices;
	/**
	 * Runs ReaderTask while connected; disconnect and onDestroy interrupt it.
	 */
	public Thread connectionThread;
	public LabelActivity activityContext;

	public BroadcastReceiver deviceFoundReceiver;
	public BroadcastReceiver discoveryStartedReceiver;
	public BroadcastReceiver discoveryFinishedReceiver;
	public BroadcastReceiver aclReceiver;

	public static final String tempDir =
	    Environment.getExternalStorageDirectory().getAbsolutePath()+"//temp";
	public static final String historyFile =
	    StringHelper.concat(tempDir, "//BTPrinter");
	public BarposDatabase dbHelper;
	/**
	 * Fiche whose stock lines are printed; taken from the intent extra, 0 when the extra is
	 * absent.
	 */
	public Integer ficheId;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);

		addressField = (EditText) findViewById(R.id.EditTextAddressBT);
		connectButton = (Button) findViewById(R.id.ButtonConnectBT);
		searchButton = (Button) findViewById(R.id.ButtonSearchBT);
		deviceList = (ListView) findViewById(R.id.BtAddrListView);
		disconnectCheck = (CheckBox) findViewById(R.id.check_disconnect);
		disconnectCheck.setChecked(true);
		activityContext = this;

		// Reads at most 128 chars of the saved address; an empty file makes read return -1, so
		// neither lastAddress nor the field is set.
		int readLen;
		char[] data = new char[128];
		FileReader reader;

		// A missing history file, as on a first launch before saveHistory has run, is logged only
		// at info level.
		try {
			reader = new FileReader(historyFile);
			readLen = reader.read(data);
			if (readLen > 0) {
				lastAddress = new String(data, 0, readLen);
				addressField.setText(lastAddress);
			}
			reader.close();
		} catch (FileNotFoundException fex) {
			Log.i("BluetoothConnectMenu", "Connection history not exists.");
		} catch (IOException ex) {
			Log.e("BluetoothConnectMenu", ex.getMessage(), ex);
		}

		devices = new Vector<BluetoothDevice>();

		// PrinterManager.instance is a static created on first use, so every instance of this
		// screen works on the same connection state.
		if (null == PrinterManager.instance) {
			PrinterManager.instance = new PrinterManager();
		}
		printerManager = PrinterManager.instance;

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// Only asks the user to turn Bluetooth on (request code 2); the rest of onCreate,
			// including the automatic connect at the end, carries on without waiting for the
			// answer.
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 2);
			}
		}
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothAdapter == null) {
					// a device without Bluetooth can't reach the printer
					AlertUtil.showAlert(activityContext, getResources().getString(R.string.bt_conn_fail_msg), getResources().getString(R.string.dev_check_msg));
				} else if (!printerManager.connected) {
					// getRemoteDevice rejects a malformed address with IllegalArgumentException,
					// which is shown in an alert instead of starting a connection.
					try {
						BluetoothDevice device = bluetoothAdapter.getRemoteDevice(addressField.getText().toString());
						connect(LabelActivity.this, device);
					} catch (final IllegalArgumentException iex) {
						Log.e("BluetoothConnectMenu", iex.getMessage(), iex);
						AlertUtil.showAlert(activityContext, "Alert", iex.getMessage());
					}
				} else {
					// When already connected, the same button disconnects, matching the label
					// ConnectTask sets on success.
					LabelActivity.disconnect(LabelActivity.this);
				}
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothAdapter == null) {
					return;
				}
				// A new search discards the whole list, paired entries included, replacing devices
				// and clearing the adapter together so indices stay aligned; a tap while searching
				// cancels it instead.
				if (!bluetoothAdapter.isDiscovering()) {
					devices = new Vector<BluetoothDevice>();
					deviceAdapter.clear();
					bluetoothAdapter.startDiscovery();
				} else {
					bluetoothAdapter.cancelDiscovery();
				}
			}
		});

		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		deviceList.setAdapter(deviceAdapter);

		// Without an adapter the empty set leaves the list empty; otherwise only bonded devices
		// whose address PrinterManager.isKnownAddress accepts are shown, tagged Paired.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter == null ? Collections.<BluetoothDevice>emptySet() : bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			if (PrinterManager.isKnownAddress(device.getAddress())) {
				devices.add(device);
				deviceAdapter.add(device.getName() + "\n[" + device.getAddress() + "] [" + "Paired" + "]");
			}
		}
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int index, long arg3) {
				BluetoothDevice device = devices.elementAt(index);
				// Any running search is stopped first so the scan does not run alongside the
				// connection attempt.
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}
				addressField.setText(device.getAddress());
				LabelActivity.connect(LabelActivity.this, device);
			}
		});

		deviceFoundReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Found devices get the Paired tag only when already bonded, and are listed only
				// if PrinterManager.isKnownAddress accepts their address.
				if (device != null) {
					String info = "";
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						info = device.getName() + "\n[" + device.getAddress() + "]";
					} else {
						info = device.getName() + "\n[" + device.getAddress() + "] [" + "Paired" + "]";
					}
					if (PrinterManager.isKnownAddress(device.getAddress())) {
						devices.add(device);
						deviceAdapter.add(info);
					}
				}
			}
		};

		registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		discoveryStartedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// While a search runs, manual connect and address editing are disabled and the
				// search button offers to stop; discoveryFinishedReceiver reverses all three.
				connectButton.setEnabled(false);
				addressField.setEnabled(false);
				searchButton.setText(getResources().getString(R.string.bt_stop_search_btn));
			}
		};
		registerReceiver(discoveryStartedReceiver, 
				new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		
		discoveryFinishedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				connectButton.setEnabled(true);
				addressField.setEnabled(true);
				searchButton.setText(getResources().getString(R.string.bt_search_btn));
			}
		};
		registerReceiver(discoveryFinishedReceiver, 
				new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		// disconnectCheck was set checked above, so aclReceiver is built here; it is registered
		// only after a successful connect in ConnectTask.onPostExecute.
		if (disconnectCheck.isChecked()) {
			aclReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					BluetoothDevice device = 
							intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Of the two actions aclReceiver is registered for, only a disconnect opens
					// the reconnect dialog; a connect broadcast is ignored.
					if (!BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
							&& BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
						// Offer to reconnect after the printer link dropped
						String[] items = { "Bluetooth printer" };
						AlertDialog.Builder builder = new AlertDialog.Builder(LabelActivity.this);
						builder.setTitle(getResources().getString(R.string.reconnect_msg));
						// The dialog offers a single printer entry, and its three listeners from
						// app.ui each receive this activity.
						builder.setSingleChoiceItems(items, 0, new ReconnectPrinterChoiceListener()).setPositiveButton(getResources().getString(R.string.dev_conn_btn), new BluetoothConnectListener(LabelActivity.this)).setNegativeButton(getResources().getString(R.string.connect_cancel), new LabelBluetoothListener(LabelActivity.this));
						builder.show();
					}
				}
			};
		}

		printCountField = (EditText) findViewById(R.id.EditTextPrintCount);
		// Default copy count for the print button.
		printCountField.setText("1");

		ArrayAdapter<CharSequence> adapter = 
				ArrayAdapter.createFromResource(this, 
						R.array.label_paper, 
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paperSpinner = (Spinner) findViewById(R.id.paper_spinner);
		paperSpinner.setAdapter(adapter);
		paperSpinner.setSelection(0);
		// The paper spinner is filled but hidden; printLabels sets the sensing mode itself instead
		// of reading it.
		paperSpinner.setVisibility(View.GONE);

		findViewById(R.id.ButtonPrint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while no printer is connected is ignored without a message.
				if (!printerManager.connected) {
					return;
				}
				// A count of 0 or below skips the loop and prints nothing; "3" runs printLabels
				// three times, and each run queries all of the fiche's lines again.
				try {
					// Get print count
					String printCount = printCountField.getText().toString();
					if (printCount.isEmpty())
						printCount = "1"; // Default one copy
					// Non-numeric input is logged and nothing is printed.
					int copies = Integer.parseInt(printCount);

					// Print labels, the whole slip once per copy.
					for (int copy = 0; copy < copies; copy++)
						printLabels();

				} catch (NumberFormatException nex) {
					Log.e("aa","Invalid Input Nubmer.", nex );
				}
			}
		});

		AppUtils.styleActionBar(getActionBar(), "Etiket Bas\u0131m");
		ficheId = getIntent().getIntExtra("ficheId", 0);
		// Simulates a tap so a connection to the restored address starts at once; an invalid
		// address ends in the alert from the click handler.
		connectButton.callOnClick();
		// dbHelper is set last; it is read only when printing, which needs a later user tap.
		dbHelper = BarposDatabase.getInstance(this);
	}

	public final void printLabels() {
		Cursor cur = null;
		// Joins each stock line of the fiche with its item and keeps only lines with LINETYPE 0;
		// ficheId is an Integer, so the concatenated value is numeric.
		String query = "SELECT "
				+ "ITEMS.LOGICALREF, ITEMS.CODE, ITEMS.NAME, STLINE.AMOUNT "
				+ "FROM STLINE "
				+ "INNER JOIN ITEMS ON STLINE.STOCKREF=ITEMS.LOGICALREF "
				+ "WHERE STLINE.LINETYPE=0 AND STLINE.STFICHEREF=" +ficheId;
		// One LabelPrinter, and so one CommandBuilder, is reused for every row; printLabel empties
		// its buffer after queueing each label.
		LabelPrinter down2 = new LabelPrinter();
		// 0 - Gap Sens
		// 1 - Black mark
		// 2 - Journal
		down2.mode = 0;
		cur = dbHelper.runRawQuery(query);
		// An empty result skips the loop and prints nothing.
		if (cur.moveToFirst()) {
			do {
				String code = cur.getString(cur.getColumnIndex("CODE"));
				String itemName = cur.getString(cur.getColumnIndex("NAME"));
				Double qty = ReportUtils.getDouble(cur, "AMOUNT");
				// The barcode comes from the item's UNITBARCODE row with LINENR 1, matched on the
				// item's LOGICALREF.
				String barcode = dbHelper.queryString("UNITBARCODE", "BARCODE", "LINENR=1 AND ITEMREF=?", new String[]{cur.getInt(cur.getColumnIndex("LOGICALREF")) + ""});
				
				// An IOException for one row is printed and the loop goes on with the next row.
				try {
					down2.printLabel(itemName, barcode, qty);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		cur.close();
	}

	@Override
	public final void onDestroy() {
		try {
			// aclReceiver is unregistered only when connected, because ConnectTask registers it
			// only after a successful connect.
			if (printerManager.connected) {
				if (disconnectCheck.isChecked()) {
					unregisterReceiver(aclReceiver);
				}
			}
			// The address is saved before the manager is closed; an exception from close is logged
			// and the rest of the teardown still runs.
			saveHistory();
			printerManager.close();
		} catch (IOException ex) {
			Log.e("BluetoothConnectMenu", ex.getMessage(), ex);
		} catch (InterruptedException ex) {
			Log.e("BluetoothConnectMenu", ex.getMessage(), ex);
		}
		
		if (connectionThread != null) {
			if (connectionThread.isAlive()) {
				connectionThread.interrupt();
				connectionThread = null;
			}
		}

		// These three receivers were registered unconditionally in onCreate, so they are always
		// unregistered here.
		unregisterReceiver(discoveryFinishedReceiver);
		unregisterReceiver(discoveryStartedReceiver);
		unregisterReceiver(deviceFoundReceiver);

		super.onDestroy();
	}

	public static void connect(LabelActivity context, BluetoothDevice device) {
		// context.new binds the task to that activity; THREAD_POOL_EXECUTOR lets it run beside
		// other AsyncTasks instead of waiting behind them on the serial default executor.
		context.new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BluetoothDevice[]{device});
	}

	public static void disconnect(LabelActivity context) {
		// Close and unregister failures are only logged; the widgets below are restored
		// regardless, returning the screen to its unconnected state.
		try {
			context.printerManager.close();
			if (context.disconnectCheck.isChecked()) {
				context.unregisterReceiver(context.aclReceiver);
			}
		} catch (Exception ex) {
			Log.e("BluetoothConnectMenu", ex.getMessage(), ex);
		}
		if (context.connectionThread != null) {
			if (context.connectionThread.isAlive()) {
				context.connectionThread.interrupt();
			}
		}

		context.connectButton.setText(context.getResources().getString(R.string.dev_conn_btn));
		context.deviceList.setEnabled(true);
		context.addressField.setEnabled(true);
		context.searchButton.setEnabled(true);
		Toast.makeText(context.activityContext, context.getResources().getString(R.string.bt_disconn_msg), Toast.LENGTH_SHORT).show();
	}

	public final void saveHistory() {
		// mkdir creates only the last directory level; FileWriter then overwrites the file, and a
		// null lastAddress leaves it empty, which onCreate later reads as no saved address.
		try {
			File dir = new File(tempDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
			Writer writer = new FileWriter(historyFile);
			if (lastAddress != null) {
				writer.write(lastAddress);
			}
			writer.close();
		} catch (final FileNotFoundException fiex) {
			Log.e("BluetoothConnectMenu", fiex.getMessage(), fiex);
		} catch (final IOException ex) {
			Log.e("BluetoothConnectMenu", ex.getMessage(), ex);
		}
	}

	/**
	 * mode picks the command set: 2, the default, sends JOURNAL and skips FORM, while any other
	 * value sends LABEL plus a sensing command for 0 or 1.
	 */
	public final class LabelPrinter  {
		public final CommandBuilder builder = new CommandBuilder();
		public int mode = 2;

		public final void printLabel(String name, String code, double price) throws UnsupportedEncodingException {
			builder.writeRaw("!");
			builder.writeByte(0);
			builder.writeByte(0);
			builder.writeByte(0);
			builder.writeByte(384);

			builder.reset();
			if (mode == 2) {
				builder.command("JOURNAL");
				builder.journalMode = true;
			} else {
				builder.command("LABEL");
				if(mode==0)
					builder.command("GAP-SENSE");
				else if(mode==1)
					builder.command("BAR-SENSE");
				builder.journalMode = false;
			}
			SimpleDateFormat timeStampFormat = 
					new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
			String dateText = timeStampFormat.format(new Date());
			builder.TEXT(5, 2, 0, 5, dateText);
			// Names longer than 40 characters are cut to their first 40.
			if (name.length() > 40) {
				name = name.substring(0, 40);
			}
			builder.TEXT(0, 2, 0, 49, name);
			// The price argument carries the line amount from printLabels; the cast truncates it,
			// so 2.75 is encoded as "2" in the Code 128 barcode and printed beside MIKTAR.
			String pcs = String.valueOf((int) price);
			builder.BARCODE("128", 2, 5, 96, pcs);

			builder.TEXT(0, 3, 0, 144, "MIKTAR");
			builder.TEXT(0, 3, 192, 144, pcs);
			// A 13-character code is printed as EAN13 with the code as text below; any other
			// non-empty code becomes Code 128 with a BARKOD caption; an empty code adds no
			// barcode.
			if (!code.isEmpty() && code.length() == 13) {
				builder.BARCODE("EAN13", 1, 0, 185, code);
				builder.TEXT(0, 3, 0, 231, code);
			} else if (!code.isEmpty()) {
				builder.BARCODE("128", 2, 5, 195, code);
				builder.TEXT(0, 3, 0, 235, "BARKOD");
				builder.TEXT(0, 3, 192, 235, code);
			}

			//Store Info
			HashMap<String, String> firmInfo = dbHelper.getFirmInfo();
			// Store name is FIRM_NAME when the firm info map has entries, else empty.
			String storeInfo = 
					(firmInfo != null && firmInfo.size() != 0 
					? StringHelper.getString(firmInfo, "FIRM_NAME") : "");
			// Upper-cases the name, maps Turkish capitals with marks to plain letters and keeps 10
			// characters: "Çiçek Market" becomes "CICEK MARKET" and then "CICEK MARK".
			storeInfo = storeInfo.toUpperCase().replace("\u011e", "G")
					.replace("\u00dc", "U").replace("\u015e", "S").replace("\u0130", "I")
					.replace("\u00d6", "O").replace("\u00c7", "C");

			if (!storeInfo.isEmpty())
				if(storeInfo.length() > 10)
					storeInfo = storeInfo.substring(0, 10);

			builder.TEXT(0, 1, 86, 267, storeInfo);
			// FORM is sent only in label mode, before the PRINT that ends every label.
			if(!builder.journalMode) 
				builder.command("FORM");
			builder.command("PRINT");

			// Queue the command bytes for the printer
			PrinterDevice printerDevice = builder.device;
			// An unsupported builder.encoding raises the UnsupportedEncodingException this method
			// declares.
			byte[] bytes = ((StringBuffer) builder.buffer).toString().getBytes(builder.encoding);
			PrintJob job = new PrintJob(bytes);
			// The add and notify happen while holding the device's monitor, which notify requires,
			// and wake a thread waiting on that device to send the job.
			synchronized (printerDevice) {
				((Vector) printerDevice.queue).addElement(job);
				printerDevice.notify();
			}
			if (!printerDevice.blocking) {
				// Give the printer time to consume the queued data
				try {
					// Example: 900 bytes sleep 100 ms, 8 bytes sleep 8 ms, on the caller's thread.
					if (bytes.length > 10) {
						Thread.sleep(bytes.length / 9);
					} else {
						Thread.sleep(bytes.length);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A fresh buffer makes the next printLabel call start from an empty command list.
			builder.buffer = new StringBuffer();
		}
	}

    public final class ConnectTask extends AsyncTask<BluetoothDevice, Integer, Integer> {
        public final ProgressDialog progressDialog;

        public ConnectTask() {
            progressDialog = new ProgressDialog(LabelActivity.this);
        }

        @Override
        public final Integer doInBackground(BluetoothDevice... devices) {
            Integer result = 0;
            try {
            	printerManager.connect(devices[0]);
                lastAddress = devices[0].getAddress();
            } catch (IOException e) {
                Log.e("BluetoothConnectMenu", e.getMessage());
                result = -1;
            }
            return result;
        }

        @Override
        public final void onPostExecute(Integer result) {
            // On the UI thread: starts the ReaderTask thread, switches the connect button to
            // disconnect, locks device choice and search, and registers aclReceiver for connect
            // and disconnect broadcasts.
            if (result == 0) {
                connectionThread = new Thread(new ReaderTask());
                connectionThread.start();
                connectButton.setText(getResources().getString(R.string.dev_disconn_btn));
                deviceList.setEnabled(false);
                addressField.setEnabled(false);
                searchButton.setEnabled(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(activityContext, getResources().getString(R.string.bt_conn_msg), Toast.LENGTH_SHORT).show();
                if(disconnectCheck.isChecked()) {
                	registerReceiver(aclReceiver, 
                			new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
                	registerReceiver(aclReceiver, 
                			new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
                }
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertUtil.showAlert(activityContext, getResources().getString(R.string.bt_conn_fail_msg), getResources().getString(R.string.dev_check_msg));
            }
            super.onPostExecute(result);
        }

        @Override
        public final void onPreExecute() {
            // Shows the progress dialog before doInBackground starts; onPostExecute dismisses it
            // on both outcomes.
            progressDialog.setTitle(getResources().getString(R.string.bt_tab));
            progressDialog.setMessage(getResources().getString(R.string.connecting_msg));
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
