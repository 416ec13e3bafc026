/*
 * Lets a user check document lines against the amounts scanned for them, then post or confirm the
 * result. onCreate fills the warehouse spinner, applies settings and opens the filter dialog,
 * whose confirm button hands the chosen workflow title, dates and source warehouse to
 * InvoiceCheckClickListener; showDocumentSelection lists the matching documents in a table.
 * ItemRowAdapter draws each InvoiceLine and colors it by comparing scanned and requested amounts.
 * saveInvoiceCheck validates the lines, then in modes 2 and 3 builds and saves a stock document
 * through DocumentPoster from the header, the lines, split amounts and discount rows, and in mode
 * 1 reports the invoice to the server. state, amounts, drivers and selectedWarehouse are shared
 * between the dialogs and the save, and showFilterDialog resets state and amounts every time it
 * runs.
 */
package com.lanterex.mobile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.core.CodeLabel;
import app.core.AppSettings;
import app.handlers.DismissClickListener2;
import app.handlers.FilterPredicate2;
import app.handlers.MultiActionClickListener;
import app.handlers.MultiActionClickListener2;
import app.ledger.CardCollection;
import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.RecordField;
import app.ui.AppUtils;
import app.ui.BarcodeEntryKeyListener;
import app.ui.CallbackHandler;
import app.ui.DialogClickListener;
import app.ui.HttpJsonTask;
import app.ui.InvoiceCheckActionClickListener;
import app.ui.InvoiceCheckClickListener;
import app.ui.InvoiceFilterDialogListener;
import app.ui.ItemMatchPredicate;
import app.ui.ReportUtils;

import app.util.CollectionFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("ConstantConditions")
public class InvoiceCheckActivity extends Activity
{
	//region VARIABLES
	public ListView listView;
	/**
	 * Adapter over the lines being checked; saveInvoiceCheck does nothing while it is null and
	 * reads every line through it, and it is cleared after a successful post and on destroy.
	 */
	public ItemRowAdapter itemAdapter;
	/**
	 * Values copied into the posted document's header fields in saveInvoiceCheck; its eInvoiceType
	 * also decides whether driver entries are required and which e-document detail table receives
	 * them.
	 */
	public InvoiceHeader header;
	/**
	 * Set false in onCreate when work value 106 contains HAYIR, at which point the amount entry
	 * field is also hidden.
	 */
	public boolean amountEntryEnabled = true;
	/**
	 * Lines of the loaded documents; the promotion step of saveInvoiceCheck searches it through
	 * CallbackHandler, and it is emptied after a successful post and on destroy.
	 */
	public ArrayList<InvoiceLine> items;
	/**
	 * Replaced by a fresh CheckState each time the filter dialog opens; its mode selects the save
	 * path, mode 1 reporting to the server and modes 2 and 3 posting a stock document.
	 */
	public CheckState state;
	/**
	 * Taken in onCreate before showFilterDialog runs, because the dialog reads the warehouse list
	 * from it.
	 */
	public BarposDatabase database;
	/**
	 * Counts workflow spinner callbacks; only callbacks after the first one store the picked
	 * title.
	 */
	public int spinnerChangeCount=0;
	public int filterDialogState;
	/**
	 * Code of the warehouse chosen in the onCreate spinner, 0 for the blank placeholder entry.
	 * saveInvoiceCheck stores it as a setting and requires a non-zero value in every mode but 1.
	 */
	public Integer selectedWarehouse=null;
	/**
	 * View of the current filter dialog, kept so onActivityResult can write the chosen client's
	 * definition into it; dropped on destroy.
	 */
	public View dialogView = null;
	public static final int   NONE             =0;
	/**
	 * Amount entries with special codes for individual lines, emptied whenever the filter dialog
	 * opens. When saving, a line with matching entries is posted as one row per entry instead of
	 * one row with its scanned amount.
	 */
	public final ArrayList<LineAmount> amounts          =new ArrayList<>();
	public int fieldCounter=0;
	public final TableRow[] fieldTemp      =new TableRow[1];
	public int fieldCounter2=0;
	/**
	 * Driver and plate entries; when header.eInvoiceType is not 0 at least one is needed to save,
	 * and each is written into numbered fields of the e-document detail row.
	 */
	public ArrayList<DriverInfo> drivers=new ArrayList<>();
	//endregion

	//region NESTED CLASS'es

	//region INVOICE HEADER
	public static final class InvoiceHeader
	{
		/**
		 * Sent as InvoiceId in the mode 1 server check.
		 */
		public int invoiceId = 0;
		public int clientRef=0;
		public int salesmanRef=0;
		public int payDefRef=0;
		public double reportRate =0.0;
		public int trCurrency=0;
		public double trRate=0.0;
		public int genExcType=0;
		public int lineExcType=0;
		/**
		 * Written as SHPAGNCOD only when e-despatch is on; null or empty is then posted as 1.
		 */
		public String shipAgentCode="";
		/**
		 * 0 means no e-document; 1 fills EINVOICEDET, any other value EARCHIVEDET, and any
		 * non-zero value requires driver entries before saving.
		 */
		public int eInvoiceType =0;
	}
	//endregion

	//region INVOICE LINE
	public static final class InvoiceLine
	{
		/**
		 * 1 marks a promotion line: the row shows a promotion suffix and saving is refused while
		 * such a line has nothing scanned; any non-zero value keeps the line out of the item rows
		 * of the posted document.
		 */
		public final Integer promotionFlag;
		//region COLUMNS
		public Double requestedAmount;
		/**
		 * Compared with requestedAmount to pick lineState and posted as the line's AMOUNT when no
		 * split entries exist.
		 */
		public Double scannedAmount;
		/**
		 * Only displayed by the row adapter; nothing here recomputes it from the other two
		 * amounts.
		 */
		public Double amountDiff;
		public String itemName;
		public String itemCode;
		public String unitName;
		public Integer unitRef;
		public Integer stockRef;
		public Integer orderTransRef;
		/**
		 * Recomputed from the amounts by ItemRowAdapter.getView each time the row is drawn, and
		 * only used there to pick the row colors.
		 */
		public byte lineState;
		public String lineExplanation;
		public String specialCode;
		public String specialCode1;
		/**
		 * Holds the constructor's prVatFlag argument; getPrPrice returns it and the save writes it
		 * to PRPRICE.
		 */
		public Double vatIncludedFlag;
		/**
		 * Posted as PRICE, with VAT divided out first when vatIncluded is 1.
		 */
		public Double price;
		public Double reportRate;
		public Integer priceCurrency;
		/**
		 * Returned by getTrRate and written to the line's TRRATE field.
		 */
		public Double usRef;
		/**
		 * Returned by getUsRef and written to the line's USREF field.
		 */
		public Integer priceCurrencyRef;
		/**
		 * Returned by getTrCurrency and written to the line's TRCURR field.
		 */
		public Double trCurrencyRate;
		/**
		 * Returned by getVatRate; the save uses it as the VAT percentage for the net price and the
		 * VAT field.
		 */
		public Double prPrice;
		/**
		 * Shown on the row after the Fiili Stok label and returned by getVat; saving flags any
		 * line whose scanned amount exceeds it.
		 */
		public Double vatRate;
		public Double priceRate;
		public Integer variantRef;
		public Double uinfo1;
		public Double uinfo2;
		/**
		 * When 1, the price is treated as VAT-inclusive and reduced to a net price before posting.
		 */
		public Integer vatIncluded;
		public Integer orderFicheRef;
		public String uinfoText1;
		public String uinfoText2;
		/**
		 * Posted as DELVRYCODE.
		 */
		public String deliveryCode;
		//endregion

		//region CONSTRUCTOR
		public InvoiceLine(Double requestedAmount, Double scannedAmount, Double amountDiff,
		                   String itemName, String itemCode,
		                   String unitName, Integer unitRef, Integer stockRef, Integer orderTransRef,
		                   Double price,
		                   Double prPrice,
		                   Integer priceCurrencyRef,
		                   Double uinfo1, Double uinfo2, Integer vatIncluded, String lineExplanation, Double reportRate, Integer currency, Double priceRate,Double usRef,Double trCurrencyRate,Double vatRate,Double prVatFlag,
		                   Integer variantRef,Integer orderFicheRef,String uinfoText1,String uinfoText2,
		                   String specialCode1,String deliveryCode,String specialCode,Integer promotionFlag)
		{
			// Arguments are stored as given apart from renames: currency goes to priceCurrency and
			// prVatFlag to vatIncludedFlag.
			this.requestedAmount = requestedAmount;
			this.scannedAmount = scannedAmount;
			this.amountDiff = amountDiff;
			this.itemName = itemName;
			this.itemCode = itemCode;
			this.unitName = unitName;
			this.unitRef = unitRef;
			this.stockRef=stockRef;
			this.orderTransRef=orderTransRef;
			// Starts at 0; the row adapter sets the real state when the line is drawn.
			lineState = 0;
			this.price=price;
			this.prPrice=prPrice;
			this.priceCurrencyRef=priceCurrencyRef;
			this.uinfo1=uinfo1;
			this.uinfo2=uinfo2;
			this.vatIncluded=vatIncluded;
			this.lineExplanation=lineExplanation;
			this.reportRate=reportRate;
			this.priceCurrency=currency;
			this.priceRate=priceRate;
			this.usRef=usRef;
			this.trCurrencyRate=trCurrencyRate;
			this.vatRate=vatRate;
			this.vatIncludedFlag=prVatFlag;
			this.variantRef=variantRef;
			this.orderFicheRef=orderFicheRef;
			this.uinfoText1=uinfoText1;
			this.uinfoText2=uinfoText2;
			this.specialCode1=specialCode1;
			this.deliveryCode=deliveryCode;
			this.specialCode=specialCode;
			this.promotionFlag=promotionFlag;
		}
		//endregion

		//region METHODs

		public final String getDeliveryCode() {
			return deliveryCode;
		}

		public final Integer getStockRef() {
			return stockRef;
		}

		public final Integer getOrderTransRef() {
			return orderTransRef;
		}

		public final String getSpecialCode() {
			return specialCode;
		}

		public final Integer getPromotionFlag() {
			return promotionFlag;
		}

		public final String getLineExplanation() {
			return lineExplanation;
		}

		public final Double getRequestedAmount() {
			return requestedAmount;
		}

		public final Double getScannedAmount() {
			return scannedAmount;
		}

		/**
		 * Returns vatRate, the value the row shows as stock.
		 */
		public final Double getVat() {
			return vatRate;
		}

		public final Integer getOrderFicheRef() {
			return orderFicheRef;
		}

		public final Integer getPriceCurrency() {
			return priceCurrency;
		}

		/**
		 * Returns vatIncludedFlag, which the save writes to PRPRICE.
		 */
		public final Double getPrPrice() {
			return vatIncludedFlag;
		}

		public final Double getPriceRate() {
			return priceRate;
		}

		public final Double getPrice() {
			return price;
		}

		public final Double getReportRate() {
			return reportRate;
		}

		/**
		 * Returns trCurrencyRate, which the save writes to TRCURR.
		 */
		public final Double getTrCurrency() {
			return trCurrencyRate;
		}

		/**
		 * Returns usRef, which the save writes to TRRATE.
		 */
		public final Double getTrRate() {
			return usRef;
		}

		public final Double getUinfo1() {
			return uinfo1;
		}

		public final Double getUinfo2() {
			return uinfo2;
		}

		public final Integer getUomRef() {
			return unitRef;
		}

		/**
		 * Returns priceCurrencyRef, which the save writes to USREF.
		 */
		public final Integer getUsRef() {
			return priceCurrencyRef;
		}

		public final Integer getVariantRef() {
			return variantRef;
		}

		/**
		 * Returns prPrice, which the save uses as the VAT percentage.
		 */
		public final Double getVatRate() {
			return prPrice;
		}

		/**
		 * Returns vatIncluded; 1 makes the save strip VAT from the price.
		 */
		public final Integer getVatIncludedFlag() {
			return vatIncluded;
		}
		//endregion
	}
	//endregion

	//region LINE AMOUNT
	public static final class LineAmount
	{
		/**
		 * One amount entry with its special code; when the save finds entries for a line through
		 * FilterPredicate2 and ItemMatchPredicate, each becomes its own document row with this
		 * amount as AMOUNT and this code as SPECODE.
		 */
		public final Integer ref;
		public final String specialCode;
		public final double amount;

		public final String getSpecialCode() {
			return specialCode;
		}

		public final double getAmount() {
			return amount;
		}

		public LineAmount(Integer ref, String specialCode, double amount)
		{
			this.ref=ref;
			this.specialCode=specialCode;
			this.amount=amount;
		}
	}
	//endregion

	//region ITEM ROW ADAPTER
	public static final class ItemRowAdapter extends ArrayAdapter<InvoiceLine>
	{
		//region CONSTRUCTOR
		public ItemRowAdapter(ArrayList<InvoiceLine> items, Context context) {
			// Backs the list with the given items list and inflates invoice_check_row for each
			// row.
			super(context, R.layout.invoice_check_row, items);
		}
		//endregion

		//region ROW VIEW HOLDER
		@SuppressWarnings("UnusedAssignment")
		public final class RowViewHolder
		{
			/**
			 * Child views of one row, cached as the row view's tag so recycled rows skip the
			 * findViewById lookups.
			 */
			public TextView nameView;
			public TextView codeView;
			public TextView unitView;
			public TextView demandView;
			public TextView scannedView;
			public TextView diffView;
			public View colorBar;
			public TextView specialView1;
			public TextView specialView2;
			public TextView specialView3;
			public CardView cardView;
		}
		//endregion


		//region AVAILABLE ROW COLORS
		public final int[] rowColors = {
				Color.parseColor("#F0F0F0"),
				Color.parseColor("#D2E4FC")
		};
		//endregion

		//region GET ROW VIEW
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent)
		{
			// Reuses convertView when the list hands one back, rebinds every text from the line,
			// recomputes lineState and colors the row from it; cards alternate between the two
			// rowColors by position parity, so rows 0, 2 and 4 share one background.
			ItemRowAdapter.RowViewHolder rowViewHolder;
			final InvoiceLine item = getItem(position);

			if (convertView == null)
			{
				rowViewHolder = new RowViewHolder();
				// attachToRoot is false because the ListView adds the row itself.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.invoice_check_row, parent, false);
				rowViewHolder.nameView = convertView.findViewById(R.id.name);
				rowViewHolder.codeView = convertView.findViewById(R.id.code);
				rowViewHolder.unitView = convertView.findViewById(R.id.unitName);
				rowViewHolder.demandView = convertView.findViewById(R.id.Satir_Miktar);
				rowViewHolder.scannedView = convertView.findViewById(R.id.Okutulan_Miktar);
				rowViewHolder.diffView = convertView.findViewById(R.id.Fark_Miktar);
				rowViewHolder.specialView1 = convertView.findViewById(R.id.ozelkod);
				rowViewHolder.specialView2 = convertView.findViewById(R.id.ozelkodTwo);
				rowViewHolder.specialView3 = convertView.findViewById(R.id.ozelkodThree);
				rowViewHolder.colorBar = convertView.findViewById(R.id.myColor);
				rowViewHolder.cardView=convertView.findViewById(R.id.cardView);
				convertView.setTag(rowViewHolder);
			}
			else
			{
				// A recycled row already carries the holder stored as its tag when it was first
				// inflated.
				rowViewHolder = (ItemRowAdapter.RowViewHolder) convertView.getTag();
			}

			// nameView gets the item code and codeView the item name, with a promotion suffix when
			// promotionFlag is 1.
			rowViewHolder.nameView.setText(item.itemCode);
			rowViewHolder.codeView.setText(item.itemName +( (item.promotionFlag == 1) ? " -> [Promosyon]" : ""));
			// String.format uses the default locale, so the decimal separator follows the device;
			// vatRate is the value shown after the stock label.
			rowViewHolder.unitView.setText("Birim :" +item.unitName + "  Fiili Stok :"+String.format("%.2f",item.vatRate));
			rowViewHolder.demandView.setText(String.format("%.2f",item.requestedAmount)+" ");
			rowViewHolder.scannedView.setText(String.format("%.2f",item.scannedAmount)+" ");
			rowViewHolder.diffView.setText(String.format("%.2f",item.amountDiff) +" ");
			rowViewHolder.specialView1.setText(item.uinfoText1);
			rowViewHolder.specialView2.setText(item.uinfoText2);
			rowViewHolder.specialView3.setText(item.specialCode1);


			// Scanned 0 gives 0; requested 10 with scanned 4 gives 1, scanned 10 gives 2, scanned
			// 12 gives 3. A negative scanned amount below the requested one matches no branch and
			// leaves lineState as it was.
			if (item.scannedAmount == 0)
			{       // 0 --> Hiç Miktarı okutulmamış
				item.lineState = 0;
			} else if (item.scannedAmount > 0 && item.scannedAmount < item.requestedAmount)
			{   // 1 --> Eksiği var
				item.lineState = 1;
			} else if (item.scannedAmount.equals(item.requestedAmount))
			{       // 2 --> Her şey yolunda
				item.lineState = 2;
			} else if (item.scannedAmount > item.requestedAmount)
			{   // 3 --> Fazlası var
				item.lineState = 3;
			}

			// Only states 1 to 3 color the difference text; the default, which covers state 0,
			// just clears the color bar.
			switch (item.lineState)
			{
				default :
				{
					rowViewHolder.colorBar.setBackgroundColor(Color.TRANSPARENT);
				}
				break;

				case 1 :
				{
					rowViewHolder.diffView.setTextColor(Color.parseColor("#E65100"));
					rowViewHolder.colorBar.setBackgroundColor(Color.parseColor("#FFC107"));
				}
				break;

				case 2 :
				{
					rowViewHolder.diffView.setTextColor(Color.parseColor("#2E7D32"));
					rowViewHolder.colorBar.setBackgroundColor(Color.parseColor("#4CAF50"));
				}
				break;

				case 3 :
				{
					rowViewHolder.diffView.setTextColor(Color.parseColor("#C62828"));
					rowViewHolder.colorBar.setBackgroundColor(Color.parseColor("#F44336"));
				}
				break;
			}

			// Extra --> Renklendirme ...
			rowViewHolder.cardView.setCardBackgroundColor(rowColors[position % rowColors.length]);
			return convertView;
		}
		//endregion
	}
	//endregion

	//region DRIVER INFO
	public static final class DriverInfo
	{
		/**
		 * The constructor takes plate, tckNo, name, surname in that order, which differs from the
		 * field order.
		 */
		public final String plate;
		public final String surname;
		public final String tckNo;
		public final String name;

		public DriverInfo(String plate,String tckNo,String name,String surname)
		{
			this.plate=plate;
			this.surname=surname;
			this.tckNo=tckNo;
			this.name=name;
		}
	}
	//endregion

	//region CHECK STATE
	public static final class CheckState
	{
		public int mode=0; //NONE --> 0, Sales Invoice Check = 1,  Delivery Invoice Check = 2, Accepted Invoice Check = 3
		/**
		 * Used as the title of the document selection dialog.
		 */
		public String title = null;
		public String code = null;
		/**
		 * Set by onActivityResult for request code 1 from the clcard_logicalref extra, 0 when the
		 * extra is absent.
		 */
		public Integer clientRef = null;
		public String definition = null;
		public Short shortCode = null;
		/** Filter dialog dates as dd/MM/yyyy. */
		public String startDate = null;
		public String endDate = null;
		public String ficheNo = null;
		/** Warehouse number (L_CAPIWHOUSE.NR) the documents must come from; null for any. */
		public Integer sourceIndex = null;
	}
	//endregion

	//endregion

	//region METHODs

	/*---------------------------------------------------------------------------------------------------------------------------------------------
		ADD TABLE CELL
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	public static TextView addCell(InvoiceCheckActivity activity, TableRow row, String text, int visibility, int gravity)
	{
		// Builds a single-line body cell that ends in an ellipsis when too long; null text shows
		// as empty.
		TextView cell = new TextView(activity);
		cell.setText(text == null ? "" : text);
		cell.setVisibility(visibility);
		cell.setGravity(gravity);
		cell.setTextColor(Color.parseColor("#212121"));
		cell.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
		// Padding is given in dp and converted to pixels for the screen density; at density 2.0
		// this is 16 px sideways and 20 px vertically, truncated by the int cast.
		int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, activity.getResources().getDisplayMetrics());
		int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, activity.getResources().getDisplayMetrics());
		cell.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		cell.setMaxLines(1);
		cell.setEllipsize(TextUtils.TruncateAt.END);
		cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		row.addView(cell);
		// Returned so the caller can adjust the cell after it is in the row.
		return cell;
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	/*---------------------------------------------------------------------------------------------------------------------------------------------
		ADD TABLE HEADER CELL
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	public static void addHeaderCell(InvoiceCheckActivity activity, TableRow row, String text, int visibility, int gravity)
	{
		// Builds a bold single-line header cell and adds it to the row.
		TextView cell = new TextView(activity);
		cell.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.0F));
		cell.setText(text);
		cell.setVisibility(visibility);
		cell.setGravity(gravity);
		cell.setTextColor(Color.parseColor("#333333"));
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
		cell.setTypeface(null, Typeface.BOLD);
		cell.setMaxLines(1);
		cell.setEllipsize(TextUtils.TruncateAt.END);
		// setPadding takes raw pixels, so this is 8 px on every density, unlike the dp-based
		// padding in addCell.
		cell.setPadding(8, 0, 8, 0);
		row.addView(cell);
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	/*---------------------------------------------------------------------------------------------------------------------------------------------
		SHOW FILTER DIALOG
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	public final void showFilterDialog()
	{
		// Opening the dialog starts a new check: entered split amounts and the previous CheckState
		// are discarded.
		if (amounts != null) amounts.clear();

		//region INITIAL SETTINGS
		state = new CheckState();
		state.shortCode = null;
		// One-element array so the anonymous spinner listener can replace the title while
		// InvoiceCheckClickListener reads the same array; Kontrollü Mal Sevkiyatı is the default.
		final String[] titles ={"Kontrollü Mal Sevkiyatı"};
		// Source warehouse code shared by reference: SourceSelectListener writes slot 0 and the
		// confirm listener reads it; 0 until a warehouse is picked.
		final Integer[] SOURCEINDEX={0};
		AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceCheckActivity.this);
		builder.setTitle("Uygulanacak Filitreler");
		dialogView = getLayoutInflater().inflate(R.layout.controlleditem, null);
		builder.setView(dialogView);
		final TextView TVInvCheckDateBegin   = dialogView.findViewById(R.id.tvInvCheckDateBegin);
		// Begins at today and is replaced by the stored KonrolluSevkBasTarihi setting when that is
		// non-empty; a failure reading the setting keeps today.
		TVInvCheckDateBegin.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
		try
		{
			String date=AppSettings.InstanceHolder.INSTANCE.getValue("KonrolluSevkBasTarihi");
			if (date != null && !date.isEmpty()) TVInvCheckDateBegin.setText(date);
		}
		catch (Exception ignored){}
		TVInvCheckDateBegin.setOnClickListener(new MultiActionClickListener2(this, 1, TVInvCheckDateBegin));
		final TextView	   TVInvCheckDateEnd = dialogView.findViewById(R.id.tvInvCheckDateEnd);
		// The end date always starts at today; no stored value is read for it.
		TVInvCheckDateEnd.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
		TVInvCheckDateEnd.setOnClickListener(new MultiActionClickListener(this, 4 , TVInvCheckDateEnd));
		final Spinner spWorkFlow = dialogView.findViewById(R.id.spControler);
		// The saved title is looked up among these strings with getPosition, so a stored value
		// only selects an entry when it matches one of them exactly.
		final ArrayAdapter workFlowAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"Satış Faturası Kontrolü","Kontrollü Mal Sevkiyatı","Kontrollü Mal Kabul"});
		workFlowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorkFlow.setAdapter(workFlowAdapter);
		spWorkFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The first callback the spinner delivers is skipped; later picks replace
				// titles[0] and are stored for the next time the dialog opens.
				spinnerChangeCount++;
				if (spinnerChangeCount > 1){
					String   activeTitle = parent.getItemAtPosition(position).toString();
					titles[0] = activeTitle;

					//Kaydedelim bir sonraki kullanım için
					AppSettings.InstanceHolder.INSTANCE.saveValue("CheckInvoıceForSales",titles[0]);
				}
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent) {}
		});
		Button btnCari = dialogView.findViewById(R.id.btnCari);
		// Tints the button with the color code held by HomeActivity.
		btnCari.getBackground().setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
		btnCari.setTextColor(Color.parseColor("#ffffff"));
		btnCari.setOnClickListener(new InvoiceCheckActionClickListener(this, 1));
		//endregion

		CodeLabel[] lookupSourceIndex = new CodeLabel[database.getWarehouseList(3 , HomeActivity.currentSalesman.userId).length + 1];

		// Slot 0 is a blank CodeLabel with code 0, so three warehouses give an array of four;
		// getWarehouseList is called twice, and both calls must return the same number of entries
		// for the array to be filled exactly.
		int lookupSourceIndexIndex = 0;
		lookupSourceIndex[0] = new CodeLabel(0,"");
		// The pre-increment writes the first warehouse to slot 1, after the placeholder.
		for (CodeLabel option : database.getWarehouseList(3 , HomeActivity.currentSalesman.userId)) lookupSourceIndex[++lookupSourceIndexIndex] = option;


		Spinner sources = dialogView.findViewById(R.id.spControlerSourceIndex);

		final ArrayAdapter sourceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,lookupSourceIndex);
		sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sources.setAdapter(sourceAdapter);
		// Picking the blank entry writes 0 into SOURCEINDEX[0].
		sources.setOnItemSelectedListener(new SourceSelectListener(SOURCEINDEX));

		String active;
		try
		{
			// A stored non-empty title overrides the default in titles[0]; when reading fails,
			// active becomes empty.
			active=AppSettings.InstanceHolder.INSTANCE.getValue("CheckInvoıceForSales");
			if (active!=null && active.length() != 0) titles[0]=active;
		}
		catch (Exception e){active="";}

		// Moves the workflow spinner to the stored title's position in the same adapter.
		spWorkFlow.setSelection(workFlowAdapter.getPosition(active));

		// The listener gets the arrays and views themselves, so on click it reads whatever title,
		// dates and source warehouse are current then.
		builder.setPositiveButton("SORGULA", new InvoiceCheckClickListener(this, titles, TVInvCheckDateBegin, TVInvCheckDateEnd, SOURCEINDEX));
		builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				// Cancelling the filters finishes the whole activity, not just the dialog.
				finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	/*---------------------------------------------------------------------------------------------------------------------------------------------
		SHOW DOCUMENT SELECTION
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	public final void showDocumentSelection()
	{
		// The documents found for the filter are listed in a table; the checked ones are loaded
		// as the list to check.
		LinearLayout layout = new LinearLayout(this);
		// A table inside a horizontal scroll view inside a vertical one lets a wide, long result
		// scroll both ways.
		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
		TableLayout table = new TableLayout(this);
		horizontalScrollView.addView(table);
		scrollView.addView(horizontalScrollView);
		layout.addView(scrollView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only SEÇ or İPTAL closes it.
		builder.setTitle(state.title).setView(layout).setCancelable(false);
		// The confirm listener gets the table and its containers so it can work on them when SEÇ
		// is pressed.
		builder.setPositiveButton("SEÇ", new DispatchConfirmListener(horizontalScrollView, layout, scrollView, table, this));
		builder.setNegativeButton("İPTAL", null);
		builder.create().show();
		// Runs the search at once by calling the search listener directly, so the table fills
		// while the dialog is already showing.
		new DispatchSearchClickListener(this, table).onClick(table);
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	/*--------------------------------------------------------------------------------------------------------------------------------------------- 1
		SAVE INVOICE CHECK
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	public final void saveInvoiceCheck()
	{
		// Nothing has been loaded yet, so there is nothing to save.
		if (itemAdapter == null) return;
		// Stored before any check, so the warehouse is remembered even when the save is refused;
		// selectedWarehouse must already be set by the warehouse spinner, and onCreate reselects
		// this value on the next start.
		AppSettings.getInstance().saveValue("controlledShippingWarehouse",selectedWarehouse.toString());

		// True when a line with a scanned amount belongs to an item whose ITEMS.CANCONFIGURE is 1
		// but has variantRef 0; one such line stops the save.
		boolean cash=false;
		for (int i=0; i < itemAdapter.getCount(); i ++)
		{
			if ((!itemAdapter.getItem(i).getScannedAmount().equals(0.0)) && (Integer.valueOf(database.queryInt("ITEMS","CANCONFIGURE","LOGICALREF=?",new String[]{String.valueOf(itemAdapter.getItem(i).getStockRef())})).equals(1)) && itemAdapter.getItem(i).getVariantRef() == 0)
			{
				cash=true;
				break;
			}
		}

		if (cash)
		{
			AppUtils.showToast(this, "Variantı olmayan satırlar var!");
			return;
		}


		// Every mode but 1 needs a real warehouse; null or the placeholder code 0 stops here.
		if ((state.mode != 1) && ( (selectedWarehouse == null) || (selectedWarehouse==0)))
		{
			AppUtils.showToast(this, "Ambar Seçilmemiş!");
			return;
		}

		/*
			Bir kaydedecek kaydettireceğiz.
		*/
		boolean overWarning=false;
		boolean overMinus  =false;
		boolean inputOne   =false;
		boolean unMatchAmount =false;
		boolean promotionAmount=false;
		// One pass sets five flags: overWarning if any scanned amount exceeds its requested
		// amount, unMatchAmount if any differs from it, inputOne if any is non-zero, overMinus if
		// any exceeds getVat, promotionAmount if a promotion line has nothing scanned. Requested
		// 5, scanned 7 and getVat 6 set all but promotionAmount.
		for (int i=0; i < itemAdapter.getCount(); i++)
		{
			if (itemAdapter.getItem(i).getScannedAmount() > itemAdapter.getItem(i).getRequestedAmount())
			{
				overWarning=true;
			}
			if (!itemAdapter.getItem(i).getScannedAmount().equals(itemAdapter.getItem(i).getRequestedAmount()))
			{
				unMatchAmount=true;
			}
			if (!itemAdapter.getItem(i).getScannedAmount().equals(0.0))
			{
				inputOne=true;
			}
			if (itemAdapter.getItem(i).getScannedAmount() > itemAdapter.getItem(i).getVat())
			{
				overMinus=true;
			}
			if ( (itemAdapter.getItem(i).getPromotionFlag().equals(1)) && (itemAdapter.getItem(i).getScannedAmount().equals(0.0)))
			{
				promotionAmount=true;
			}
		}

		boolean transferPass = false;

		// Work value 62 decides whether the lines may be transferred: 0 or 2 always pass, 1 passes
		// only with no over-requested and no over-stock lines, and an empty or other value never
		// passes. With 1 and a line of requested 5, scanned 7, transferPass stays false.
		String value=database.getWorkValue(62);

		if (!value.isEmpty() &&
			(value.trim().equals("0") ||
			(value.trim().equals("1") && !overWarning && !overMinus) ||
			value.trim().equals("2")))
		{
			transferPass=true;
		}

		// These warnings only show toasts; in modes 2 and 3 the post below also needs
		// transferPass, so nothing is saved after them.
		if (!transferPass && (state.mode == 2 || state.mode == 3) && overWarning)
		{
			AppUtils.showToast(this, "Fazla girişi olan kayıtlar var");
		}

		if (!transferPass && (state.mode == 2 || state.mode == 3) && overMinus)
		{
			AppUtils.showToast(this, "Sipariş Miktarı Stok Miktarından fazla");
		}

		// Also only a toast; posting in modes 2 and 3 requires inputOne, while the mode 1 server
		// check does not.
		if (!inputOne)
				AppUtils.showToast(this, "Hiç Giriş yapılmamış");

		// In mode 1 without a pass, mismatching lines end the save here; otherwise an unscanned
		// promotion line ends it, and only when neither applies does saving go on.
		if (!transferPass && (state.mode == 1) && unMatchAmount)
		{
			AppUtils.showToast(this, "Uyuşmayan satırlar var");
		}
		else if (promotionAmount) {
			AppUtils.showToast(this, "Promosyon satırı(ları) var, miktar girişi yapılmamış!");
		}
		else
		{
			// Decimal places for net prices: 2 unless work info value 60 is numeric.
			Integer decimalCount = 2;

			try
			{
				String value1 = database.getWorkInfoValue(60);
				if (!value1.isEmpty() && ReportUtils.isNumeric(value1)) decimalCount=Integer.valueOf(value1);
			}
			catch (Exception ignored) {}

			// With an e-document type set, at least one driver must be entered; otherwise the
			// driver toast after this block is shown instead.
			if (header.eInvoiceType==0 || drivers.size()!=0)
			{
				// Only modes 2 and 3 post a document, and only when the lines passed the transfer
				// rule and something was scanned.
				if ((state.mode==2 || state.mode==3) && header!=null && transferPass && inputOne)
				{
					/*--------------------------------------------------------------------------------------------------------------------------------------------- 5
						FILL IN SOURCE INFO
						---------------------------------------------------------------------------------------------------------------------------------------------*/
					HashMap<String, Integer> sourceMap = loadSourceInfo(selectedWarehouse);
					// Unboxes the warehouse number, division number and cost group that
					// loadSourceInfo read from the warehouse JSON.
					int sourceIndex = sourceMap.get("SOURCEINDEX");
					int branch = sourceMap.get("BRANCH");
					int sourceCostGroup = sourceMap.get("SOURCECOSTGRP");
					/*---------------------------------------------------------------------------------------------------------------------------------------------*/

					DbHolder tkDbHandle = new DbHolder(this);
					tkDbHandle.markInitialized();
					DocumentPoster docPoster  = tkDbHandle.getTable(5);
					docPoster.addLines();

					/*--------------------------------------------------------------------------------------------------------------------------------------------- 6
						FILL IN HEADER INFO
						---------------------------------------------------------------------------------------------------------------------------------------------*/
					docPoster.getRecords().getField("TRCODE").setValue((state.mode == 2)?8:1);
					docPoster.getRecords().getField("CLIENTREF").setValue(header.clientRef);
					// Today's date as yyyy-MM-dd; the GUID below is new on every save.
					docPoster.getRecords().getField("DATE_").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					docPoster.getRecords().getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
					docPoster.getRecords().getField("SALESMANREF").setValue(header.salesmanRef);
					docPoster.getRecords().getField("CYPHCODE").setValue("");
					docPoster.getRecords().getField("REPORTRATE").setValue(header.reportRate);
					docPoster.getRecords().getField("TRCURR").setValue(header.trCurrency);
					docPoster.getRecords().getField("TRRATE").setValue(header.trRate);
					docPoster.getRecords().getField("GENEXCTYP").setValue(header.genExcType);
					docPoster.getRecords().getField("LINEEXCTYP").setValue(header.lineExcType);
					docPoster.getRecords().getField("SOURCEINDEX").setValue(sourceIndex);
					docPoster.getRecords().getField("PAYDEFREF").setValue(header.payDefRef);
					docPoster.getRecords().getField("EINVOICE").setValue(header.eInvoiceType);
					int eTransportType = 0;

					// E-despatch is 1 only when work value 85 is EVET, and SHPAGNCOD is filled
					// only then.
					if (database.hasWorkValue(85, "EVET") == true) eTransportType = 1;
					docPoster.getRecords().getField("EDESPATCH").setValue(eTransportType);
					if (eTransportType != 0 ) docPoster.getRecords().getField("SHPAGNCOD").setValue( (header.shipAgentCode==null || header.shipAgentCode.isEmpty()) ? "1" : header.shipAgentCode );
					else docPoster.getRecords().getField("SHPAGNCOD").setValue("");
					docPoster.getRecords().getField("BRANCH").setValue(branch);
					docPoster.getRecords().getField("SOURCECOSTGRP").setValue(sourceCostGroup);

					/*--------------------------------------------------------------------------------------------------------------------------------------------- 7
						FILL IN THE LINES
					 	---------------------------------------------------------------------------------------------------------------------------------------------*/
					CardCollection stLines = docPoster.getRecords().getField("STLINE").getLines();
					// Set once a row is added; without it no document is saved. linePrice holds
					// the last rounded net price.
					boolean processFlag = false;
					Double linePrice = null;
					for (int i=0; i < itemAdapter.getCount(); i++)
					{
						if (itemAdapter.getItem(i).getScannedAmount().equals(0.0)) continue;
						// Promotion lines are not posted on their own; their LINETYPE 1 rows come
						// from TEMP_DISPATCH_CHECK under the parent line below.
						if (!itemAdapter.getItem(i).getPromotionFlag().equals(0)) continue;

						ArrayList<LineAmount> amountList;

						// When any amount entry matches line i, the line is posted as one row per
						// matching entry instead of one row for its scanned amount.
						LineAmount outObj = (LineAmount) CollectionFilter.findFirst(amounts, new FilterPredicate2(i, 1, InvoiceCheckActivity.this));

						if (outObj != null) // specialAmount ver
						{
							amountList = (ArrayList<LineAmount>) CollectionFilter.filter(amounts, new ItemMatchPredicate(InvoiceCheckActivity.this,i));

							for (LineAmount line : amountList) {
								try
								{
									// Each entry takes AMOUNT and SPECODE from itself and every
									// other field from line i; an exception skips the rest of that
									// entry and moves on to the next.
									DocumentLines lines = (DocumentLines) stLines;
									lines.addRow();
									lines.getRow(lines.getRowCount() - 1).getField("STOCKREF").setValue(itemAdapter.getItem(i).getStockRef());
									Double tPrice       = itemAdapter.getItem(i).getPrice();
									// Net price when the price includes VAT: price 118 with rate
									// 18 gives 118 / 1.18 = 100.0, rounded to decimalCount places;
									// TOTAL is then amount times that, 3 × 100.0 = 300.0.
									if (itemAdapter.getItem(i).getVatIncludedFlag() == 1) tPrice = itemAdapter.getItem(i).getPrice() / ( (itemAdapter.getItem(i).getVatRate()  + 100) / 100 );
									linePrice = ReportUtils.roundTo(tPrice, decimalCount);
									lines.getRow(lines.getRowCount() - 1).getField("AMOUNT").setValue(line.getAmount());
									lines.getRow(lines.getRowCount() - 1).getField("PRICE").setValue(linePrice);
									lines.getRow(lines.getRowCount() - 1).getField("TOTAL").setValue(line.getAmount() * linePrice);
									lines.getRow(lines.getRowCount() - 1).getField("VAT").setValue(itemAdapter.getItem(i).getVatRate());
									lines.getRow(lines.getRowCount() - 1).getField("USREF").setValue(itemAdapter.getItem(i).getUsRef());
									lines.getRow(lines.getRowCount() - 1).getField("UOMREF").setValue(itemAdapter.getItem(i).getUomRef());
									lines.getRow(lines.getRowCount() - 1).getField("UINFO1").setValue(itemAdapter.getItem(i).getUinfo1());
									lines.getRow(lines.getRowCount() - 1).getField("UINFO2").setValue(itemAdapter.getItem(i).getUinfo2());
									lines.getRow(lines.getRowCount() - 1).getField("ORDFICHEREF").setValue(itemAdapter.getItem(i).getOrderFicheRef());
									lines.getRow(lines.getRowCount() - 1).getField("ORDTRANSREF").setValue(itemAdapter.getItem(i).getOrderTransRef());
									lines.getRow(lines.getRowCount() - 1).getField("LINEEXP").setValue(itemAdapter.getItem(i).getLineExplanation());
									lines.getRow(lines.getRowCount() - 1).getField("REPORTRATE").setValue(itemAdapter.getItem(i).getReportRate());
									lines.getRow(lines.getRowCount() - 1).getField("PRCURR").setValue(itemAdapter.getItem(i).getPriceCurrency());
									lines.getRow(lines.getRowCount() - 1).getField("PRRATE").setValue(itemAdapter.getItem(i).getPriceRate());
									lines.getRow(lines.getRowCount() - 1).getField("TRRATE").setValue(itemAdapter.getItem(i).getTrRate());
									lines.getRow(lines.getRowCount() - 1).getField("TRCURR").setValue(itemAdapter.getItem(i).getTrCurrency());
									lines.getRow(lines.getRowCount() - 1).getField("PRPRICE").setValue(itemAdapter.getItem(i).getPrPrice());
									lines.getRow(lines.getRowCount() - 1).getField("VARIANTREF").setValue(itemAdapter.getItem(i).getVariantRef());
									lines.getRow(lines.getRowCount() - 1).getField("SPECODE").setValue(line.getSpecialCode());
									lines.getRow(lines.getRowCount() - 1).getField("DELVRYCODE").setValue(itemAdapter.getItem(i).getDeliveryCode());
									processFlag = true;
								} catch (Exception ignored) {}
							}
						}
						else
						{
							try
							{
								// Unsplit line: one row with the whole scanned amount, priced as
								// in the split case.
								DocumentLines lines = (DocumentLines) stLines;
								lines.addRow();
								lines.getRow(lines.getRowCount() - 1).getField("STOCKREF").setValue(itemAdapter.getItem(i).getStockRef());
								Double tPrice       = itemAdapter.getItem(i).getPrice() ;
								if (itemAdapter.getItem(i).getVatIncludedFlag() == 1) tPrice = itemAdapter.getItem(i).getPrice() / ( (itemAdapter.getItem(i).getVatRate()  + 100) / 100 );
								linePrice = ReportUtils.roundTo(tPrice, decimalCount);
								lines.getRow(lines.getRowCount() - 1).getField("AMOUNT").setValue(itemAdapter.getItem(i).getScannedAmount());
								lines.getRow(lines.getRowCount() - 1).getField("PRICE").setValue(linePrice);
								lines.getRow(lines.getRowCount() - 1).getField("TOTAL").setValue(itemAdapter.getItem(i).getScannedAmount() * linePrice);
								lines.getRow(lines.getRowCount() - 1).getField("VAT").setValue(itemAdapter.getItem(i).getVatRate());
								lines.getRow(lines.getRowCount() - 1).getField("USREF").setValue(itemAdapter.getItem(i).getUsRef());
								lines.getRow(lines.getRowCount() - 1).getField("UOMREF").setValue(itemAdapter.getItem(i).getUomRef());
								lines.getRow(lines.getRowCount() - 1).getField("UINFO1").setValue(itemAdapter.getItem(i).getUinfo1());
								lines.getRow(lines.getRowCount() - 1).getField("UINFO2").setValue(itemAdapter.getItem(i).getUinfo2());
								lines.getRow(lines.getRowCount() - 1).getField("ORDFICHEREF").setValue(itemAdapter.getItem(i).getOrderFicheRef());
								lines.getRow(lines.getRowCount() - 1).getField("ORDTRANSREF").setValue(itemAdapter.getItem(i).getOrderTransRef());
								lines.getRow(lines.getRowCount() - 1).getField("LINEEXP").setValue(itemAdapter.getItem(i).getLineExplanation());
								lines.getRow(lines.getRowCount() - 1).getField("REPORTRATE").setValue(itemAdapter.getItem(i).getReportRate());
								lines.getRow(lines.getRowCount() - 1).getField("PRCURR").setValue(itemAdapter.getItem(i).getPriceCurrency());
								lines.getRow(lines.getRowCount() - 1).getField("PRRATE").setValue(itemAdapter.getItem(i).getPriceRate());
								lines.getRow(lines.getRowCount() - 1).getField("TRRATE").setValue(itemAdapter.getItem(i).getTrRate());
								lines.getRow(lines.getRowCount() - 1).getField("TRCURR").setValue(itemAdapter.getItem(i).getTrCurrency());
								lines.getRow(lines.getRowCount() - 1).getField("PRPRICE").setValue(itemAdapter.getItem(i).getPrPrice());
								lines.getRow(lines.getRowCount() - 1).getField("VARIANTREF").setValue(itemAdapter.getItem(i).getVariantRef());

								// A failure setting these two fields is ignored so the discount
								// rows below still get added.
								try
								{
									lines.getRow(lines.getRowCount() - 1).getField("SPECODE").setValue(itemAdapter.getItem(i).getSpecialCode());
									lines.getRow(lines.getRowCount() - 1).getField("DELVRYCODE").setValue(itemAdapter.getItem(i).getDeliveryCode());
								}
								catch (Exception ignored){}

								Cursor cursor = null;
								try
								{
									// Every TEMP_DISPATCH_CHECK row whose LINEPARENTID is this
									// line's order transaction ref becomes an extra row after the
									// item row.
									cursor = database.queryWritable("SELECT * FROM TEMP_DISPATCH_CHECK WHERE LINEPARENTID=?", new String[]{String.valueOf(itemAdapter.getItem(i).getOrderTransRef())});
									if (cursor.moveToFirst())
									{
										do
										{
											// The row is added first and then filled from the
											// cursor, or removed again when it has nothing to
											// post.
											lines.addRow();

											double discount = cursor.getDouble(cursor.getColumnIndex("DISCPER"));
											// DISCPER 100 with LINETYPE 1 is a promotion row,
											// posted as an item row with the cursor's price and
											// units and the scanned amount of the list line
											// CallbackHandler matches; any other row becomes a
											// LINETYPE 2 row with STOCKREF 0 that carries only the
											// discount.
											if (discount == 100 && cursor.getInt(cursor.getColumnIndex("LINETYPE")) == 1)
											{
												InvoiceLine found = (InvoiceLine) CollectionFilter.findFirst(items,new CallbackHandler( 0, cursor) );
												// A promotion whose line is not in the list has nothing to ship.
												if (found == null)
												{
													// Drops the just-added row, then advances, closing
													// the cursor when no rows remain.
													lines.remove(lines.getRow(lines.getRowCount() - 1));
													if (!cursor.moveToNext()) { cursor.close(); break; }
													continue;
												}
												// Özel durumdaki promosyon satırı ...
												lines.getRow(lines.getRowCount() - 1).getField("STOCKREF").setValue(cursor.getInt(cursor.getColumnIndex("ITEMREF")));
												lines.getRow(lines.getRowCount() - 1).getField("LINETYPE").setValue(1);
												lines.getRow(lines.getRowCount() - 1).getField("AMOUNT").setValue(found.getScannedAmount());
												lines.getRow(lines.getRowCount() - 1).getField("PRICE").setValue(cursor.getDouble(cursor.getColumnIndex("PRICE")));
												lines.getRow(lines.getRowCount() - 1).getField("USREF").setValue(cursor.getInt(cursor.getColumnIndex("USREF")));
												lines.getRow(lines.getRowCount() - 1).getField("UOMREF").setValue(cursor.getInt(cursor.getColumnIndex("UOMREF")));
												lines.getRow(lines.getRowCount() - 1).getField("UINFO1").setValue(cursor.getDouble(cursor.getColumnIndex("UINFO1")));
												lines.getRow(lines.getRowCount() - 1).getField("UINFO2").setValue(cursor.getDouble(cursor.getColumnIndex("UINFO2")));
											} else {
												lines.getRow(lines.getRowCount() - 1).getField("STOCKREF").setValue(0);
												lines.getRow(lines.getRowCount() - 1).getField("LINETYPE").setValue(2);
											}

											// Both row kinds get CALCTYPE 0 and the cursor's
											// DISCPER.
											lines.getRow(lines.getRowCount() - 1).getField("CALCTYPE").setValue(0);

											lines.getRow(lines.getRowCount() - 1).getField("DISCPER").setValue(cursor.getDouble(cursor.getColumnIndex("DISCPER")));
											// The loop has no condition of its own; it ends by
											// closing the cursor here, at the promotion skip
											// above, or through an exception.
											if (!cursor.moveToNext())
											{
												cursor.close();
												break;
											}
										}
										while (true);
									}
									else cursor.close();

								}
								catch (Exception e)
								{
									// Any failure while reading closes the cursor and keeps the
									// rows added so far.
									if (cursor != null) cursor.close();
								}

								// Set even when no discount rows were found, since the item row
								// itself was added.
								processFlag = true;
							} catch (Exception e) { e.printStackTrace(); }
						}
					}

					/*--------------------------------------------------------------------------------------------------------------------------------------------- 8
						SAVE DOCUMENT
						---------------------------------------------------------------------------------------------------------------------------------------------*/
					if (processFlag)
					{

						// E-document type 1 fills EINVOICEDET and any other non-zero type
						// EARCHIVEDET, with a single row of driver data.
						if (header.eInvoiceType!=0)
						{
							boolean isInvoice=(header.eInvoiceType==1);
							String tableName=(isInvoice?"EINVOICEDET":"EARCHIVEDET");
							RecordField field=docPoster.getRecords().getField(tableName);
							DocumentLines prop = (DocumentLines) field.getLines();

							prop.addRow();
							int index=0;

							for (; index < drivers.size() ;)
							{
								// The loop header has no increment; ++index here advances it and
								// gives 1-based field names, so two drivers fill DRIVERNAME1 to
								// PLATENUM1 and DRIVERNAME2 to PLATENUM2.
								prop.getRow(0).getField("DRIVERNAME" +( ++index) ).setValue(drivers.get(index-1).name);
								prop.getRow(0).getField("DRIVERSURNAME" +index ).setValue(drivers.get(index-1).surname);
								prop.getRow(0).getField("DRIVERTCKNO" +index)    .setValue(drivers.get(index-1).tckNo);
								prop.getRow(0).getField("PLATENUM" +index)       .setValue(drivers.get(index-1).plate);
							}
						}

						// LOGICALREF is read after save and before reset; -1 there means the save
						// failed, and the poster's text is shown.
						docPoster.save();
						Integer invoiceId = docPoster.getRecords().getField("LOGICALREF").getIntValue();
						docPoster.reset();

						if (invoiceId==-1)
						{
							AppUtils.showToast(this, "Hata " + docPoster.getText());
						}
						else
						{
							// Queues the new record for sending as STFICHE; the last argument is 0
							// when send mode is 1, otherwise -1.
							database.addTransfer(invoiceId, "STFICHE", (database.getSendMode()==1)?0:-1);

							AppUtils.showToast(this, "İşlem başarılı");

							// Success empties the list and closes the screen.
							if (items != null) items.clear();
							if (itemAdapter!=null) itemAdapter.clear();
							finish();
						}
						/*------------------------------------------------------------------------------------------------------------------------------------------*/
					}
				}

			/*------------------------------------------------------------------------------------------------------------------------------------------- 3
				GET SERVER CHECK PERMISSIONS ?
			 	---------------------------------------------------------------------------------------------------------------------------------------------*/
				if (state.mode == 1 && transferPass)
				{
					// Mode 1 posts nothing itself; it reports the checked invoice to the server
					// with firm, period, invoice id and machine id.
					final String servetCheckUrl = "setInvoiceCheckControl";
					ArrayList<NameValuePair> params1 = new ArrayList<>();
					params1.add(new BasicNameValuePair("FirmNr", String.valueOf(database.getFirmNumber())));
					params1.add(new BasicNameValuePair("Donemnr", String.valueOf(database.getFirmDnmNumber())));
					params1.add(new BasicNameValuePair("InvoiceId", String.valueOf(header.invoiceId)));
					params1.add(new BasicNameValuePair("machine_id", MyApplication.machineId));
					try
					{
						//noinspection unchecked
						HttpJsonTask httpSendTicket = new HttpJsonTask(MyApplication.serverUrl + servetCheckUrl, params1);
						// execute().get() waits on the calling thread until the request finishes.
						JSONObject JsonResponse = (JSONObject) httpSendTicket.execute().get();
						// response data
						 String Data = (JsonResponse == null) ? "0" : JsonResponse.optString("Data").trim();

						// A missing response counts as 0; any other Data value means the invoice
						// was approved, and the screen closes.
						if (!Data.equals("0"))
						{
							AppUtils.showToast(this, "Fatura Onaylandı");
							finish();
						}
					}
					catch (InterruptedException | ExecutionException e)
					{
						e.printStackTrace();
					}
				}
				// Returning here keeps the driver toast below for the case where drivers were
				// required but missing.
				return;
			}
	/*-------------------------------------------------------------------------------------------------------------------------------------------------*/
			AppUtils.showToast(this, "Sürücü bilgileri girilmeli!");
		}
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	/*---------------------------------------------------------------------------------------------------------------------------------------------
		ON CREATE
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Order matters: the layout and database must exist before the spinner setup and before
		// showFilterDialog at the end.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_check);
		// Marks this screen as open under its class name; onDestroy clears the flag.
		MyApplication.flagStore.setFlag(this.getClass().getName(), true);

		database = BarposDatabase.getInstance(this);

		final ActionBar actionBar = getActionBar();
		AppUtils.styleActionBar(actionBar, "Kontrollü Sevk İşlemleri");

		listView = findViewById(R.id.Checklist);
		EditText barCode = findViewById(R.id.etControlCheckBarcodeEntry);
		// Barcode entry is handled through key events, and a tap on the field goes to the action
		// listener with code 0.
		barCode.setOnKeyListener(new BarcodeEntryKeyListener(this,barCode));
		barCode.setOnClickListener(new InvoiceCheckActionClickListener(this, 0));

		CodeLabel[] lookupFormPoster = new CodeLabel[database.getWarehouseList(3 , HomeActivity.currentSalesman.userId).length + 1];

		// Same placeholder-plus-warehouses array as in the filter dialog; WarehouseAdapter makes
		// slot 0 unselectable in the drop-down.
		int lookupFormPosterIndex = 0;
		lookupFormPoster[0] = new CodeLabel(0,"");
		for (CodeLabel option : database.getWarehouseList(3 , HomeActivity.currentSalesman.userId)) {
			lookupFormPoster[++lookupFormPosterIndex] = option;
		}


		Spinner spAmbarSec = findViewById(R.id.spAmbarSec);
		final ArrayAdapter choiceAdapterWare = new WarehouseAdapter(this,lookupFormPoster);
		choiceAdapterWare.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAmbarSec.setAdapter(choiceAdapterWare);
		spAmbarSec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{

				// Stores the chosen code; the placeholder gives 0 and its shown text turns gray.
				selectedWarehouse = ((CodeLabel) parent.getAdapter().getItem(position)).code;

				if  (selectedWarehouse==0)
				{
					((TextView) view).setTextColor(Color.GRAY);
				}
			}
			@Override
			public final void onNothingSelected(AdapterView<?> parent) {}
		});

		String mm;
		try
		{
			// Restores the warehouse saved by saveInvoiceCheck by comparing each code as a string:
			// stored 5 selects the entry with code 5, and no match leaves the spinner where it
			// was.
			mm =AppSettings.InstanceHolder.INSTANCE.getValue("controlledShippingWarehouse");
			int i = 0;
			while (i < choiceAdapterWare.getCount() ) {
				if (String.valueOf(((CodeLabel) choiceAdapterWare.getItem(i)).code).equals(mm))
				{
					spAmbarSec.setSelection(i);
					break;
				}
				++i;
			}

		}
		catch (Exception ignored){}



		// Work value 106 containing HAYIR turns off amount entry and hides its field.
		String workVal=database.getWorkValue(106);


		if (!workVal.isEmpty() && workVal.contains("HAYIR"))
		{
			amountEntryEnabled=false;
			((EditText) findViewById(R.id.etControlCheckAmountEntry)).setVisibility(View.GONE);
		}
		// The filter dialog opens last, once the database and warehouse spinner are ready.
		this.showFilterDialog();

	}
	/*--------------------------------------------------------------------------------------------------------------------------------------------*/

	/*--------------------------------------------------------------------------------------------------------------------------------------------
		ON OPTIONS ITEM SELECTED
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			/*--------------------------------------------------------------------------------------------------------------------------------------------- 3
				HOME
				---------------------------------------------------------------------------------------------------------------------------------------------*/
			case android.R.id.home:
			{
				// Home goes through onBackPressed, so it asks before discarding and then reopens
				// the filter dialog.
				this.onBackPressed();
				return true;
			}
			/*---------------------------------------------------------------------------------------------------------------------------------------------*/
			/*--------------------------------------------------------------------------------------------------------------------------------------------- 4
				DOC INVOICE_CHECK
				---------------------------------------------------------------------------------------------------------------------------------------------*/
			case R.id.docInvoicecheck:
			{
				this.saveInvoiceCheck();
				return true;
			}
			/*---------------------------------------------------------------------------------------------------------------------------------------------*/
			/*--------------------------------------------------------------------------------------------------------------------------------------------- extra
				TRANSFER DRIVERS
				---------------------------------------------------------------------------------------------------------------------------------------------*/
			case R.id.docInvoicecheckDriversEntry:
			// Dialog for two drivers; InvoiceFilterDialogListener gets all eight fields when
			// Uygula is pressed.
			final LayoutInflater inflater1 = LayoutInflater.from(this);
			View simpleDialog1 = inflater1.inflate(R.layout.dialog_suruculer, null);
			EditText etSur1Plaka 	= simpleDialog1.findViewById(R.id.etSurucu1Plaka);
			EditText etSur1Tc 	=simpleDialog1.findViewById(R.id.etSurucu1Tc);
			EditText etSur1Name 	=simpleDialog1.findViewById(R.id.etSurucu1Ad);
			EditText etSur1Surname 	=simpleDialog1.findViewById(R.id.etSurucu1Soyad);

			EditText etSur2Plaka 	= simpleDialog1.findViewById(R.id.etSurucu2Plaka);
			EditText etSur2Tc 	=simpleDialog1.findViewById(R.id.etSurucu2Tc);
			EditText etSur2Name 	=simpleDialog1.findViewById(R.id.etSurucu2Ad);
			EditText etSur2Surname 	=simpleDialog1.findViewById(R.id.etSurucu2Soyad);

			AlertDialog.Builder simpleDialog1Builder = new AlertDialog.Builder(this);
			simpleDialog1Builder.setTitle("Sürücü & Plaka Bilgileri Girişi").setView(simpleDialog1).setCancelable(false)
								.setNegativeButton("Vazgeç", new DismissClickListener2(1))
								.setPositiveButton("Uygula", new InvoiceFilterDialogListener(this, etSur1Plaka, etSur1Tc, etSur1Name, etSur1Surname, etSur2Plaka, etSur2Tc, etSur2Name, etSur2Surname));
			AlertDialog simpleDialog2 = simpleDialog1Builder.create();

			simpleDialog2.show();
			/*-----------------------------------------------------------------------------------------------------------------------------------*/
			return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	/*--------------------------------------------------------------------------------------------------------------------------------------------*/

	/*--------------------------------------------------------------------------------------------------------------------------------------------- 7
		SHOW MESSAGE
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	public final void showMessage(String message)
	{
		// Modal message with a single TAMAM button that back or outside taps cannot dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceCheckActivity.this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("TAMAM", new DialogClickListener(0));
		AlertDialog alert = builder.create();
		alert.show();
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	/*--------------------------------------------------------------------------------------------------------------------------------------------- 8
		GET WAREHOUSE CODE
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	public final HashMap loadSourceInfo (Integer warehouse)
	{
		// Reads NR, COSTGRP and DIVISNR from the warehouse's JSON into the map under SOURCEINDEX,
		// SOURCECOSTGRP and BRANCH; the casts need the values to be Integer. A JSONException is
		// only logged and leaves the keys not yet put missing.
		JSONObject jObj=database.getWarehouseJson(warehouse);
		HashMap<String,Integer> sourceinfo    =new  HashMap<>();

		try
		{
			sourceinfo.put("SOURCEINDEX",(Integer) jObj.get("NR"));
			sourceinfo.put("SOURCECOSTGRP",(Integer) jObj.get("COSTGRP"));
			sourceinfo.put("BRANCH",(Integer) jObj.get("DIVISNR"));
		}catch (JSONException jse){jse.printStackTrace();}

		return sourceinfo;
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	/*--------------------------------------------------------------------------------------------------------------------------------------------- 9
		ON ACTIVITY RESULT
		---------------------------------------------------------------------------------------------------------------------------------------------*/
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode)
			{
				case 1 :
				{
					// Request code 1 returns a client; without data nothing changes.
					if (data == null) break;
					state.clientRef = data.getIntExtra("clcard_logicalref", 0);
					String definit= data.getStringExtra("clcard_definition_");
					if (definit != null && definit.length() != 0 )
					{
						// Definitions longer than 22 characters are cut to their first 21: a
						// 30-character name shows 21, while a 22-character one stays whole.
						if (definit.length() > 22) definit = definit.substring(0, 21);
						((TextView) dialogView.findViewById(R.id.tvDefinition)).setText(definit);
					}
				}
			}
	}
	/*---------------------------------------------------------------------------------------------------------------------------------------------*/

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Clears the open-screen flag set in onCreate and empties the shared lists.
		MyApplication.flagStore.setFlag(this.getClass().getName(), false);
		if (items != null) items.clear();
		if (itemAdapter!=null) itemAdapter.clear();

		if (dialogView != null) dialogView =null;
		if (amounts != null) amounts.clear();
		if (drivers != null) drivers.clear();

	}
	@Override
	public final void onBackPressed()
	{
		// Back does not leave the screen: confirming discards the current check by reopening the
		// filter dialog, whose cancel button is what finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?");
		builder.setPositiveButton("Evet", new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				showFilterDialog();
			}
		});
		builder.setNegativeButton("Hayır", null);
		builder.show();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.invoicecheck_menu, menu);
		// Returning true shows the menu with its save and driver items.
		return true;
	}
	@Override
	public final void onResume()
	{
		super.onResume();
		// Without a current salesman code the screen sends the user home.
		if (HomeActivity.currentSalesman.code==null || HomeActivity.currentSalesman.code.isEmpty()) AppUtils.goHome(this);
	}

	public void showSoftKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first because the input method opens only for the focused view.
		view.requestFocus();
		imm.showSoftInput( view, 0);
	}

	//endregion

}
