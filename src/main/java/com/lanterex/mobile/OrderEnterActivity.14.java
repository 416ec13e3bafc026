package com.lanterex.mobile;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.c_2;
import androidx.fragment.app.t0;
import filters.CollectionFilter;
import app.handlers.ItemMatchPredicate;
import app.ledger.CardCollection;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import ledger.RecordList;
import app.ui.EqualityPredicate;
import app.ui.ResultCallback;
import ui.RoundHelpers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback
{
	public static DocumentPoster session;
	public String currencyCode;
	public int lineReference;
	public boolean editable;
	public boolean confirmed;
	public String docType;
	public int itemsRef;
	public Integer customerRef;
	public Integer selectedRef;
	public int cardRef;

	public BarposDatabase database;
	public int selectedIndex;
	public EditText codeInput;
	public EditText barcodeEntry;

	public ArrayList discountRows;
	public ArrayList itemRows;
	public int lineCount;
	public ArrayList copiedLines;
	public boolean newItemsOnly;
	public String searchText;

	/**
	 * Shows one row per record of the session ledger's line collection. The collection is built
	 * once, when the adapter is created.
	 */
	public final class OrderLineAdapter extends BaseAdapter
	{
		public LayoutInflater inflater = null;
		public final CardCollection lineItems = c_2.f(OrderEnterActivity.this, session.ledger);
		public static final int defaultViewType = 0;

		public OrderLineAdapter(Activity a)
		{
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount()
		{
			// The row count is the length of the rows array, so getView positions index the same
			// array.
			return ((RecordList) lineItems).rows.length;
		}

		@Override
		public final Object getItem(int position)
		{
			return ((RecordList) lineItems).getRow(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			View cellView = convertView;
			if (cellView == null)
			{
				cellView = inflater.inflate(R.layout.row_for_all_documents, parent, false);
				final LineViewHolder holder = new LineViewHolder(cellView);
				cellView.setTag(holder);
			}
			final LineViewHolder holder = (LineViewHolder) cellView.getTag();

			// The row view may be recycled, so every field is blanked first; branches that set
			// nothing for this line type would otherwise show the previous row's text.
			holder.codeValue.setText("");
			holder.nameValue.setText("");
			holder.totalPriceValue.setText("");
			holder.unitPriceValue.setText("");
			holder.quantityValue.setText("");
			holder.unitValue.setText("");
			holder.multiplySign.setText("");
			holder.kdvValue.setText("");
			holder.lineNum.setText("");

			final Record current = ((RecordList) lineItems).getRow(position);
			
			final Integer lineType = current.getField("LINETYPE").asInteger();
			final int stockRef = c_2.e(current, "STOCKREF");
			
			// Highlight precedence: a discountRows match wins, then itemRows, then copiedLines,
			// then yellow for line type 1. Only stock lines (types 0, 1, 5) can be highlighted.
			Integer lineColor = null;
			// line types 0, 1 and 5 are stock item lines
			if (lineType == 0 || lineType == 1 || lineType == 5)
			{
				
		    	if(discountRows!=null )
		    	{
		    		Integer tasdikbul = (Integer) CollectionFilter.findFirst(discountRows, new ItemMatchPredicate(stockRef, 3));
		    		
					if (tasdikbul!=null)
					{
						lineColor = Color.rgb(204, 205, 221);
					}
		    	}	
		    	
					if (lineColor == null && itemRows!=null)
					{
						Integer japatifin = (Integer) CollectionFilter.findFirst(itemRows, new EqualityPredicate(stockRef, 3));
	
						if (japatifin!=null)
							lineColor = Color.rgb(204, 205, 111);
						
					}	
				
					
					if (lineColor == null && copiedLines!=null)
					{
						Integer japatifin = (Integer) CollectionFilter.findFirst(copiedLines, new ItemMatchPredicate(stockRef, 4));
	
						if (japatifin!=null)
							lineColor = Color.rgb(204, 205, 111);
						
					}	
				
				if (lineColor == null && lineType == 1)
				{
					lineColor = Color.YELLOW;
				}

			}
			// The background is always set, because a recycled view keeps its old colour.
			// Unhighlighted rows alternate: even positions white, odd light grey.
			if (lineColor != null)
				cellView.setBackgroundColor(lineColor);
			else 
			{
				cellView.setBackgroundColor(
			                Color.parseColor(position % 2 == 0 ? "#FFFFFF" : "#F2F2F2"));	
			}

			String code = "";
			if (lineType == 0 || lineType == 1 || lineType == 5)
			{
				Cursor cursor = null;
				String name = "";
				// The cursor is closed in finally even if the lookup throws. An unknown STOCKREF
				// leaves the name and code empty.
				try
				{
					cursor = database.selectAll("ITEMS", "LOGICALREF=?", new String[] { String.valueOf(stockRef) });
					if (cursor.moveToFirst())
					{
						name = cursor.getString(cursor.getColumnIndex("NAME"));
						code = cursor.getString(cursor.getColumnIndex("CODE"));

					}
				} finally
				{
					if (cursor != null)
						cursor.close();
				}
				holder.nameValue.setText(name);

				double qtyVal = current.getField("AMOUNT").asDouble();
				byte decimals = HomeActivity.settings.decimals;
				double powerOfTen = Math.pow(10, decimals);
				// This truncates toward negative infinity rather than rounding. With decimals = 2,
				// 1.239 becomes 1.23 and -1.231 becomes -1.24.
				qtyVal = Math.floor(qtyVal * powerOfTen) / powerOfTen;
				if (decimals < 0)
					throw new IllegalArgumentException("count is negative: " + decimals);
				// one optional digit per configured decimal place
				String hashes;
				if (decimals == 0)
				{
					hashes = "";
				} else if (decimals == 1)
				{
					hashes = "#";
				} else
				{
					if (1 > Integer.MAX_VALUE / decimals)
						throw new OutOfMemoryError("Repeating 1 bytes String " + decimals
								+ " times will produce a String exceeding maximum size.");
					StringBuilder repeated = new StringBuilder(decimals);
					for (int i = 0; i < decimals; i++)
						repeated.append("#");
					hashes = repeated.toString();
				}
				// Each '#' is an optional fraction digit. With decimals = 2 the pattern is "0.##",
				// so 1.5 prints "1.5" and 2.0 prints "2".
				String numberFormat = "0." + hashes;
				DecimalFormat qtyFormat = new DecimalFormat(numberFormat);
				String qtyStr = qtyFormat.format(qtyVal);
				holder.quantityValue.setText(qtyStr);
				holder.unitValue.setText(database.getUnitSetCode(current.getField("UOMREF").asInteger()));
			}

			// Discount lines with GLOBTRANS 0 are labelled "İndirim" and those with 1
			// "Gnl.İndirim". For CALCTYPE 2 the label is the DECARDS code found via STOCKREF
			// instead. Any other CALCTYPE gives an empty label before " %".
			if (lineType == 2 && current.getField("GLOBTRANS").asInteger().equals(0))
			{
				String dec = "";
				if (current.getField("CALCTYPE").asInteger().equals(2))

				{
					
					String query = "SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + stockRef + ") ";
					Cursor c = database.runRawQuery(query);

					if (c.moveToFirst())
					{
						dec = c.getString(0);
					}
					c.close();
				}

				holder.nameValue.setText(c_2.k(
						(current.getField("CALCTYPE").asInteger().equals(1) || current.getField("CALCTYPE").asInteger()
								.equals(0)) ? "İndirim " : dec, " %").append(current.getField("DISCPER").asDouble()).toString());

			}

			if (lineType == 2 && c_2.e(current, "GLOBTRANS") == 1)
			{
				String dec = "";
				if (current.getField("CALCTYPE").asInteger().equals(2))

				{
					String query = "SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + stockRef + ") ";
					Cursor c = database.runRawQuery(query);

					if (c.moveToFirst())
					{
						dec = c.getString(0);
					}
					c.close();
				}

				holder.nameValue.setText(c_2.k(
						(current.getField("CALCTYPE").asInteger().equals(1) || current.getField("CALCTYPE").asInteger()
								.equals(0)) ? "Gnl.İndirim " : dec, " %").append(current.getField("DISCPER").asDouble()).toString());

			}

			
			if (lineType == 4)
			{
				String query = "SELECT DEFINITION_ FROM SRVCARD WHERE (LOGICALREF=" + stockRef + ") ";
				Cursor c = database.runRawQuery(query);
				String name = "";
				if (c.moveToFirst())
				{
					name = c.getString(0);
				}
				c.close();
				holder.nameValue.setText(name);
				// Service line amounts are printed as the raw double, ignoring the decimals
				// setting, so 2 shows as "2.0".
				holder.quantityValue.setText(current.getField("AMOUNT").asDouble() + "");
				holder.unitValue.setText(database.getUnitSetCode(current.getField("UOMREF").asInteger()));
			}

		
			// For STFICHE documents, lines linked to an order show the ORFLINE_TEMPS WAIT value
			// after the code, as " / Sevk Edilecek :x". Nothing is added when that value is zero.
			String sevkEdilecek = null;
			if (docType.equals("STFICHE"))
			{

				if (c_2.e(current, "ORDFICHEREF") != 0)
				{
					
					Double tutar = database.queryDouble("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[] { String.valueOf(stockRef), String.valueOf(current.getField("ORDTRANSREF").asInteger()) });


					if (tutar != 0)
						sevkEdilecek = "Sevk Edilecek :" + tutar;
				}
			}

			String codeStr = c_2.j(code).append(sevkEdilecek != null ? " / ".concat(sevkEdilecek) : "").toString();
			holder.codeValue.setText(codeStr);
		
			// The unit price uses the configured decimals and the default locale. The total is
			// always two places with Locale.US, so the two can use different decimal separators.
			String price = String.format("%." + HomeActivity.settings.decimals + "f", current.getField("PRICE").asDouble());
			holder.unitPriceValue.setText(price);
			double total = current.getField("TOTAL").asDouble();
			// The total is rounded to two places before formatting, so the displayed figure
			// matches the rounded value.
			total = RoundHelpers.round(total, 2);
			String totalStr = String.format(Locale.US, "%.2f", total);
			holder.totalPriceValue.setText(totalStr);
			double vat = current.getField("VAT").asDouble();
			holder.kdvValue.setText("%" + vat);
			// Line numbers are 1-based list positions, not a stored field.
			holder.lineNum.setText(String.valueOf(position + 1));
			// lines with a discount percentage show only their name and line number
			if (t0.b(current, "DISCPER")!=0)
			{
				holder.codeValue.setText("");
				holder.totalPriceValue.setText("");
				holder.unitPriceValue.setText("");
				holder.quantityValue.setText("");
				holder.unitValue.setText("");
				holder.multiplySign.setText("");
				holder.codeLabel.setText("");
				holder.kdvLabel.setText("");
				holder.kdvValue.setText("");
			}

			return cellView;

		}
	}

	/**
	 * Caches the row's TextView lookups. It is created once per inflated view and stored as that
	 * view's tag.
	 */
	public static final class LineViewHolder
	{
		public final TextView codeValue;
		public final TextView nameValue;
		public final TextView totalPriceValue;
		public final TextView unitPriceValue;
		public final TextView quantityValue;
		public final TextView unitValue;
		public final TextView multiplySign;
		public final TextView codeLabel;
		public final TextView kdvValue;
		public final TextView lineNum;
		public final TextView kdvLabel;

		public LineViewHolder(View v)
		{
			codeValue = (TextView) v.findViewById(R.id.tvCodeValue);
			nameValue = (TextView) v.findViewById(R.id.tvNameValue);
			totalPriceValue = (TextView) v.findViewById(R.id.tvTotalPriceValue);
			unitPriceValue = (TextView) v.findViewById(R.id.tvUnitPriceValue);
			quantityValue = (TextView) v.findViewById(R.id.tvQuantityValue);
			unitValue = (TextView) v.findViewById(R.id.tvUnitValue);
			multiplySign = (TextView) v.findViewById(R.id.tvMultiplySign);
			codeLabel = (TextView) v.findViewById(R.id.tvCodeLabel);
			kdvValue = (TextView) v.findViewById(R.id.tvKdvValue);
			lineNum = (TextView) v.findViewById(R.id.tvLineNum);
			kdvLabel = (TextView) v.findViewById(R.id.tvKdvLabel);
		}

	}

}
