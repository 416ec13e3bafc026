/*
 * Order-status screen: the user picks a status label, a sort label, a start date and optionally a
 * customer. The query button hands these to QueryClickListener, which builds SQL from the public
 * fields; through QueryResultHandler it then refills orderHeads and shows it with
 * OrderHeadAdapter. OrderLine and OrderLineAdapter render order-line rows with the same
 * recycled-row pattern. UpdateStatusTask posts a JSON body to the server's status-update endpoint
 * and hands the reply to an UpdateStatusCallback. A flag keyed by the class name is true from
 * onCreate until onDestroy.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.handlers.ClickActionListener;
import app.handlers.MultiActionClickListener;
import app.handlers.MultiActionClickListener2;
import app.ui.AppUtils;
import app.ui.JsonRequest;
import app.ui.StringHelper;
import app.ui.ViewActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class OrderStatusActivity extends Activity {
    /**
     * Receives UpdateStatusTask's reply from onPostExecute, so on the UI thread, with whatever
     * JsonRequest.post returned. It is not called if the task is cancelled.
     */
    public interface UpdateStatusCallback {
        void onResult(JSONObject result);
    }

    public static final int DEFAULT_VALUE = 0;
    public int reservedA = 0;
    public int reservedB = 0;
    public int reservedC = 0;
    /**
     * Set by the first spinner. QueryClickListener tests it with contains against the Turkish
     * labels, and the first label, "Tümü", matches none, so it adds no status condition.
     */
    public String selectedStatus;
    /**
     * Set by the second spinner; a value containing "Cari" orders results by client reference,
     * anything else orders by date.
     */
    public String selectedSortOrder;
    /**
     * Holds the query start date as dd/MM/yyyy. QueryClickListener reads it on each query and
     * DateSetListener overwrites it.
     */
    public TextView dateText;
    public Button queryButton;
    public ListView listView;
    public BarposDatabase database;
    /**
     * Filled by QueryResultHandler and handed directly to OrderHeadAdapter, so the adapter shows
     * this same list. Both lists are set to null in onDestroy and are only created in onCreate.
     */
    public ArrayList<OrderHead> orderHeads;
    public ArrayList<OrderLine> orderLines;
    /**
     * Logical reference of the chosen customer; 0 means no customer condition is added to the
     * query.
     */
    public int clientRef = 0;

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);
        // Set true here and false in onDestroy, so the flag under this class name reflects whether
        // the screen currently exists.
        MyApplication.flagStore.setFlag(getClass().getName(), true);
        this.database = BarposDatabase.getInstance(this);
        AppUtils.styleActionBar(getActionBar(), "Siparişler");
        this.orderHeads = new ArrayList<>();
        this.orderLines = new ArrayList<>();
        // QueryClickListener picks its status filter by substring match on these labels, so
        // changing a label's text changes or removes its filter.
        final String[] docTypes = {"Tümü", "Bekleyenler", "Sevk Edilenler", "Öneri"};
        Spinner sp1 = findViewById(R.id.spListTypeFromGlobal);
        ArrayAdapter adp1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, docTypes);
        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(adp1);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public final void onItemSelected(AdapterView parent, View view, int position, long id) {
                selectedStatus = parent.getAdapter().getItem(position).toString();
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public final void onNothingSelected(AdapterView parent) {
            }
        });
        Spinner sp2 = findViewById(R.id.spListOrder);
        ArrayAdapter adp2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[]{"Cari", "Tarih"});
        adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp2.setAdapter(adp2);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public final void onItemSelected(AdapterView parent, View view, int position, long id) {
                selectedSortOrder = parent.getAdapter().getItem(position).toString();
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public final void onNothingSelected(AdapterView parent) {
            }
        });
        TextView rightText = findViewById(R.id.tvSorguTarih);
        this.dateText = rightText;
        // Starts the date at today, in the same dd/MM/yyyy shape DateSetListener writes.
        rightText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
        this.dateText.setOnClickListener(new ClickActionListener(this, 2));
        Button btn = findViewById(R.id.btnOrdersQuery);
        this.queryButton = btn;
        btn.setOnClickListener(new QueryClickListener(this));
        findViewById(R.id.btnOrdersCari).setOnClickListener(new ViewActionListener(4, this));
        AppUtils.disablePermanentMenuKey(this);
    }

    @Override // android.app.Activity
    public final void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK, so a cancelled pick keeps the previous clientRef. A
        // result without the extra sets 0, which drops the customer condition.
        if (reqCode == 1 && resultCode == -1) {
            this.clientRef = data.getIntExtra("clcard_logicalref", 0);
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        MyApplication.flagStore.setFlag(getClass().getName(), false);
        this.orderHeads = null;
        this.orderLines = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        String u = HomeActivity.currentSalesman.code;
        // Goes home when no salesman code is set, since the query and the head adapter both read
        // HomeActivity.currentSalesman.code.
        if (u == null || u.isEmpty()) {
            AppUtils.goHome(this);
        }
    }

    public final class OrderLine {
        public final Double amount;
        public final String code;
        public final String name;
        public final Double price;
        public final Double shippedAmount;
        public final Double total;
        public final String unit;

        public OrderLine(Double amount, Double shippedAmount, String code, String name, String unit, Double price, Double total) {
            this.amount = amount;
            this.shippedAmount = shippedAmount;
            this.code = code;
            this.name = name;
            this.unit = unit;
            this.price = price;
            this.total = total;
        }
    }

    /**
     * Shows OrderLine rows, caching the looked-up TextViews in a holder stored as the row's tag so
     * recycled rows skip findViewById.
     */
    public final class OrderLineAdapter extends ArrayAdapter<OrderLine> {
        public Integer layoutRes = 0;
        public final int[] rowColors = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};

        public OrderLineAdapter(ArrayList objects, OrderStatusActivity activity, Integer layoutId) {
            super(activity, layoutId.intValue(), objects);
            this.layoutRes = layoutId;
        }

        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public final View getView(int pos, View convertView, ViewGroup parent) {
            OrderLine item = getItem(pos);
            OrderLineViewHolder holder;
            if (convertView == null) {
                holder = new OrderLineViewHolder();
                // attachToRoot is false because the ListView adds the returned row itself; passing
                // parent still applies its layout parameters.
                convertView = LayoutInflater.from(getContext()).inflate(this.layoutRes.intValue(), parent, false);
                holder.codeText = (TextView) convertView.findViewById(R.id.tvRowCode);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvRowName);
                holder.unitText = (TextView) convertView.findViewById(R.id.tvRowUnit);
                holder.amountText = (TextView) convertView.findViewById(R.id.tvRowAmount);
                holder.shippedText = (TextView) convertView.findViewById(R.id.tvRowShIppedamount);
                holder.priceText = (TextView) convertView.findViewById(R.id.tvRowPrice);
                holder.totalText = (TextView) convertView.findViewById(R.id.tvRowTotal);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.myColor);
                convertView.setTag(holder);
            } else {
                OrderLineViewHolder holder2 = (OrderLineViewHolder) convertView.getTag();
                holder = holder2;
            }
            holder.codeText.setText(item.code.trim());
            holder.nameText.setText(item.name.trim());
            holder.unitText.setText(item.unit.trim());
            // String.format uses the default locale, so 3.5 shows as 3.50 or 3,50 depending on the
            // device.
            holder.amountText.setText(String.format("%.2f", item.amount));
            holder.shippedText.setText(String.format("%.2f", item.shippedAmount));
            holder.priceText.setText(String.format("%.2f", item.price));
            holder.totalText.setText(String.format("%.2f", item.total));
            // Row 0 gets the first colour, row 1 the second, row 2 the first again.
            int colorPos = pos % this.rowColors.length;
            convertView.setBackgroundColor(this.rowColors[colorPos]);
            return convertView;
        }

        public final class OrderLineViewHolder {
            public TextView codeText;
            public TextView nameText;
            public TextView unitText;
            public TextView amountText;
            public TextView shippedText;
            public TextView priceText;
            public TextView totalText;
        }
    }

    /**
     * One order header built from a query row; OrderHeadAdapter compares status with 1 to decide
     * whether the action button shows.
     */
    public final class OrderHead {
        public final Integer orderRef;
        public final String customerName;
        public final String documentNo;
        public final String ficheNo;
        public final Double total;
        public final String date;
        public final Short status;

        public OrderHead(Integer ref, String customer, String docNo, String ficheNo, Double total, String date, Short status) {
            this.orderRef = ref;
            this.customerName = customer;
            this.documentNo = docNo;
            this.ficheNo = ficheNo;
            this.total = total;
            this.date = date;
            this.status = status;
        }
    }

    /**
     * Shows OrderHead rows with the same holder-in-tag recycling as OrderLineAdapter, plus two
     * per-row buttons.
     */
    public final class OrderHeadAdapter extends ArrayAdapter<OrderHead> {
        public static final int DEFAULT_VALUE = 0;
        public Integer layoutRes = 0;
        public final OrderStatusActivity owner;

        public OrderHeadAdapter(ArrayList objects, OrderStatusActivity activity, Integer layoutId) {
            super(activity, layoutId.intValue(), objects);
            this.layoutRes = layoutId;
            this.owner = activity;
        }

        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public final View getView(int pos, View convertView, ViewGroup parent) {
            OrderHead item = getItem(pos);
            OrderHeadViewHolder holder;
            if (convertView == null) {
                holder = new OrderHeadViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(this.layoutRes.intValue(), parent, false);
                holder.customerText = (TextView) convertView.findViewById(R.id.tvDocCustomer);
                holder.docNumberText = (TextView) convertView.findViewById(R.id.tvDocNumber);
                holder.ficheNoText = (TextView) convertView.findViewById(R.id.tvDocFicheNo);
                holder.totalText = (TextView) convertView.findViewById(R.id.tvTotal);
                holder.dateText = (TextView) convertView.findViewById(R.id.tvDocDate);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.myColor);
                holder.actionButton = (Button) convertView.findViewById(R.id.tvDocButton);
                holder.viewButton = (Button) convertView.findViewById(R.id.tvDocButtonView);
                convertView.setTag(holder);
            } else {
                OrderHeadViewHolder holder2 = (OrderHeadViewHolder) convertView.getTag();
                holder = holder2;
            }
            holder.customerText.setText(item.customerName);
            holder.ficheNoText.setText(item.ficheNo);
            TextView textView = holder.docNumberText;
            String str = item.documentNo;
            // An empty document number is shown as "-" so the cell is never blank.
            if (str.isEmpty()) {
                str = "-";
            }
            textView.setText(str);
            holder.dateText.setText(item.date);
            holder.totalText.setText(String.format("%.2f", item.total));
            // Only status 1 rows, and only for a salesman whose code starts with PATRON, show the
            // action button. INVISIBLE still reserves its space, so every row keeps the same
            // layout.
            if (item.status.shortValue() == 1 && HomeActivity.currentSalesman.code.startsWith("PATRON")) {
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.INVISIBLE);
            }
            // Listeners are bound on every call, not just on inflation, because a recycled row may
            // now show a different OrderHead.
            holder.actionButton.setOnClickListener(new MultiActionClickListener2(this, 2, item));
            holder.viewButton.setOnClickListener(new MultiActionClickListener(this, 5, item));
            // Background colours cycle through AppUtils.colors by position, so the pattern repeats
            // every colors.length rows.
            int colorIdx = pos % AppUtils.colors.length;
            convertView.setBackgroundColor(AppUtils.colors[colorIdx]);
            return convertView;
        }

        public final class OrderHeadViewHolder {
            public TextView customerText;
            public TextView docNumberText;
            public TextView ficheNoText;
            public TextView totalText;
            public TextView dateText;
            public Button actionButton;
            public Button viewButton;
        }
    }

    /**
     * Posts requestBody over HTTP to the status-update endpoint on MyApplication.serverHost while
     * a cancelable progress dialog is shown. Set callback before the task finishes to receive the
     * reply.
     */
    public final class UpdateStatusTask extends AsyncTask<String, Void, JSONObject> {
        public final ProgressDialog progressDialog;
        public final JSONObject requestBody;
        public String url;
        public UpdateStatusCallback callback;

        public UpdateStatusTask(JSONObject requestBody) {
            this.url = "";
            progressDialog = new ProgressDialog(OrderStatusActivity.this);
            this.requestBody = requestBody;
            this.url = StringHelper.appendBoth(new StringBuilder("HTTP://"), MyApplication.serverHost, "/api/LogoOrderUpdate/updateStatus");
        }

        @Override // android.os.AsyncTask
        public final void onPreExecute() {
            progressDialog.setMessage("Lütfen Bekleyiniz ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override // android.content.DialogInterface.OnCancelListener
                public final void onCancel(DialogInterface arg0) {
                    // cancel(true) tries to interrupt the request. A cancelled AsyncTask runs
                    // onCancelled instead of onPostExecute, so the callback is not called.
                    cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override // android.os.AsyncTask
        public final JSONObject doInBackground(String... params) {
            // Runs on a background thread; the execute arguments are ignored because the URL and
            // body come from the constructor.
            return JsonRequest.post(url, requestBody);
        }

        @Override // android.os.AsyncTask
        public final void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
