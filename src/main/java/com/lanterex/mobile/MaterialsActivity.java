/*
 * Lists item cards from the local database a page at a time, lets the user filter, search and sort
 * them, tick items and set amounts, then adds the ticked items as lines to the document held in
 * OrderEnterActivity.session. onCreate reads the intent extras and user settings and calls
 * componentedReloadList, which builds a fresh MaterialsAdapter over the first page from
 * queryItems. onScroll counts all matching rows with the same filters and, while more remain,
 * starts a LoadMoreTask that advances rowOffset and appends the next page. Each row opens dialogs
 * for sales conditions, campaign discounts (computed by getDiscounts), warehouse totals and price
 * history. The filter fields, the paging fields and the pair documentType/selectMode are shared
 * state: selectMode false with a non-null documentType is the condition under which the open
 * document is read for client, transaction code, warehouse and line highlighting.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.CallbackHandler;
import app.util.CollectionFilter;
import app.ui.ActionExpandCallback;
import app.ui.ActionExpandListenerAdapter;
import app.core.CodeLabel;
import app.core.ImageDbHelper;
import app.core.LineRecord;
import app.core.PriceResolver;
import app.core.SessionInfo;
import app.core.AppSettings;
import com.udojava.evalex.Expression;
import app.ledger.CardCollection;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ui.AppUtils;
import app.ui.ClearImageDismissListener;
import app.ui.ClearTablesDialogListener;
import app.ui.MaterialWarehouseTotalsCloseListener;
import app.ui.CampaignInfoCloseListener;
import app.ui.SalesConditionsCloseListener;
import app.ui.ClearViewsListener;
import app.ui.CharCodeClickListener;
import app.ui.DialogDismissListener;
import app.ui.ItemPictureCloseListener;
import app.ui.FirstTokenSelectListener;
import app.ui.MaterialCodeSelectedListener;
import app.ui.MaterialNameSelectedListener;
import app.ui.MaterialSelectListener;
import app.ui.GroupCodeSelectListener;
import app.ui.MaterialSelectionListener;
import app.ui.SpecCode3SelectListener;
import app.ui.MaterialUnitSelectedListener;
import app.ui.MaterialsClearDialogListener;
import app.ui.MaterialsItemClickListener;
import app.ui.MaterialsLongClickListener;
import app.ui.PriceQueryClickListener;
import app.ui.PrimaryFilterListener;
import app.ui.ResultAction;
import app.ui.SaveDefaultsListener;
import app.ui.SecondaryFilterListener;
import app.ui.SeriesSelectListener;
import app.ui.SpinnerFirstItemListener;
import app.ui.SpinnerFirstItemSaver;
import app.ui.StringHelper;
import app.ui.UnitSelectListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnScrollListener so that onScroll can start page loading. The public fields below are
 * shared by the menu handlers, the adapter, the listeners built in other classes and the
 * background task.
 */
public class MaterialsActivity extends Activity implements AbsListView.OnScrollListener {
	public static final int DEFAULT_MODE = 0;
	public BarposDatabase db;
	public ImageDbHelper imageStore;
	public ListView liste;
	public View footerView;
	/**
	 * At most one running task is kept here; componentedReloadList, onOptionsItemSelected,
	 * onBackPressed and onDestroy cancel it, and onScroll starts a new one only when this is null
	 * or no longer running.
	 */
	public LoadMoreTask loadTask;
	/**
	 * Replaced as a whole by componentedReloadList on every reload; LoadMoreTask appends further
	 * pages to the current instance.
	 */
	public MaterialsAdapter dataAdapter;
	/**
	 * Kept from onCreateOptionsMenu so the layout switch can change the icon of its own menu item
	 * later.
	 */
	public Menu _menu;
	/**
	 * Comma-joined warehouse numbers from the user rights entry WHOUSES, set only when work value
	 * 51 contains EVET. It is inserted as the IN list of the warehouse totals query and handed to
	 * buildStockInfo when no warehouse is fixed; null means no restriction.
	 */
	public String warehouseNames = null;
	/**
	 * Characteristic filter entries, each read with the keys SIRANO, CODE and VALUES;
	 * buildCharacteristicFilter turns them into the FORM and WHERE fragments of the item queries.
	 */
	public JSONArray filterParams = new JSONArray();
	/**
	 * Empty or the value Tümü means no group filter; any other value is matched as a prefix of
	 * ITEMS.STGRPCODE, so 01 also matches 0105.
	 */
	public String groupCode = "";
	public String specCode = "";
	/**
	 * Substring matched against the sort column and NAME3; while it is non-empty
	 * componentedReloadList leaves the loading footer off the list.
	 */
	public String searchText = "";
	/**
	 * List position recorded by the row menu icon and read later by onContextItemSelected to find
	 * the chosen record.
	 */
	public Integer selectedPosition = -1;
	/**
	 * Empty means order and search by ITEMS.NAME; SortingOptionsListener sets it to CODE or NAME.
	 */
	public String sortField = "";
	public String specCode2 = "";
	public String specCode3 = "";
	public String specCode4 = "";
	public String specCode5 = "";
	/**
	 * Taken from the DOC extra, with an empty value turned into null. ORFICHE selects the ORFLINE
	 * lines of the open document, any other non-null value selects STLINE.
	 */
	public String documentType = null;
	/**
	 * Read from the BelgeOdemeId extra and passed to price resolution under the key Paydefref.
	 */
	public int paymentRefId = 0;
	/**
	 * Read from the SelectFor extra; when true, the open document is not consulted for client,
	 * TRCODE or warehouse.
	 */
	public boolean selectMode = false;
	/**
	 * -1 means no warehouse is fixed. A fixed warehouse comes from SOURCEINDEX of the document or
	 * from a non-zero WAREHOUSEID extra; it enables the minimum stock join in the item queries and
	 * makes buildStockInfo receive no warehouse names.
	 */
	public Short warefID = (short) -1;
	/**
	 * Rows per page, used as the LIMIT count. For pageIndex 2 the offset is 2 × 150 = 300, so rows
	 * 300 to 449 are read.
	 */
	public final int pageSize = 150;
	/**
	 * Reset to 0 on every reload and incremented by onScroll just before each LoadMoreTask starts.
	 */
	public int pageIndex = 0;
	/**
	 * Row offset of the page being read; componentedReloadList sets it to 0 and LoadMoreTask to
	 * pageIndex × pageSize before calling queryItems.
	 */
	public int rowOffset = 0;
	/**
	 * Decides whether the llCheck container of each row is shown; false hides the checkboxes.
	 */
	public Boolean showCheckBoxes = Boolean.FALSE;
	/**
	 * Cycles 0, 1, 2 through the layout switch and picks list_row_standart,
	 * list_row_standart_image or list_row_standart_image_two.
	 */
	public int viewMode = 0;
	/**
	 * Scroll position saved before a layout switch reload so it can be restored afterwards.
	 */
	public int firstVisibleItem = 0;
	/**
	 * Access key 124 of the current salesman, passed to getPriceText for every row and dialog
	 * price.
	 */
	public String priceType = "";
	/**
	 * True when work value 79 contains EVET; makes each row show the price after chained campaign
	 * discounts.
	 */
	public boolean showDiscounts = false;
	/**
	 * True when work value 32 contains EVET; the list then reloads on every change of the search
	 * text instead of only on submit.
	 */
	public boolean liveSearch = false;
	public String selectedMoveType = null;
	public String selectedPriceType = null;
	public String selectedClientType = null;
	/**
	 * Filled with getActivePeriodNr just before the price dialog preselects its period entry.
	 */
	public int periodNr = 0;

	/**
	 * all is the list given to the superclass constructor, so getCount and getItem also see the
	 * records LoadMoreTask appends through addAll. The adapter is only built with LineRecord
	 * elements, which getView and the listeners cast to.
	 */
	public final class MaterialsAdapter<E> extends ArrayAdapter<E> {
		public static final int FIRST_POSITION = 0;
		public final List<E> all;
		public final Context context;
		public final int layoutId;

		public MaterialsAdapter(Context context, ArrayList<E> prod_list,
				int lay_id) {
			super(context, lay_id, prod_list);
			all = prod_list;
			this.context = context;
			layoutId = lay_id;
		}

		@Override
		public final int getCount() {
			// Counts the backing list directly, so the list footer is not included in this count.
			return all.size();
		}

		@Override
		public final E getItem(int position) {
			return all.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are plain positions, not logicalRef values, so they name a different record once
			// rows shift.
			return position;
		}

		/** Checkbox in listview **/
		private class CheckListener implements View.OnClickListener {
			final LineRecord item;

			CheckListener(LineRecord ur) {
				item = ur;
			}

			public void onClick(View v) {
				// Boxed Boolean is stored because LineRecord.enabled is unboxed later in getView
				// and addSelectedToOrder.
				item.enabled = ((CheckBox) v).isChecked() ? Boolean.valueOf(true)
						: Boolean.valueOf(false);
			}
		}

		/** Amount typed into the quick number field **/
		private class EditTextListener implements View.OnKeyListener {
			final LineRecord item;
			final ViewHolder holder;

			EditTextListener(LineRecord ur, ViewHolder viewHolder) {
				item = ur;
				holder = viewHolder;
			}

			/**
			 * Only an ENTER key-down is taken over; every other key returns false so the EditText
			 * still handles the typing itself.
			 */
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode != KeyEvent.KEYCODE_ENTER)
						|| (event.getAction() != KeyEvent.ACTION_DOWN))
					return false;
				// Text that Double.parseDouble rejects, such as 2,5 or an empty field, sets the
				// amount to 0 and writes 0 back into the field.
				try {
					item.amount = Double.parseDouble(holder.et
							.getText().toString());
				} catch (Exception ex) {
					item.amount = 0.0;
					holder.et.setText("0");
				}
				// The add button doubles as the amount display: 3.0 is shown as 3.0, zero or a
				// negative amount as +.
				if (item.amount > 0)
					holder.btn_add
							.setText(String.valueOf(item.amount));
				else
					holder.btn_add.setText("+");
				return true;
			}
		}

		/** Listeden ekleme Button **/
		final class IncreaseButtonListener implements View.OnClickListener {
			private final LineRecord item;
			private final ViewHolder holder;

			IncreaseButtonListener(LineRecord ur, ViewHolder viewHolder) {
				item = ur;
				holder = viewHolder;
			}

			public void onClick(View v) {
				item.amount += (1.0);
				if (item.amount > 0) {
					holder.btn_add
							.setText(String.valueOf(item.amount));
					holder.et.setText(String
							.valueOf(item.amount));
				} else
					holder.btn_add.setText("+");
			}
		}

		/** Listeden cıkarma Button **/
		final class DecreaseButtonListener implements View.OnClickListener {
			final LineRecord item;
			final ViewHolder holder;

			DecreaseButtonListener(LineRecord ur, ViewHolder viewHolder) {
				item = ur;
				holder = viewHolder;
			}

			public void onClick(View v) {
				if (item.amount >= 1) {
					item.amount -= 1;
				}
				// An amount of 0.0 still takes this branch and shows 0.0; only a negative amount
				// typed into the field brings back the + label.
				if (item.amount >= 0) {
					holder.btn_add.setText(String.valueOf(item.amount));
					holder.et.setText(String.valueOf(item.amount));

				} else {
					holder.btn_add.setText("+");
				}
			}
		}

		/**
		 * Inflates and wires a row only when no recycled view is given. The click listeners
		 * attached then find their record through liste.getPositionForView(v), so they follow
		 * whatever record the recycled row shows later; everything below the inflate branch is
		 * rebound on each call.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Fails with a ClassCastException if the adapter was ever built with another element
			// type.
			LineRecord ur = (LineRecord) all.get(position);
			int dlh = layoutId;
			View rowView;
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = vi.inflate(dlh, parent, false);

				holder = new ViewHolder();
				holder.cb = (CheckBox) rowView.findViewById(R.id.chSelect);
				holder.btn_add = (Button) rowView.findViewById(R.id.btAdd);
				holder.btn_det = (Button) rowView.findViewById(R.id.btDet);
				holder.et = (EditText) rowView.findViewById(R.id.etFastNumber);
				holder.cbocmnt = (TextView) rowView
						.findViewById(R.id.order_Definition_);
				holder.cbtitle = (TextView) rowView
						.findViewById(R.id.Definition_);
				holder.cbqty = (TextView) rowView.findViewById(R.id.detail);
				holder.cbprice = (TextView) rowView.findViewById(R.id.total);
				holder.tvPrice = (TextView) rowView.findViewById(R.id.tvPrice);
				holder.tvStock = (TextView) rowView.findViewById(R.id.tvStock);
				// Only the standard layout has this note field; the image layouts leave holder.cbo
				// null, which is why the note block further down checks the same layout.
				if (dlh == R.layout.list_row_standart) {
					holder.cbo = (TextView) rowView
							.findViewById(R.id.Definition_three);
				}

				// price opens the calculator
				rowView.findViewById(R.id.tvPrice).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LineRecord pig = (LineRecord) dataAdapter
										.getItem(liste.getPositionForView(v));

								Double SFiyat = 0.0;
								try {
									SFiyat = Double.parseDouble(db
											.getPriceText(pig.logicalRef,
													priceType).split(" ")[0]
											.replace(",", "."));
								} catch (Exception e) {
									// price text could not be parsed
								}
								Intent calculator = new Intent(
										MaterialsActivity.this,
										CalculatorActivity.class);
								calculator.putExtra("NUMBER", SFiyat);
								calculator.putExtra("RESULT", false);
								MaterialsActivity.this.startActivity(calculator);
							}
						});

				// sales conditions
				ImageView conView = (ImageView) rowView
						.findViewById(R.id.conditionView);
				conView.setVisibility(View.VISIBLE);
				conView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectMode || documentType == null)
							return;
						LineRecord product = (LineRecord) dataAdapter
								.getItem(liste.getPositionForView(v));
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MaterialsActivity.this);
						ScrollView sv = new ScrollView(MaterialsActivity.this);
						TableLayout SOrders = new TableLayout(MaterialsActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						SOrders.setOrientation(LinearLayout.VERTICAL);
						SOrders.setLayoutParams(params);
						SOrders.setGravity(Gravity.CLIP_VERTICAL);
						SOrders.setPadding(2, 2, 2, 2);

						TextView myMsg = new TextView(MaterialsActivity.this);
						myMsg.setText("Satış Koşulları");
						myMsg.setPadding(40, 40, 40, 40);
						myMsg.setGravity(Gravity.CENTER);
						myMsg.setTextSize(20);

						// BASE TIME AS YYYY-MM-DD FORMAT
						String baseTime = new SimpleDateFormat("yyyy-MM-dd")
								.format(new Date()) + " 00:00:00";
						// The default 8 is replaced right away, because the click handler already
						// returned unless a document is open.
						Short trCode = (short) 8;
						if (!selectMode && documentType != null) {
							trCode = OrderEnterActivity.session.ledger
									.getField("TRCODE").getIntValue().shortValue();
						}
						// ORFICHE gives 1 unless TRCODE is 1, which gives 3; other types give 1
						// unless TRCODE is 6, 7 or 8, which gives 3. ORFICHE with TRCODE 2 yields
						// 1, STFICHE with TRCODE 8 yields 3.
						int Type1 = (documentType.equals("ORFICHE") ? trCode.shortValue() != 1
								: trCode.shortValue() != 7 && trCode.shortValue() != 8
										&& trCode.shortValue() != 6) ? 1 : 3;

						String pcode;
						String spicode;
						// pcode is set to the wildcard before the client lookup, so a failure
						// before CODE is read leaves both codes as *.
						if (!selectMode && documentType != null) {
							pcode = "*";
							try {
								Integer cliRef = OrderEnterActivity.session.ledger
										.getField("CLIENTREF").getIntValue();
								HashMap map = db
										.queryRowMap("SELECT * FROM CLCARD WHERE LOGICALREF="
												+ String.valueOf(cliRef));
								pcode = map.get("CODE").toString().trim();
								spicode = map.get("SPECODE").toString().trim();
							} catch (Exception e) {
								spicode = "*";
							}
						} else {
							spicode = "*";
							pcode = "*";
						}

						// Only active LINETYPE 1 lines valid on the base date are read, in USETYPE
						// and LINENO_ order, which is the order the rows appear in the dialog.
						String query = "SELECT * FROM ASCOND WHERE USETYPE=" + Type1
								+ " AND (LINETYPE=1)  AND (BEGDATE <= '" + baseTime
								+ "')  AND (ENDDATE >= '" + baseTime
								+ "')  AND (ACTIVE=1) ORDER BY USETYPE, LINENO_";
						Cursor cur = db.runRawQuery(query);
						if (cur != null) {
							// The item code and item special code are read once here and compared
							// against every condition line in the loop below.
							HashMap itemMap = db
									.queryRowMap("SELECT * FROM ITEMS WHERE LOGICALREF="
											+ String.valueOf(product.logicalRef));
							String itemCode = StringHelper.getString(itemMap, "CODE");
							String itemSpeCode = StringHelper.getString(itemMap, "SPECODE");
							if (cur.moveToFirst()) {
								int rowColor = Color.BLACK;
								do {
									String stCodes = cur.getString(cur.getColumnIndex("STCODES"));
									String ciCodes = cur.getString(cur.getColumnIndex("CICODES"));
									String payCodes = cur.getString(cur.getColumnIndex("PAYCODES"));
									// list separator of the item codes
									int stSep;
									if (stCodes.indexOf(";") > 0) {
										stSep = ';';
									} else if (stCodes.indexOf("~") > 0) {
										stSep = '~';
									} else if (stCodes.indexOf("&") > 0) {
										stSep = '&';
									} else {
										stSep = ' ';
									}
									// list separator of the client codes
									int ciSep;
									if (ciCodes.indexOf(";") > 0) {
										ciSep = ';';
									} else if (ciCodes.indexOf("~") > 0) {
										ciSep = '~';
									} else if (ciCodes.indexOf("&") > 0) {
										ciSep = '&';
									} else {
										ciSep = ' ';
									}
									// Each list is the text between the first [ and the last ],
									// split on the detected separator, and is built only when one
									// of the listed keywords is present; MALKOD[100~199] gives the
									// two bounds 100 and 199.
									String[] ciSpeList = null;
									String[] ciCodeList = null;
									if ((ciCodes.contains("CARIKOD") || ciCodes.contains("CKOD")
											|| ciCodes.contains("CLCODE") || ciCodes.contains("CLC"))
											&& ciCodes.indexOf("[") > 0 && ciCodes.lastIndexOf("]") > 0) {
										ciCodeList = ciCodes.substring(ciCodes.indexOf("[") + 1,
												ciCodes.lastIndexOf("]")).split(String.valueOf((char) ciSep));
									}
									String[] stCodeList = null;
									if ((stCodes.contains("MALKOD") || stCodes.contains("MKOD")
											|| stCodes.contains("ITEMCODE") || stCodes.contains("ITC"))
											&& stCodes.indexOf("[") > 0 && stCodes.lastIndexOf("]") > 0) {
										stCodeList = stCodes.substring(stCodes.indexOf("[") + 1,
												stCodes.lastIndexOf("]")).split(String.valueOf((char) stSep));
									}
									String[] payList = null;
									if (payCodes.contains("OPL") && payCodes.indexOf("[") > 0
											&& payCodes.lastIndexOf("]") > 0) {
										payList = payCodes.substring(payCodes.indexOf("[") + 1,
												payCodes.lastIndexOf("]")).split(";");
									}
									String[] stSpeList = null;
									if ((stCodes.contains("MOKOD") || stCodes.contains("MALOKOD")
											|| stCodes.contains("ITEMSPECODE") || stCodes.contains("ICSC"))
											&& stCodes.indexOf("[") > 0 && stCodes.lastIndexOf("]") > 0) {
										stSpeList = stCodes.substring(stCodes.indexOf("[") + 1,
												stCodes.lastIndexOf("]")).split(String.valueOf((char) stSep));
									}
									if ((ciCodes.contains("COKOD") || ciCodes.contains("CARIOKOD")
											|| ciCodes.contains("CLNTSPECODE") || ciCodes.contains("CCSC"))
											&& ciCodes.indexOf("[") > 0 && ciCodes.lastIndexOf("]") > 0) {
										ciSpeList = ciCodes.substring(ciCodes.indexOf("[") + 1,
												ciCodes.lastIndexOf("]")).split(String.valueOf((char) ciSep));
									}

									// item code or item special code must fit the condition
									if (!stCodes.equals("*") && stCodes.length() != 0
											&& !itemCode.startsWith(stCodes.replace("*", ""))) {
										String code = itemCode.replace("*", "");
										boolean matched = false;
										if (stCodeList != null) {
											if (stSep == ';' || stSep == ' ') {
												for (String part : stCodeList) {
													if (code.startsWith(part.replace("*", ""))) {
														matched = true;
														break;
													}
												}
											} else if (stSep == '~' && stCodeList.length == 2) {
												// compareTo is lexicographic, so with bounds 100 and
												// 199 both 150 and 1500 fall inside, while 2 falls
												// outside.
												String value = code.replace("*", "");
												if (value.compareTo(stCodeList[0]) >= 0
														&& value.compareTo(stCodeList[1]) <= 0) {
													matched = true;
												}
											}
										}
										if (!matched) {
											String spe = itemSpeCode.replace("*", "");
											boolean speMatched = false;
											if (stSpeList != null) {
												if (stSep == ';' || stSep == ' ') {
													for (String part : stSpeList) {
														if (spe.startsWith(part.replace("*", ""))) {
															speMatched = true;
															break;
														}
													}
												} else if (stSep == '~' && stSpeList.length == 2) {
													String value = spe.replace("*", "");
													if (value.compareTo(stSpeList[0]) >= 0
															&& value.compareTo(stSpeList[1]) <= 0) {
														speMatched = true;
													}
												}
											}
											if (!speMatched) {
												continue;
											}
										}
									}
									// client code or client special code must fit the condition
									if (!ciCodes.equals("*") && ciCodes.length() != 0
											&& !pcode.startsWith(ciCodes.replace("*", ""))) {
										String code = pcode.replace("*", "");
										boolean matched = false;
										if (ciCodeList != null) {
											if (ciSep == ';' || ciSep == ' ') {
												for (String part : ciCodeList) {
													if (code.startsWith(part.replace("*", ""))) {
														matched = true;
														break;
													}
												}
											} else if (ciSep == '~' && ciCodeList.length == 2) {
												String value = code.replace("*", "");
												if (value.compareTo(ciCodeList[0]) >= 0
														&& value.compareTo(ciCodeList[1]) <= 0) {
													matched = true;
												}
											}
										}
										if (!matched) {
											String spe = spicode.replace("*", "");
											boolean speMatched = false;
											if (ciSpeList != null) {
												if (ciSep == ';' || ciSep == ' ') {
													for (String part : ciSpeList) {
														if (spe.startsWith(part.replace("*", ""))) {
															speMatched = true;
															break;
														}
													}
												} else if (ciSep == '~' && ciSpeList.length == 2) {
													String value = spe.replace("*", "");
													if (value.compareTo(ciSpeList[0]) >= 0
															&& value.compareTo(ciSpeList[1]) <= 0) {
														speMatched = true;
													}
												}
											}
											if (!speMatched) {
												continue;
											}
										}
									}
									// payment plan must fit the condition
									if (!payCodes.equals("*") && payCodes.length() != 0
											&& !"*".startsWith(payCodes.replace("*", ""))) {
										String payCode = "*".replace("*", "");
										boolean matched = false;
										if (payList != null) {
											for (String part : payList) {
												if (payCode.startsWith(part.replace("*", ""))) {
													matched = true;
													break;
												}
											}
										}
										if (!matched) {
											continue;
										}
									}
									// Placeholders P1 to P4 become 1 and a decimal comma a dot
									// before evaluation; P1*0,05 becomes 1*0.05, giving 0.05 and a
									// row showing 5.00. A formula that fails to evaluate is logged
									// and gives rate 0, and zero rates add no row.
									if (cur.getShort(cur.getColumnIndex("LINETYPE")) == 1) {
										String formula = db.queryString("DECARDS", "FORMULA", "LOGICALREF=?",
												new String[] { String.valueOf(cur.getString(cur
														.getColumnIndex("CARDREF"))) })
												.toString().replace("P1", "1").replace("P2", "1")
												.replace("P3", "1").replace("P4", "1").replace(",", ".");
										double rate;
										try {
											rate = AppUtils.evaluate(formula) * 100.0;
										} catch (Exception e) {
											Log.e("Hata", "Koşul Formulu " + e.getMessage());
											rate = 0.0;
										}
										if (rate != 0.0) {
											TableRow Order = new TableRow(MaterialsActivity.this);
											TextView cond = new TextView(MaterialsActivity.this);
											cond.setText("İndirim % "
													+ String.format("%.2f", Double.valueOf(rate)));
											cond.setTextColor(Color.WHITE);
											Order.addView(cond);
											// rowColor alternates dark gray and black per shown
											// row, starting with dark gray, so skipped lines do
											// not break the striping.
											if (rowColor == Color.BLACK) {
												rowColor = Color.DKGRAY;
												Order.setBackgroundColor(Color.DKGRAY);
											} else {
												Order.setBackgroundColor(Color.BLACK);
												rowColor = Color.BLACK;
											}
											SOrders.addView(Order);
										}
									}
								} while (cur.moveToNext());
							}
						}
						// The cursor is closed after the loop, also when it returned no rows.
						if (cur != null) {
							cur.close();
						}
						sv.addView(SOrders);
						builder.setView(sv);
						builder.setCustomTitle(myMsg);
						builder.setCancelable(false);
						// The dialog cannot be cancelled by back or outside touch; only this
						// button closes it, and its listener receives the table and scroll view
						// built here.
						builder.setPositiveButton("Kapat", new SalesConditionsCloseListener(
								SOrders, sv));
						builder.create().show();
					}
				});

				// campaign information
				conView = (ImageView) rowView.findViewById(R.id.campView);
				conView.setVisibility(View.VISIBLE);
				conView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LineRecord product = (LineRecord) dataAdapter
								.getItem(liste.getPositionForView(v));

						Double spriceNum = 0.0;
						try {
							spriceNum = Double.parseDouble(db
									.getPriceText(product.logicalRef, priceType)
									.split(" ")[0]);
						} catch (Exception e) {
							// price text could not be parsed
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MaterialsActivity.this);
						ScrollView sv = new ScrollView(MaterialsActivity.this);
						TableLayout SOrders = new TableLayout(MaterialsActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						SOrders.setOrientation(LinearLayout.VERTICAL);
						SOrders.setLayoutParams(params);
						SOrders.setGravity(Gravity.CLIP_VERTICAL);
						SOrders.setPadding(2, 2, 2, 2);

						TextView myMsg = new TextView(MaterialsActivity.this);
						myMsg.setText("Kampanya Bilgisi");
						myMsg.setPadding(40, 40, 40, 40);
						myMsg.setGravity(Gravity.CENTER);
						myMsg.setTextSize(20);

						int rowColor = Color.BLACK;
						for (DiscountRule dks : getDiscounts(product)) {
							if (spriceNum > 0.0) {
								Double discounted = spriceNum - dks.discountRate / 100.0 * spriceNum;
								TableRow Order = new TableRow(MaterialsActivity.this);
								TextView pcode = new TextView(MaterialsActivity.this);
								pcode.setText("İndirim Oranı:%"
										+ String.format("%.2f", dks.discountRate) + " "
										+ (spriceNum.doubleValue() != 0.0 ? "İndirimli Tutar :"
												+ String.format("%.2f", discounted) : ""));
								pcode.setTextColor(Color.WHITE);
								Order.addView(pcode);
								if (rowColor == Color.BLACK) {
									Order.setBackgroundColor(Color.DKGRAY);
									rowColor = Color.DKGRAY;
								} else {
									Order.setBackgroundColor(Color.BLACK);
									rowColor = Color.BLACK;
								}
								SOrders.addView(Order);
								spriceNum = discounted;
							}
						}
						sv.addView(SOrders);
						builder.setView(sv);
						builder.setCustomTitle(myMsg);
						builder.setCancelable(false);
						builder.setPositiveButton("Kapat", new CampaignInfoCloseListener(
								SOrders, sv));
						builder.create().show();
					}
				});

				// warehouse totals
				conView = (ImageView) rowView.findViewById(R.id.storeView);
				conView.setVisibility(View.VISIBLE);
				conView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LineRecord product = (LineRecord) dataAdapter
								.getItem(liste.getPositionForView(v));
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MaterialsActivity.this);
						ScrollView sv = new ScrollView(MaterialsActivity.this);
						TableLayout storeDataTbl = new TableLayout(MaterialsActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						storeDataTbl.setOrientation(LinearLayout.VERTICAL);
						storeDataTbl.setLayoutParams(params);
						storeDataTbl.setGravity(Gravity.CLIP_VERTICAL);
						storeDataTbl.setPadding(2, 2, 2, 2);

						TextView myMsg = new TextView(MaterialsActivity.this);
						myMsg.setText("Ambar Toplamları");
						myMsg.setPadding(40, 40, 40, 40);
						myMsg.setGravity(Gravity.CENTER);
						myMsg.setTextSize(20);

						// Header row, always added before any data rows so the dialog shows column
						// titles even when the query fails.
						TableRow Order1 = new TableRow(MaterialsActivity.this);
						Order1.setBackgroundColor(Color.DKGRAY);

						TextView stname = new TextView(MaterialsActivity.this);
						stname.setText("Ambar Adı ");
						stname.setTextColor(Color.WHITE);
						Order1.addView(stname);

						TextView stactual = new TextView(MaterialsActivity.this);
						stactual.setText("Fiili Stok ");
						stactual.setTextColor(Color.WHITE);
						Order1.addView(stactual);

						TextView strealstock = new TextView(MaterialsActivity.this);
						strealstock.setText("Gerçek Stok ");
						strealstock.setTextColor(Color.WHITE);
						Order1.addView(strealstock);

						storeDataTbl.addView(Order1);

						String query = "SELECT INVENNO,STOCKREF,ONHAND,TEMPIN,TEMPOUT,RESERVED FROM GNTOTST WHERE (STOCKREF=?) AND (INVENNO<>-1) "
								+ (warehouseNames != null ? " AND (INVENNO IN ("
										+ warehouseNames + ") )" : "");
						try {
							Cursor cur = db.queryWritable(query,
									new String[] { String.valueOf(product.logicalRef) });

							if (cur.moveToFirst()) {
								int color = Color.BLACK;
								do {
									Double actualstock = cur.getDouble(cur.getColumnIndex("ONHAND"));
									double onHand = cur.getDouble(cur.getColumnIndex("ONHAND"));
									double available = cur.getDouble(cur.getColumnIndex("TEMPOUT"))
											- cur.getDouble(cur.getColumnIndex("TEMPIN")) + onHand;
									Double realstock = cur.getDouble(cur.getColumnIndex("RESERVED")) * -1.0
											+ available;

									TableRow Order = new TableRow(MaterialsActivity.this);
									if (color == Color.BLACK) {
										Order.setBackgroundColor(Color.DKGRAY);
										color = Color.DKGRAY;
									} else {
										Order.setBackgroundColor(Color.BLACK);
										color = Color.BLACK;
									}

									// The warehouse name is looked up per row by its number and
									// the current firm number, and shown as (number) name.
									String stockName = db.queryString(
											"L_CAPIWHOUSE",
											"NAME",
											"NR=? AND FIRMNR=?",
											new String[] {
													String.valueOf(cur.getInt(cur
															.getColumnIndex("INVENNO"))),
													String.valueOf(db.getFirmNumber()) });

									TextView name = new TextView(MaterialsActivity.this);
									name.setText("("
											+ cur.getInt(cur.getColumnIndex("INVENNO")) + ") "
											+ stockName);
									name.setTextColor(Color.WHITE);
									Order.addView(name);

									TextView astock = new TextView(MaterialsActivity.this);
									astock.setText(String.format("%.2f", actualstock));
									astock.setTextColor(Color.WHITE);
									Order.addView(astock);

									TextView rstock = new TextView(MaterialsActivity.this);
									rstock.setText(String.format("%.2f", realstock));
									rstock.setTextColor(Color.WHITE);
									Order.addView(rstock);

									storeDataTbl.addView(Order);
								} while (cur.moveToNext());
							}
							cur.close();
						} catch (Exception e) {
							// stock totals are shown as far as they could be read
						}

						sv.addView(storeDataTbl);
						builder.setView(sv);
						builder.setCustomTitle(myMsg);
						builder.setCancelable(false);
						builder.setPositiveButton("Kapat", new MaterialWarehouseTotalsCloseListener(
								storeDataTbl, sv));
						builder.create().show();
					}
				});

				// Opens the context menu of the list and then records the row position, which
				// onContextItemSelected reads once an entry is chosen; the icon is set to GONE
				// right after the listener is attached.
				conView = (ImageView) rowView.findViewById(R.id.menuView);
				conView.setVisibility(View.VISIBLE);
				conView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						registerForContextMenu(liste);
						openContextMenu(liste);
						selectedPosition = liste.getPositionForView(v);
					}
				});
				conView.setVisibility(View.GONE);

				// price list dialog
				ImageView pVi = (ImageView) rowView.findViewById(R.id.priceView);
				pVi.setVisibility(View.VISIBLE);
				pVi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LineRecord imgEntity = (LineRecord) dataAdapter
								.getItem(liste.getPositionForView(view));
						Integer trCode = 7;
						Integer clientRef;
						if (!selectMode && documentType != null) {
							clientRef = OrderEnterActivity.session.ledger
									.getField("CLIENTREF").getIntValue();
							trCode = OrderEnterActivity.session.ledger
									.getField("TRCODE").getIntValue();
						} else {
							clientRef = null;
						}
						// the default docPk if not specified
						String docPk;
						if (documentType != null && !documentType.isEmpty())
							docPk = documentType;
						else
							docPk = "INVOICE";
						Integer logicalRef = imgEntity.logicalRef;
						Dialog dialog = new Dialog(MaterialsActivity.this);
						dialog.setContentView(R.layout.prices);
						dialog.setTitle("Fiyatlar");
						String[] options = new String[] { "Son Satış Fiyatı",
								"Son Alış Fiyatı" };
						if (((docPk.contains("INVOICE") || docPk.contains("STFICHE")) && trCode.intValue() == 1)
								|| (docPk.contains("ORFICHE") && trCode.intValue() == 2)) {
							options = new String[] { "Son Alış Fiyatı", "Son Satış Fiyatı" };
						}
						Spinner spSonHareketTuru = (Spinner) dialog
								.findViewById(R.id.spSonHareketTuru);
						ArrayAdapter<String> dsa = new ArrayAdapter<String>(
								MaterialsActivity.this, android.R.layout.simple_spinner_item,
								options);
						dsa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spSonHareketTuru.setAdapter(dsa);
						spSonHareketTuru
								.setOnItemSelectedListener(new MaterialSelectListener(
										MaterialsActivity.this));

						options = new String[] { "Tanımlı Satış Fiyatları",
								"Tanımlı Alış Fiyatları" };
						if (((docPk.contains("INVOICE") || docPk.contains("STFICHE")) && trCode.intValue() == 1)
								|| (docPk.contains("ORFICHE") && trCode.intValue() == 2)) {
							options = new String[] { "Tanımlı Alış Fiyatları",
									"Tanımlı Satış Fiyatları" };
						}
						Spinner spFiyatTuru = (Spinner) dialog.findViewById(R.id.spFiyatTuru);
						dsa = new ArrayAdapter<String>(MaterialsActivity.this,
								android.R.layout.simple_spinner_item, options);
						dsa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spFiyatTuru.setAdapter(dsa);
						spFiyatTuru.setOnItemSelectedListener(new MaterialSelectionListener(
								MaterialsActivity.this));

						// The single-client option is offered only when a document client is
						// known, so outside a document the spinner holds just Tüm Müşteriler.
						options = new String[] { "Bu Müşteri", "Tüm Müşteriler" };
						if (clientRef == null) {
							options = new String[] { "Tüm Müşteriler" };
						}
						Spinner spMusteriVeyaTumu = (Spinner) dialog
								.findViewById(R.id.spMusteriVeyaTumu);
						dsa = new ArrayAdapter<String>(MaterialsActivity.this,
								android.R.layout.simple_spinner_item, options);
						dsa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spMusteriVeyaTumu.setAdapter(dsa);
						spMusteriVeyaTumu
								.setOnItemSelectedListener(new MaterialNameSelectedListener(
										MaterialsActivity.this));

						// spinner for fiscal periods
						Spinner spinner7 = (Spinner) dialog.findViewById(R.id.spDonem);
						ArrayAdapter adapter7 = new ArrayAdapter<>(MaterialsActivity.this,
								android.R.layout.simple_spinner_item,
								db.getWarehouseList(6, Integer.valueOf(0)));
						adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner7.setAdapter(adapter7);
						spinner7.setOnItemSelectedListener(new MaterialUnitSelectedListener(
								MaterialsActivity.this));
						periodNr = db.getActivePeriodNr();
						for (int i = 0; i < adapter7.getCount(); i++) {
							if (((CodeLabel) adapter7.getItem(i)).label.contains(String.valueOf(periodNr))) {
								spinner7.setSelection(i);
								break;
							}
						}
						// Both buttons receive the item reference; the last-move listener also
						// gets the client reference, which is null outside a document.
						dialog.findViewById(R.id.btnFiyatSorgula).setOnClickListener(
								new PriceQueryClickListener(dialog, MaterialsActivity.this,
										logicalRef));
						dialog.findViewById(R.id.btnSonHareket).setOnClickListener(
								new LastMoveClickListener(MaterialsActivity.this,
										logicalRef, clientRef, dialog));
						dialog.show();
						dialog.findViewById(R.id.btnClose).setOnClickListener(
								new DialogDismissListener(dialog));
					}
				});

				// Image holders are looked up only for the two image layouts; in the standard
				// layout ibIZoom stays null, which skips the zoom block below.
				if (dlh == R.layout.list_row_standart_image
						|| dlh == R.layout.list_row_standart_image_two) {
					holder.ibIPhoto = (ImageView) rowView
							.findViewById(R.id.ivImageOwn);
					holder.ibIZoom = (ImageView) rowView
							.findViewById(R.id.ibZoom);
				}
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				rowView = convertView;
			}

			// Image is loaded from the database
			if (dlh == R.layout.list_row_standart_image
					|| dlh == R.layout.list_row_standart_image_two) {
				Bitmap bitmap = imageStore.queryBitmap("FIRMDOC",
						"INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=?",
						new String[] { String.valueOf(ur.logicalRef) });

				if (bitmap != null)
					holder.ibIPhoto.setImageBitmap(bitmap);
				else {
					holder.ibIPhoto.setImageBitmap(null);
				}
			}

			// Show zoom icon if the image is set
			if (holder.ibIZoom != null) {
				final Bitmap zoomBitmap = ((BitmapDrawable) holder.ibIPhoto
						.getDrawable()).getBitmap();

				if (zoomBitmap != null) {
					holder.ibIZoom.setVisibility(View.VISIBLE);
					final ViewHolder zoomHolder = holder;
					holder.ibIZoom
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String title = zoomHolder.cbocmnt
											.getText().toString();
									Dialog dialog = new Dialog(
											MaterialsActivity.this);
									dialog.setContentView(R.layout.zoom_image);
									dialog.setTitle(title);

									ImageView objIZImgP = (ImageView) dialog
											.findViewById(R.id.expanded_image);
									objIZImgP.setImageBitmap(zoomBitmap);
									objIZImgP.setOnClickListener(new ClearImageDismissListener(
											objIZImgP, dialog));

									dialog.getWindow().setLayout(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT);
									dialog.show();
								}
							});
				} else {
					holder.ibIZoom.setVisibility(View.INVISIBLE);
				}
			}

			// The checkbox and the listeners are rebound on every call, because the recycled row
			// may have shown another record before.
			holder.cb.setChecked(ur.enabled);
			holder.cb.setOnClickListener(new CheckListener(ur));

			// A zero amount shows an empty field rather than 0.0, so the hint or blank field marks
			// untouched rows.
			if (ur.amount > 0)
				holder.et.setText(String.valueOf(ur.amount));
			else
				holder.et.setText("");

			holder.et.setOnKeyListener(new EditTextListener(ur, holder));

			holder.btn_add
					.setText(ur.amount > 0 ? String.valueOf(ur.amount)
							: "+");
			holder.btn_add.setOnClickListener(new IncreaseButtonListener(ur,
					holder));
			holder.btn_det.setText("-");
			holder.btn_det.setOnClickListener(new DecreaseButtonListener(ur,
					holder));

			// Upper-casing uses the Turkish locale, so a dotted i becomes İ rather than I.
			holder.cbocmnt.setText(ur.name.trim().toUpperCase(new Locale("tr", "TR")));
			holder.cbocmnt.setTextColor(Color.parseColor("#FF1E293B"));
			holder.cbocmnt.setTypeface(null, Typeface.BOLD);
			holder.cbocmnt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			holder.cbtitle.setText(ur.code);
			holder.cbtitle.setTextColor(Color.parseColor("#FF78828A"));
			holder.cbtitle.setTypeface(null, Typeface.NORMAL);

			holder.cbqty.setText("");
			holder.cbprice.setText("");

			// The note is trimmed; a null or empty note hides the note field in the standard
			// layout so the row does not keep an empty line.
			String notu = ur.note;
			String notuConvert;
			if (notu != null && notu.length() != 0)
				notuConvert = notu.trim();
			else
				notuConvert = null;

			if (dlh == R.layout.list_row_standart) {
				if (notuConvert != null) {
					holder.cbo.setText(notuConvert);
					holder.cbo.setVisibility(View.VISIBLE);
				} else {
					holder.cbo.setText("");
					holder.cbo.setVisibility(View.GONE);
				}
			}

			LinearLayout LLCheck = (LinearLayout) rowView
					.findViewById(R.id.llCheck);
			// showCheckBoxes is unboxed here, so it must not be null.
			if (!showCheckBoxes) {
				LLCheck.setVisibility(View.GONE);
			} else {
				LLCheck.setVisibility(View.VISIBLE);
			}

			// highlight items already on the open document
			Integer logicalRef = ur.logicalRef;
			if (documentType != null) {
				CardCollection stockLines = OrderEnterActivity.session.ledger
						.getField(documentType.equals("ORFICHE") ? "ORFLINE" : "STLINE")
						.getLines();
				rowView.setBackgroundColor(CollectionFilter.findFirst(
						((DocumentLines) stockLines).rows,
						new CallbackHandler(5, logicalRef)) != null ? Color.rgb(204, 255, 121)
						: Color.parseColor((position % 2 == 0) ? "#FFF1F5F9" : "#FFFFFF"));
			}

			// The same price text drives the price label and, further down, the discounted price
			// and its currency suffix.
			String x = db.getPriceText(logicalRef, priceType);
			holder.tvPrice.setText(x);
			holder.tvPrice.setTextColor(Color.parseColor("#FF1E293B"));
			holder.tvPrice.setTypeface(null, Typeface.BOLD);
			holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.tvStock.setText("");

			SpannableStringBuilder spanString;
			// Warehouse names are passed only when no warehouse is fixed and names are known;
			// warefID 3 gives null names, while -1 with names 1,2 passes 1,2.
			if (warefID.shortValue() != -1 || warehouseNames == null)
				spanString = db.buildStockInfo(logicalRef, warefID, null);
			else
				spanString = db.buildStockInfo(logicalRef, warefID, warehouseNames);

			holder.cbqty.setText(spanString);
			holder.cbqty.setTextColor(Color.parseColor("#FF78828A"));

			// Discounts are chained as in the campaign dialog; 100 TL with rates 10 and 5 shows
			// 85.50 TL. When no discount applies or the price cannot be read, gaga stays 0 and the
			// second line remains empty.
			if (showDiscounts) {
				Double SFiyat = 0.0;
				Double gaga = 0.0;
				try {
					SFiyat = Double.parseDouble(x.split(" ")[0]);
				} catch (Exception e) {
					// price text could not be parsed
				}

				for (DiscountRule dks : getDiscounts(ur)) {
					if (SFiyat > 0.0) {
						gaga = SFiyat - dks.discountRate / 100.0 * SFiyat;
						SFiyat = gaga;
					}
				}
				if (gaga.doubleValue() != 0.0) {
					holder.tvStock.setText(String.format("%.2f", gaga)
							+ " "
							+ x.split(" ")[1]);
					holder.tvStock.setTypeface(null, Typeface.BOLD);
				}
			}
			return rowView;
		}

		/**
		 * Per-row cache of the looked-up child views, stored as the row's tag so recycled rows
		 * skip findViewById.
		 */
		public final class ViewHolder {
			public CheckBox cb;
			public TextView cbocmnt;
			public TextView cbo;
			public TextView cbtitle;
			public TextView cbqty;
			public TextView cbprice;
			public TextView tvPrice;
			public TextView tvStock;
			public Button btn_add;
			public Button btn_det;
			public EditText et;
			public ImageView ibIPhoto;
			public ImageView ibIZoom;
		}
	}

	/**
	 * Rate in percent, so 10.0 means ten percent off; the list built by getDiscounts is applied in
	 * priority order.
	 */
	public final class DiscountRule {
		public Double discountRate = 0.0;

		public DiscountRule(Double rate) {
			discountRate = rate;
		}
	}

	/**
	 * Gets the client codes from the open document, or from the saved default special codes
	 * otherwise, then reads today's active campaign lines whose client patterns fit. It keeps the
	 * lines whose item code prefix and CONDITION fit this item and whose formula is non-zero, with
	 * rate = formula × 100. Failure while reading the client codes returns an empty list; a later
	 * failure returns the rules found so far.
	 */
	public final ArrayList<DiscountRule> getDiscounts(LineRecord product) {
		ArrayList<DiscountRule> discounts = new ArrayList<DiscountRule>();

		Cursor cur = null;
		String pcode = "", spicode = "", spicode2 = "", cyphcode = "", spicode3 = "", spicode4 = "", spicode5 = "";
		try {
			if (!selectMode && documentType != null) {
				// client of the open document
				Integer ref = OrderEnterActivity.session.ledger.getField("CLIENTREF").getIntValue();
				Cursor crc = db
						.runRawQuery("SELECT CODE,SPECODE,SPECODE2,SPECODE3, SPECODE4, SPECODE5, CYPHCODE FROM CLCARD WHERE LOGICALREF="
								+ String.valueOf(ref));
				if (crc.moveToFirst()) {
					pcode = crc.getString(crc.getColumnIndex("CODE")).toString()
							.trim();
					spicode = crc.getString(crc.getColumnIndex("SPECODE"))
							.toString().trim();
					spicode2 = crc.getString(crc.getColumnIndex("SPECODE2"))
							.toString().trim();
					spicode3 = crc.getString(crc.getColumnIndex("SPECODE3"))
							.toString().trim();
					spicode4 = crc.getString(crc.getColumnIndex("SPECODE4"))
							.toString().trim();
					spicode5 = crc.getString(crc.getColumnIndex("SPECODE5"))
							.toString().trim();
					cyphcode = crc.getString(crc.getColumnIndex("CYPHCODE"))
							.toString().trim();
				}
				crc.close();
			} else {
				// default client special codes from the settings
				for (int i = 1; i <= 5; i++) {
					String speDef;
					try {
						speDef = AppSettings.InstanceHolder.INSTANCE.getValue("DefaultspeCustomeCode"
								+ String.valueOf(i));
					} catch (Exception e) {
						speDef = null;
					}
					if (speDef != null && !speDef.isEmpty()) {
						if (i == 1)
							spicode = speDef;
						if (i == 2)
							spicode2 = speDef;
						if (i == 3)
							spicode3 = speDef;
						if (i == 4)
							spicode4 = speDef;
						if (i == 5)
							spicode5 = speDef;
					}
				}
			}
		} catch (Exception e) {
			// without the client codes no discount applies
			return discounts;
		}

		try {
			// BASE TIME AS YYYY-MM-DD FORMAT
			String baseTime = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()) + " 00:00:00";

			// Campaign code patterns use * as wildcard and are turned into SQL % for LIKE; a
			// CLIENTCODE of 12* matches client 120.01, and an empty client code only matches a
			// pattern made of *.
			String query = "SELECT CONDITEMCODE, LINETYPE, LINETYPE, APPLYTYPE, CONDITION, FORMULA FROM CMPGNLINE CAMPLINE ,CAMPAIGN CAMPCARD WHERE (CAMPLINE.CAMPCARDREF=CAMPCARD.LOGICALREF)  AND (CAMPCARD.BEGDATE <= '"
					+ baseTime + "')  AND (CAMPCARD.ENDDATE >= '" + baseTime
					+ "')  AND (CAMPCARD.CARDTYPE=2) AND (CAMPCARD.ACTIVE=0) AND ('" + pcode
					+ "' LIKE REPLACE(CAMPCARD.CLIENTCODE, '*', '%')) AND ('" + spicode
					+ "' LIKE REPLACE(CAMPCARD.CLSPECODE, '*', '%')) AND ('" + spicode2
					+ "' LIKE REPLACE(CAMPCARD.CLSPECODE2, '*', '%')) AND ('" + cyphcode
					+ "' LIKE REPLACE(CAMPCARD.CLCYPHCODE, '*', '%')) AND ((CAMPLINE.APPLYTYPE=1) OR ((CAMPLINE.APPLYTYPE=0) AND (";
			// Single quotes in the item code are doubled to keep the SQL literal intact, so O'NEIL
			// becomes O''NEIL; the trailing OR is cut off before the parentheses are closed.
			String itemCond = "'" + product.code.replace("'", "''")
					+ "' LIKE REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') OR ";
			query = query + itemCond.substring(0, itemCond.lastIndexOf("OR")) + " ))) ";
			query = query + "ORDER BY CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY";
			cur = db.runRawQuery(query);
		} catch (Exception eBuf) {
			// no campaign lines
		}
		// The item codes are read once and compared against every campaign line in the loop below.
		if (cur != null && cur.moveToFirst()) {
			try {
				Cursor ic = db
						.runRawQuery("SELECT CODE,SPECODE,SPECODE2,SPECODE3, SPECODE4, SPECODE5 FROM ITEMS WHERE LOGICALREF="
								+ product.logicalRef);
				String icode = "", itmsepcode = "", itmsepcode2 = "", itmsepcode3 = "", itmsepcode4 = "", itmsepcode5 = "";
				if (ic.moveToFirst()) {
					icode = ic.getString(ic.getColumnIndex("CODE")).toString()
							.trim();
					itmsepcode = ic.getString(ic.getColumnIndex("SPECODE"))
							.toString().trim();
					itmsepcode2 = ic.getString(ic.getColumnIndex("SPECODE2"))
							.toString().trim();
					itmsepcode3 = ic.getString(ic.getColumnIndex("SPECODE3"))
							.toString().trim();
					itmsepcode4 = ic.getString(ic.getColumnIndex("SPECODE4"))
							.toString().trim();
					itmsepcode5 = ic.getString(ic.getColumnIndex("SPECODE5"))
							.toString().trim();
				}
				ic.close();

				// Only line discounts with APPLYTYPE 0 whose CONDITEMCODE, with * removed, is a
				// prefix of the item code continue; 12* admits item 1205.
				do {
					// only line discounts on a matching item code
					if (!icode.startsWith(cur
							.getString(cur.getColumnIndex("CONDITEMCODE"))
							.replace("*", ""))
							|| cur.getShort(cur.getColumnIndex("LINETYPE")) != 1
							|| cur.getShort(cur.getColumnIndex("APPLYTYPE")) != 0) {
						continue;
					}
					// The condition starts unmet. P1, P2 and 2 accept outright; P114 and P118 to
					// P121 compare the value after removing the key, = and quotes with item
					// special codes 1 to 5, so P114="A1" accepts an item whose SPECODE is A1.
					Boolean icbal = Boolean.FALSE;
					String cond = cur.getString(
							cur.getColumnIndex("CONDITION")).toString();
					if (cond.equals("P1") || cond.equals("P2"))
						icbal = Boolean.TRUE;
					if (cond.equals("2"))
						icbal = Boolean.TRUE;
					// item special code conditions
					if (cond.contains("P114") || cond.contains("P118")
							|| cond.contains("P119") || cond.contains("P120")
							|| cond.contains("P121")) {
						if (cond.contains("P114")) {
							if (cond.replace("P114=", "").replace("\"", "").equals(itmsepcode))
								icbal = Boolean.TRUE;
						}
						if (cond.contains("P118")) {
							if (cond.replace("P118=", "").replace("\"", "").equals(itmsepcode2))
								icbal = Boolean.TRUE;
						}
						if (cond.contains("P119")) {
							if (cond.replace("P119=", "").replace("\"", "").equals(itmsepcode3))
								icbal = Boolean.TRUE;
						}
						if (cond.contains("P120")) {
							if (cond.replace("P120=", "").replace("\"", "").equals(itmsepcode4))
								icbal = Boolean.TRUE;
						}
						if (cond.contains("P121")) {
							if (cond.replace("P121=", "").replace("\"", "").equals(itmsepcode5))
								icbal = Boolean.TRUE;
						}
					}
					// client special code conditions
					String tmp = "P126";
					if (cond.contains("P122") || cond.contains("P123")
							|| cond.contains("P124") || cond.contains("P125")
							|| cond.contains("P126")) {
						String cur_val;
						if (cond.contains("P122")) {
							tmp = "P122";
							cur_val = spicode;
						} else if (cond.contains("P123")) {
							tmp = "P123";
							cur_val = spicode2;
						} else if (cond.contains("P124")) {
							tmp = "P124";
							cur_val = spicode3;
						} else if (cond.contains("P125")) {
							tmp = "P125";
							cur_val = spicode4;
						} else if (cond.contains("P126")) {
							cur_val = spicode5;
						} else {
							cur_val = "";
							tmp = "";
						}
						if (cond.contains(tmp)) {
							String tmpcode = cond.replace(tmp, "").replace(
									"\"", "");
							icbal = tmpcode.contains("=") ? tmpcode.replace("=", "").equals(
									cur_val)
									: !tmpcode.replace("<>", "").equals(cur_val);
						}
					}

					// Placeholders P1 to P4 become 1 before the EvalEx Expression evaluates the
					// formula; a result of 0.05 becomes the rule 5.0.
					String formuls = cur.getString(
							cur.getColumnIndex("FORMULA")).toString()
							.replace("P1", "1").replace("P2", "1")
							.replace("P3", "1").replace("P4", "1");
					double rslt = new Expression(formuls).eval().doubleValue() * 100.0;
					if (rslt != 0.0 && icbal) {
						discounts.add(new DiscountRule(Double.valueOf(rslt)));
					}
				} while (cur.moveToNext());

			} catch (Exception eBuf) {
				// discounts read so far are kept
			}
		}

		if (cur != null)
			cur.close();

		return discounts;
	}

	/**
	 * Builds the item query from the current filters and returns one page starting at rowOffset.
	 * Parameters are bound in the order the clauses are appended, so searchText vida with
	 * groupCode 01 binds %vida%, %vida%, 01%. The access codes are inserted directly into the IN
	 * list, and onScroll repeats the same clauses to count matches, so both must stay in step.
	 */
	public final ArrayList<LineRecord> queryItems() {
		String cyphCodes = db.getAccessKeys(1, HomeActivity.currentSalesman.userId);
		String whereClose = "";
		HashMap map = BarposDatabase.buildCharacteristicFilter(filterParams);
		ArrayList<String> queryArgs = new ArrayList<String>();
		if (searchText.length() != 0) {
			// default sort order
			String fld = sortField.length() == 0 ? "ITEMS.NAME" : sortField;
			whereClose += "AND (" + fld + " LIKE ? OR ITEMS.NAME3 LIKE ?)";
			queryArgs.add("%" + searchText + "%");
			queryArgs.add("%" + searchText + "%");
		}
		if (groupCode.length() != 0 && !groupCode.equals("Tümü")) {
			whereClose += "AND ITEMS.STGRPCODE LIKE ?";
			queryArgs.add(groupCode + "%");
		}
		if (specCode.length() != 0 && !specCode.equals("Tümü")) {
			whereClose += "AND ITEMS.SPECODE LIKE ?";
			queryArgs.add(specCode + "%");
		}
		// item cypher constraints
		if (cyphCodes.length() != 0)
			whereClose += "AND (ITEMS.CYPHCODE IN (" + cyphCodes + ") ) ";
		if (specCode2.length() != 0 && !specCode2.equals("Tümü")) {
			whereClose += "AND ITEMS.SPECODE2 LIKE ?";
			queryArgs.add(specCode2 + "%");
		}
		if (specCode3.length() != 0 && !specCode3.equals("Tümü")) {
			whereClose += "AND ITEMS.SPECODE3 LIKE ?";
			queryArgs.add(specCode3 + "%");
		}
		if (specCode4.length() != 0 && !specCode4.equals("Tümü")) {
			whereClose += "AND ITEMS.SPECODE4 LIKE ?";
			queryArgs.add(specCode4 + "%");
		}
		if (specCode5.length() != 0 && !specCode5.equals("Tümü")) {
			whereClose += "AND ITEMS.SPECODE5 LIKE ?";
			queryArgs.add(specCode5 + "%");
		}
		// characteristics
		if (map != null)
			whereClose += map.get("WHERE");

		// minimum stock amount
		Double response;
		try {
			String minDefValue = db.getWorkInfoValue(47);
			if (minDefValue.length() > 0)
				response = Double.parseDouble(minDefValue);
			else
				response = null;
		} catch (Exception ignore) {
			response = null;
		}

		String warehToDo = "";
		if (response != null && warefID.shortValue() != -1) {
			warehToDo = " INNER JOIN ( "
					+ "SELECT STOCKREF FROM GNTOTST WHERE ONHAND >= "
					+ response + " AND INVENNO=" + warefID
					+ " GROUP BY STOCKREF ) GNTOTST "
					+ "ON ITEMS.LOGICALREF = GNTOTST.STOCKREF ";
		}
		// Only active cards with CARDTYPE other than 22 are read; ordering by the sort column
		// keeps page boundaries stable between LIMIT calls.
		String query = "SELECT ITEMS.LOGICALREF,ITEMS.NAME, ITEMS.CODE, ITEMS.NAME3 FROM ITEMS "
				+ (map != null ? map.get("FORM") : "")
				+ " "
				+ warehToDo
				+ " WHERE ITEMS.ACTIVE=0 AND ITEMS.CARDTYPE<>22 "
				+ whereClose
				+ " ORDER BY "
				+ (sortField.length() == 0 ? "ITEMS.NAME" : "ITEMS." + sortField)
				+ " LIMIT " + rowOffset + "," + pageSize;

		ArrayList<LineRecord> records = new ArrayList<LineRecord>();
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().rawQuery(query,
					queryArgs.toArray(new String[queryArgs.size()]));
			if (cursor.moveToFirst()) {
				do {
					// Each record starts unticked with amount 0.0; columns are read by position,
					// so the column order of the SELECT must not change.
					LineRecord _rec = new LineRecord(Integer.valueOf(cursor.getInt(0)),
							cursor.getString(1), cursor.getString(2), Boolean.FALSE,
							Double.valueOf(0.0), cursor.getString(3));
					records.add(_rec);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return records;
	}

	/**
	 * Adds every ticked record as a new line of the open document. Without a readable TRCODE it
	 * returns before adding anything; TRCODE 61 marks a receipt, where an untouched amount stays 0
	 * instead of becoming 1. Client codes and the payment reference feed the price resolution when
	 * the client card can be read.
	 */
	public final void addSelectedToOrder() {
		Boolean isReceipt = Boolean.FALSE;
		HashMap<String, Object> optParams = new HashMap<String, Object>();
		// transaction type
		Integer trCode = null;
		Date belgeTarihi = null;

		// document header of the open order
		DocumentPoster docs = null;
		boolean headerRead = false;
		try {
			docs = OrderEnterActivity.session;
			trCode = docs.ledger.getField("TRCODE").getIntValue();
			headerRead = true;
		} catch (Exception e1) {
			// no open document
		}
		// A failure here clears headerRead, so the client lookup below is skipped, while trCode
		// keeps the value already read.
		if (headerRead) {
			try {
				if (trCode.intValue() == 61)
					isReceipt = Boolean.TRUE;
				try {
					belgeTarihi = new SimpleDateFormat("yyyy-MM-dd").parse(docs.ledger
							.getField("DATE_").getStringValue());
				} catch (ParseException e) {
					e.printStackTrace();
					belgeTarihi = null;
				}
			} catch (Exception e) {
				belgeTarihi = null;
				headerRead = false;
			}
		}
		if (headerRead) {
			try {
				Cursor cur = null;
				try {
					cur = db.queryWritable("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF="
							+ docs.ledger.getField("CLIENTREF").getIntValue(), null);
					if (cur.moveToNext()) {
						optParams.put("caricode", cur.getString(0));
						optParams.put("carispecode", cur.getString(1));
						optParams.put("Paydefref", paymentRefId);
					}
				} finally {
					if (cur != null)
						cur.close();
				}
			} catch (Exception e) {
				// client codes are optional for pricing
			}
		}
		if (trCode == null)
			return;

		// Only records loaded into the adapter are considered; ticked items on pages not yet
		// loaded do not exist here.
		for (int i = 0; i < dataAdapter.getCount(); i++) {
			LineRecord ur = (LineRecord) dataAdapter.getItem(i);

			if (ur.enabled) {
				PriceResolver _priceRes = new PriceResolver(this);
				_priceRes.resolvePrice(ur.logicalRef,
						db.getAccessKeys(1, HomeActivity.currentSalesman.userId),
						optParams, belgeTarihi, documentType,
						trCode.shortValue(), null, null);
				// default amount
				Double amountRef = 0.0;
				// An amount of 0 becomes 1 on non-receipts, so ticking an item without typing adds
				// one unit; any typed amount is kept as is.
				if (ur.amount.doubleValue() == 0.0) {
					if (!isReceipt) {
						amountRef = 1.0;
					}
				} else {
					amountRef = ur.amount;
				}
				boolean correctTrack;
				// Items whose resolver reports a positive tracking type are skipped, with one
				// toast per skipped item.
				if (_priceRes.trackType > 0) {
					AppUtils.showToast(MaterialsActivity.this,
							"Malzeme izleme yöntemi uygun değil.");
					correctTrack = false;
				} else {
					correctTrack = true;
				}
				if (correctTrack) {
					try {
						CardCollection complines = OrderEnterActivity.session.ledger
								.getField(documentType.equals("ORFICHE") ? "ORFLINE" : "STLINE")
								.getLines();
						// new line
						((DocumentLines) complines).insertRow(null);
						Integer idx = ((DocumentLines) complines).rows.length - 1;
						DocumentLines lines = (DocumentLines) complines;
						lines.getRow(idx).getField("STOCKREF").setValue(_priceRes.itemRef);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("LINETYPE").setValue(0);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("GLOBTRANS").setValue(0);
						HashMap<String, Object> uP = db.getItemUnitConversion(
								_priceRes.itemRef, _priceRes.defaultRef);
						// The resolved price is multiplied by AppUtils.ratio of the two unit
						// conversion factors before it is stored, and TOTAL is amount × that
						// price; amount 3 at 12.5 stores 37.5.
						_priceRes.price = AppUtils.ratio(
								(Double) uP.get("CONVFACT1"),
								(Double) uP.get("CONVFACT2")) * _priceRes.price;
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("AMOUNT").setValue(amountRef);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("PRICE").setValue(_priceRes.price);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("TOTAL").setValue(amountRef * _priceRes.price);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("VAT").setValue(_priceRes.vatRate);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("USREF").setValue(_priceRes.unitSetRef);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("UOMREF").setValue(_priceRes.defaultRef);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("UINFO1").setValue(uP.get("CONVFACT1"));
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("UINFO2").setValue(uP.get("CONVFACT2"));
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("VATINC").setValue(_priceRes.inclVat);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("PRCURR").setValue(_priceRes.currency);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("PRPRICE").setValue(_priceRes.basePrice);
						lines.getRow(((DocumentLines) complines).rows.length - 1)
								.getField("PRRATE").setValue(0.0);

						// finish only schedules closing, so the loop goes on and later ticked
						// records are still added before the activity closes.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * For a menu entry with order 2, opens the picture dialog for the record at selectedPosition
	 * and clicks its button at once so the image loads as the dialog opens; every entry is
	 * reported as handled.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		LineRecord product = (LineRecord) dataAdapter.getItem(selectedPosition);
		if (2 == item.getOrder()) {
			Integer logicalRef = product.logicalRef;
			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.pictureview);
			dialog.setTitle("Ürün Resmi");
			Button dialogButton = (Button) dialog.findViewById(R.id.btnImageView);
			dialogButton.setOnClickListener(new ReportImageClickListener(dialog, this, logicalRef));
			dialogButton.performClick();
			dialog.show();
			dialog.findViewById(R.id.btnClose).setOnClickListener(new ItemPictureCloseListener(dialog));
		}
		return true;
	}

	/**
	 * Sets up the database handles, reads the extras, fixes the warehouse and price type, loads
	 * the first page and wires the buttons. warefID and documentType are set before
	 * componentedReloadList because queryItems reads them; showDiscounts and warehouseNames come
	 * later but are read only in getView, which runs when the list lays out after onCreate
	 * returns.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materials);
		// Marks this activity as open in the application flag store; onDestroy clears the same
		// flag.
		MyApplication.flagStore.setFlag(getClass().getName(), true);

		db = BarposDatabase.getInstance(this);
		imageStore = ImageDbHelper.getInstance(this);

		// group code
		groupCode = getIntent().getStringExtra("grpCode");
		// document type
		documentType = getIntent().getStringExtra("DOC");
		// An empty DOC extra is treated as no document at all.
		if (documentType != null && documentType.length() == 0)
			documentType = null;
		paymentRefId = getIntent().getIntExtra("BelgeOdemeId", 0);
		selectMode = getIntent().getBooleanExtra("SelectFor", false);

		// Setup Action bar
		AppUtils.styleActionBar(getActionBar(), groupCode);
		if (!selectMode) {
			getActionBar().setIcon(R.drawable.ic_done_all_black_36dp);
			// warehouse of the open document
			if (documentType != null) {
				// The warehouse of the open document fixes warefID, which limits stock info and
				// enables the minimum stock join.
				warefID = OrderEnterActivity.session.ledger.getField("SOURCEINDEX")
						.getIntValue().shortValue();
			}
		} else {
			short currWarehos = (short) getIntent().getIntExtra("WAREHOUSEID", 0);
			if (currWarehos != 0)
				warefID = currWarehos;
		}

		priceType = db.getAccessKeys(124, HomeActivity.currentSalesman.userId);
		liste = (ListView) findViewById(R.id.list);
		// footer load indicator
		footerView = getLayoutInflater().inflate(R.layout.loading_layout,
				null);
		// The footer is added before the first adapter is set; componentedReloadList removes it
		// and adds it back unless a search is active.
		liste.addFooterView(footerView);
		componentedReloadList();
		liste.setOnScrollListener(this);
		registerForContextMenu(liste);
		liste.setLongClickable(true);
		liste.setOnItemLongClickListener(new MaterialsLongClickListener(
				this));
		liste.setOnItemClickListener(new MaterialsItemClickListener(this));
		Button btnSelect = (Button) findViewById(R.id.btnSelected);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSelectedToOrder();
			}
		});
		final CheckBox selectAll = (CheckBox) findViewById(R.id.cbAll);
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the checkbox state to every loaded record, then redraws so the row
				// checkboxes follow their records.
				for (int i = 0; i < dataAdapter.getCount(); i++) {
					LineRecord ur = (LineRecord) dataAdapter.getItem(i);
					ur.enabled = (selectAll.isChecked() ? Boolean.TRUE : Boolean.FALSE);
				}
				dataAdapter.notifyDataSetChanged();
			}

		});
		// stock refresh button
		Button mr = (Button) findViewById(R.id.btnMaterialRefresh);
		// When the device is online, sends the logicalRefs of all loaded rows as one IN list to a
		// JsonFetchTask that fills TEMPGNTOTST; refs 12, 15, 20 become 12,15,20 after the trailing
		// comma is cut. Offline only a toast is shown.
		mr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.syncState.enabled) {
					Toast.makeText(MaterialsActivity.this, "Cihaz Çevrimdışı",
							Toast.LENGTH_LONG).show();
				} else {
					String codes = "";
					for (int i = 0; i < dataAdapter.getCount(); i++) {
						LineRecord product = (LineRecord) dataAdapter.getItem(i);
						codes = codes + product.logicalRef + ",";
					}

					if (codes == "")
						return;

					String refs = codes.substring(0, codes.length() - 1);

					String sql = "SELECT INVENNO, STOCKREF, ONHAND, TEMPIN, TEMPOUT, RESERVED "
							+ "  FROM " + db.getDbName() + ".dbo.LV_FFF_DD_GNTOTST WHERE "
							+ "STOCKREF IN (" + refs + ")  ";
					JsonFetchTask queryTask = new JsonFetchTask(
							MaterialsActivity.this, sql, "TEMPGNTOTST", true);
					queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					queryTask.listener = new ResultAction(MaterialsActivity.this, 1,
							"TEMPGNTOTST");
				}
			}
		});
		findViewById(R.id.btnCalculator).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent calculator = new Intent(MaterialsActivity.this,
								CalculatorActivity.class);
						calculator.putExtra("NUMBER", 0);
						calculator.putExtra("RESULT", false);
						startActivity(calculator);
					}
				});
		findViewById(R.id.btnAddItem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening the item info screen needs right 63 and a non-empty salesman
						// code; without the right only a toast is shown.
						if (db.hasRight(HomeActivity.currentSalesman.code, 63)) {
							String userName = HomeActivity.currentSalesman.code;
							if (userName != null && !userName.isEmpty()) {
								startActivity(new Intent(getApplicationContext(),
										ItemInfoActivity.class));
							}
						} else {
							AppUtils.showToast(MaterialsActivity.this,
									"Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
						}
					}
				});
		// back color
		mr.getBackground().setColorFilter(
				Color.parseColor(HomeActivity.colorCode),
				PorterDuff.Mode.SRC_ATOP);
		findViewById(R.id.btnCalculator).getBackground()
				.setColorFilter(Color.parseColor(HomeActivity.colorCode),
						PorterDuff.Mode.SRC_ATOP);
		findViewById(R.id.btnAddItem).getBackground()
				.setColorFilter(Color.parseColor(HomeActivity.colorCode),
						PorterDuff.Mode.SRC_ATOP);

		// option for display discounts
		showDiscounts = db.getWorkValue(79).contains("EVET");
		// live search option
		liveSearch = db.getWorkValue(32).contains("EVET");
		db.getWorkValue(84).contains("EVET");
		// restrict stock totals to the warehouses of the user
		if (db.getWorkValue(51).contains("EVET")) {
			HashMap aSet = db.getUserRights(HomeActivity.currentSalesman.userId);
			if (aSet.size() != 0)
				warehouseNames = aSet.get("WHOUSES").toString();
		}
	}

	/**
	 * Inflates the menu, shows the campaign client filter only with an open document and fills the
	 * sort spinner. The labels are ordered by the saved DefaultItemsSortName, and the spinner's
	 * first selection calls SortingOptionsListener, which saves that choice and reloads the list.
	 */
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.materials, menu);
		MenuItem ara = menu.findItem(R.id.ara);
		_menu = menu;

		if (!selectMode && documentType != null)
			menu.findItem(R.id.camCusFilter).setVisible(true);

		Spinner spOption1 = (Spinner) menu.findItem(R.id.menu_spinner1)
				.getActionView();
		if (spOption1 instanceof Spinner) {
			String[] optLabel = new String[] { "Açıklama", "Kod" };
			try {
				if (AppSettings.InstanceHolder.INSTANCE.getValue("DefaultItemsSortName").toString().contains("CODE"))
					optLabel = new String[] { "Kod", "Açıklama" };
			} catch (Exception ignor) {
				// keep the default order
			}

			ArrayAdapter<String> adapters = new ArrayAdapter<String>(this,
					R.layout.spinner_item, R.id.tvCust, optLabel);
			spOption1.setAdapter(adapters);
			spOption1.setOnItemSelectedListener(new SortingOptionsListener(
					this));
		}
		final SearchView searchView = (SearchView) ara.getActionView();
		searchView.setOnQueryTextListener(new SearchTextListener(searchView,
				this));
		// filter items are hidden while the search field is open
		ActionExpandCallback expandListener = new ActionExpandCallback() {

			@Override
			public void onExpand() {
				menu.findItem(R.id.mnFilter).setVisible(false);
				if (!selectMode && documentType != null)
					menu.findItem(R.id.camCusFilter).setVisible(false);
			}

			@Override
			public void onCollapse() {
				menu.findItem(R.id.mnFilter).setVisible(true);
				if (!selectMode && documentType != null)
					menu.findItem(R.id.camCusFilter).setVisible(true);
			}
		};
		ara.setOnActionExpandListener(new ActionExpandListenerAdapter(
				expandListener));

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Holds the search view and activity through weak references, so the listener does not keep
	 * them alive once the menu or activity is gone.
	 */
	private class SearchTextListener implements SearchView.OnQueryTextListener {
		WeakReference<SearchView> searchView;
		WeakReference<MaterialsActivity> materialsActivity;

		public SearchTextListener(SearchView sv, MaterialsActivity mat) {
			this.searchView = new WeakReference<SearchView>(sv);
			materialsActivity = new WeakReference<MaterialsActivity>(mat);

		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// In live search every text change replaces searchText and reloads the whole list from
			// the first page.
			if (materialsActivity.get().liveSearch) {
				materialsActivity.get().searchText = newText;
				materialsActivity.get().componentedReloadList();
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			SearchView sv = searchView.get();
			if (sv != null) {
				// Outside live search the text is applied on submit; MALGRPKOD=01 sets groupCode
				// to 01 and clears searchText instead of searching.
				if (!materialsActivity.get().liveSearch) {
					materialsActivity.get().searchText = query;
					if (query.contains("MALGRPKOD")
							&& materialsActivity.get().searchText.indexOf("=") > 0) {
						materialsActivity.get().groupCode = materialsActivity.get().searchText.split("=")[1];
						materialsActivity.get().searchText = "";
					}
					materialsActivity.get().componentedReloadList();
				}

				// close the soft keyboard
				InputMethodManager inputManager = (InputMethodManager) materialsActivity
						.get().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden and the search field cleared and collapsed in both modes.
				if (inputManager != null)
					inputManager.hideSoftInputFromWindow(
							sv.getWindowToken(), 0);
				// collapse the editor
				sv.clearFocus();
				sv.setQuery("", false);
				sv.onActionViewCollapsed();
			}
			return true;
		}
	}

	/**
	 * Maps a label containing Kod to CODE and any other label to NAME, saves the choice under
	 * DefaultItemsSortName and reloads the list.
	 */
	private class SortingOptionsListener implements
			AdapterView.OnItemSelectedListener {
		final MaterialsActivity materialsActivity;

		public SortingOptionsListener(MaterialsActivity f22Activity) {
			materialsActivity = f22Activity;

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Sort items by name or code
			String selection = parent.getItemAtPosition(position).toString().contains("Kod") ? "CODE" : "NAME";
			materialsActivity.sortField = selection;
			// Save sort preference
			AppSettings.InstanceHolder.INSTANCE.saveValue("DefaultItemsSortName",
					materialsActivity.sortField);
			materialsActivity.componentedReloadList();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Cancels a running page load before any menu action, because several actions rebuild the
	 * adapter that task would append to.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);

		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to the existing OrderEnterActivity instance, clearing the activities above
			// it, only when a document is open; otherwise the home tap does nothing.
			if (!selectMode && documentType != null) {
				Intent intent = new Intent(this, OrderEnterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			return true;
		case R.id.ara:
			break;
		// Builds a dialog with five spinners for client special codes 1 to 5, each preselected
		// from its saved DefaultspeCustomeCode value. The listeners write each choice into a
		// one-element array, and SaveDefaultsListener receives all five arrays when the dialog is
		// applied.
		case R.id.camCusFilter: {
			TableLayout tableLayout = new TableLayout(this);
			String[] pline = { "" }, pline2 = { "" }, pline3 = { "" }, pline4 = { "" }, pline5 = { "" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ScrollView sv = new ScrollView(this);
			LinearLayout.LayoutParams myLayParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tableLayout.setOrientation(LinearLayout.VERTICAL);
			tableLayout.setLayoutParams(myLayParams);
			tableLayout.setGravity(Gravity.CLIP_VERTICAL);
			tableLayout.setPadding(2, 2, 2, 2);
			TextView myMsg = new TextView(this);
			myMsg.setText("Kampanyaya için Cari Filitreleme");
			myMsg.setPadding(0, 40, 0, 40);
			myMsg.setGravity(Gravity.CENTER);
			myMsg.setTextSize(20);
			new TextView(this);
			new TableRow(this);

			// client special code 1
			TextView cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod");
			Spinner spCariSpeCode = new Spinner(this);
			ArrayAdapter adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(3, "SpeCode", Byte.valueOf((byte) 1)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new UnitSelectListener(pline));
			String defCode;
			try {
				defCode = AppSettings.InstanceHolder.INSTANCE.getValue("DefaultspeCustomeCode"
						+ String.valueOf(1));
			} catch (Exception ignor) {
				defCode = null;
			}
			if (defCode == null)
				defCode = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				if (((String) adapter.getItem(i)).toString().equals(defCode)) {
					spCariSpeCode.setSelection(i);
					break;
				}
			}
			TableRow spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			tableLayout.addView(spCariSpeCodeRow);

			// client special code 2
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 2");
			spCariSpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(3, "SpeCode", Byte.valueOf((byte) 2)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new UnitSelectListener(pline2));
			defCode = null;
			try {
				defCode = AppSettings.InstanceHolder.INSTANCE.getValue("DefaultspeCustomeCode"
						+ String.valueOf(2));
			} catch (Exception ignor) {
				// no default
			}
			if (defCode == null)
				defCode = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				if (((String) adapter.getItem(i)).toString().equals(defCode)) {
					spCariSpeCode.setSelection(i);
					break;
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			tableLayout.addView(spCariSpeCodeRow);

			// client special code 3
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 3");
			spCariSpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(3, "SpeCode", Byte.valueOf((byte) 3)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new FirstTokenSelectListener(pline3));
			defCode = null;
			try {
				defCode = AppSettings.InstanceHolder.INSTANCE.getValue("DefaultspeCustomeCode"
						+ String.valueOf(3));
			} catch (Exception ignor) {
				// no default
			}
			if (defCode == null)
				defCode = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				if (((String) adapter.getItem(i)).toString().equals(defCode)) {
					spCariSpeCode.setSelection(i);
					break;
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			tableLayout.addView(spCariSpeCodeRow);

			// client special code 4
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 4");
			Spinner spPrimarySpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(3, "SpeCode", Byte.valueOf((byte) 4)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spPrimarySpeCode.setAdapter(adapter);
			spPrimarySpeCode.setOnItemSelectedListener(new SpinnerFirstItemListener(pline4));
			defCode = null;
			try {
				defCode = AppSettings.InstanceHolder.INSTANCE.getValue("DefaultspeCustomeCode"
						+ String.valueOf(4));
			} catch (Exception ignor) {
				// no default
			}
			if (defCode == null)
				defCode = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				if (((String) adapter.getItem(i)).toString().equals(defCode)) {
					spPrimarySpeCode.setSelection(i);
					break;
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spPrimarySpeCode);
			tableLayout.addView(spCariSpeCodeRow);

			// client special code 5
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 5");
			Spinner spSecondarySpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(3, "SpeCode", Byte.valueOf((byte) 5)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSecondarySpeCode.setAdapter(adapter);
			spSecondarySpeCode.setOnItemSelectedListener(new SpinnerFirstItemSaver(pline5));
			defCode = null;
			try {
				defCode = AppSettings.InstanceHolder.INSTANCE.getValue("DefaultspeCustomeCode"
						+ String.valueOf(5));
			} catch (Exception ignor) {
				// no default
			}
			if (defCode == null)
				defCode = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				if (((String) adapter.getItem(i)).toString().equals(defCode)) {
					spSecondarySpeCode.setSelection(i);
					break;
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spSecondarySpeCode);
			tableLayout.addView(spCariSpeCodeRow);

			sv.addView(tableLayout);
			builder.setView(sv);
			builder.setCustomTitle(myMsg);
			builder.setCancelable(false);
			builder.setPositiveButton("Uygula ve Öndeğer Yap",
					new SaveDefaultsListener(tableLayout, sv, pline, pline2, pline3, pline4, pline5));
			builder.setNegativeButton("Vazgeç", new ClearTablesDialogListener(
					tableLayout, sv));
			builder.create().show();
			break;
		}
		// Builds the item filter dialog: spinners for group code and special codes 1 to 5, whose
		// listeners receive the activity, followed by ten characteristic buttons. Uygula hands the
		// table to MaterialsClearDialogListener, Vazgeç to ClearViewsListener.
		case R.id.mnFilter: {
			TableLayout filterColumns = new TableLayout(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ScrollView sv = new ScrollView(this);
			LinearLayout.LayoutParams myLayParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			filterColumns.setOrientation(LinearLayout.VERTICAL);
			filterColumns.setLayoutParams(myLayParams);
			filterColumns.setGravity(Gravity.CLIP_VERTICAL);
			filterColumns.setPadding(2, 2, 2, 2);
			TextView myMsg = new TextView(this);
			myMsg.setText("Filitreleme");
			myMsg.setPadding(40, 40, 40, 40);
			myMsg.setGravity(Gravity.CENTER);
			myMsg.setTextSize(20);

			// group code
			TextView cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Grup Kodu");
			Spinner spCariSpeCode = new Spinner(this);
			ArrayAdapter adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(2, "GrpCode", null));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new GroupCodeSelectListener(this));
			if (groupCode != null || groupCode.length() != 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (((String) adapter.getItem(i)).toString().equals(groupCode)) {
						spCariSpeCode.setSelection(i);
						break;
					}
				}
			}
			TableRow spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			filterColumns.addView(spCariSpeCodeRow);

			// special code
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod");
			spCariSpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(2, "SpeCode", Byte.valueOf((byte) 1)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new SeriesSelectListener(this));
			if (specCode != null || specCode.length() != 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (((String) adapter.getItem(i)).toString().equals(specCode)) {
						spCariSpeCode.setSelection(i);
						break;
					}
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			filterColumns.addView(spCariSpeCodeRow);

			// special code 2
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 2");
			spCariSpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(2, "SpeCode", Byte.valueOf((byte) 2)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new MaterialCodeSelectedListener(this));
			if (specCode2 != null || specCode2.length() != 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (((String) adapter.getItem(i)).toString().equals(specCode2)) {
						spCariSpeCode.setSelection(i);
						break;
					}
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			filterColumns.addView(spCariSpeCodeRow);

			// special code 3
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 3");
			spCariSpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(2, "SpeCode", Byte.valueOf((byte) 3)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new SpecCode3SelectListener(this));
			if (specCode3 != null || specCode3.length() != 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (((String) adapter.getItem(i)).toString().equals(specCode3)) {
						spCariSpeCode.setSelection(i);
						break;
					}
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			filterColumns.addView(spCariSpeCodeRow);

			// special code 4
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 4");
			spCariSpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(2, "SpeCode", Byte.valueOf((byte) 4)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new PrimaryFilterListener(this));
			if (specCode4 != null || specCode4.length() != 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (((String) adapter.getItem(i)).toString().equals(specCode4)) {
						spCariSpeCode.setSelection(i);
						break;
					}
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			filterColumns.addView(spCariSpeCodeRow);

			// special code 5
			cliSpeCodeTxt = new TextView(this);
			cliSpeCodeTxt.setText("Özel Kod 5");
			spCariSpeCode = new Spinner(this);
			adapter = new ArrayAdapter<>(this,
					android.R.layout.simple_spinner_item,
					db.getSpecodeFilterList(2, "SpeCode", Byte.valueOf((byte) 5)));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCariSpeCode.setAdapter(adapter);
			spCariSpeCode.setOnItemSelectedListener(new SecondaryFilterListener(this));
			if (specCode5 != null || specCode5.length() != 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (((String) adapter.getItem(i)).toString().equals(specCode5)) {
						spCariSpeCode.setSelection(i);
						break;
					}
				}
			}
			spCariSpeCodeRow = new TableRow(this);
			spCariSpeCodeRow.addView(cliSpeCodeTxt);
			spCariSpeCodeRow.addView(spCariSpeCode);
			filterColumns.addView(spCariSpeCodeRow);

			TextView mFilter = new TextView(this);
			mFilter.setText("Malzeme Özellikleri");
			mFilter.setTypeface(null, Typeface.BOLD);
			TableRow trCb = new TableRow(this);
			trCb.addView(mFilter);
			filterColumns.addView(trCb);
			// ten characteristic filters
			for (Byte ldos = 0; ldos <= 9; ldos++) {
				TextView fixedColum = new TextView(this);
				fixedColum.setTag(ldos);
				Button btn_fltr = new Button(this);
				btn_fltr.setText("Özellik - " + (ldos + 1));
				btn_fltr.setTag(ldos);
				btn_fltr.setOnClickListener(new CharCodeClickListener(this,
						filterColumns, btn_fltr));
				fixedColum.setText("");
				for (Byte b = 0; b < filterParams.length(); b++) {
					try {
						if (!filterParams.isNull(b)
								&& filterParams.getJSONObject(b).get("SIRANO") == ldos) {
							JSONArray props = filterParams
									.getJSONObject(b).getJSONArray("VALUES");
							String propsList = "";
							for (Byte i = 0; i < props.length(); i++) {
								propsList = propsList + props.getJSONObject(i)
										.get("CODE")
										+ ",";
							}
							// Cuts the trailing comma of the value list; an empty list stays
							// empty.
							if (!propsList.isEmpty())
								propsList = propsList.substring(0,
										propsList.lastIndexOf(","));
							fixedColum.setText("["
									+ filterParams.getJSONObject(b).get("CODE") + "]["
									+ propsList + "]");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				fixedColum.setHint("Seçim yapınız");
				fixedColum.setEnabled(false);
				TableRow quickMenu = new TableRow(this);
				quickMenu.addView(btn_fltr);
				quickMenu.addView(fixedColum);
				filterColumns.addView(quickMenu);
			}

			sv.addView(filterColumns);
			builder.setView(sv);
			builder.setCustomTitle(myMsg);
			builder.setCancelable(false);
			builder.setPositiveButton("Uygula", new MaterialsClearDialogListener(
					this, filterColumns, sv));
			builder.setNegativeButton("Vazgeç",
					new ClearViewsListener(filterColumns, sv));
			builder.create().show();
			return true;
		}
		case R.id.mnmultiSelect:
			addSelectedToOrder();
			return true;
		// The icon is chosen from the current mode before the mode advances, then the list is
		// rebuilt in the next layout.
		case R.id.multiple_layout: {
			MenuItem selectMultiple = _menu.findItem(R.id.multiple_layout);
			int resId;
			if (viewMode == 0)
				resId = R.drawable.select_two;
			else if (viewMode == 1)
				resId = R.drawable.menu_filled_32;
			else
				resId = R.drawable.select_own;
			selectMultiple.setIcon(resId);
			// next row layout
			if (viewMode == 0)
				viewMode = 1;
			else if (viewMode == 1)
				viewMode = 2;
			else
				viewMode = 0;

			// keep the scroll position
			if (firstVisibleItem != liste.getFirstVisiblePosition()) {
				firstVisibleItem = liste.getFirstVisiblePosition();
			}
			componentedReloadList();
			if (firstVisibleItem != liste.getFirstVisiblePosition()) {
				View v = liste.getChildAt(0);
				int topCoord = (v != null) ? (v.getTop() - liste
						.getPaddingTop()) : 0;
				liste.setSelectionFromTop(firstVisibleItem, topCoord);
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		// Reached by the search and campaign filter items after their break.
		return true;
	}

	/**
	 * Runs when the last row is visible. It counts all matches with the same clauses as queryItems
	 * but without LIMIT, and compares the loaded rows minus the footer with that count. With 150
	 * rows and a footer the total is 151, and 151 − 1 = 150 against 400 matches starts page 1;
	 * against 150 matches the footer is hidden.
	 */
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// if last item is visible
		if (totalItemCount == firstVisibleItem + visibleItemCount) {
			String cyphCodes = db.getAccessKeys(1, HomeActivity.currentSalesman.userId);
			String whereClose = "";
			HashMap map = BarposDatabase.buildCharacteristicFilter(filterParams);
			ArrayList<String> queryArgs = new ArrayList<String>();

			if (searchText.length() != 0) {
				// default sort order
				String fld = sortField.length() == 0 ? "ITEMS.NAME" : sortField;
				whereClose += "AND (" + fld + " LIKE ? OR ITEMS.NAME3 LIKE ?)";
				queryArgs.add("%" + searchText + "%");
				queryArgs.add("%" + searchText + "%");
			}
			if (groupCode.length() != 0 && !groupCode.equals("Tümü")) {
				whereClose += "AND ITEMS.STGRPCODE LIKE ?";
				queryArgs.add(groupCode + "%");
			}
			if (specCode.length() != 0 && !specCode.equals("Tümü")) {
				whereClose += "AND ITEMS.SPECODE LIKE ?";
				queryArgs.add(specCode + "%");
			}
			// item cypher constraints
			if (cyphCodes.length() != 0)
				whereClose += "AND (ITEMS.CYPHCODE IN (" + cyphCodes + ") ) ";
			if (specCode2.length() != 0 && !specCode2.equals("Tümü")) {
				whereClose += "AND ITEMS.SPECODE2 LIKE ?";
				queryArgs.add(specCode2 + "%");
			}
			if (specCode3.length() != 0 && !specCode3.equals("Tümü")) {
				whereClose += "AND ITEMS.SPECODE3 LIKE ?";
				queryArgs.add(specCode3 + "%");
			}
			if (specCode4.length() != 0 && !specCode4.equals("Tümü")) {
				whereClose += "AND ITEMS.SPECODE4 LIKE ?";
				queryArgs.add(specCode4 + "%");
			}
			if (specCode5.length() != 0 && !specCode5.equals("Tümü")) {
				whereClose += "AND ITEMS.SPECODE5 LIKE ?";
				queryArgs.add(specCode5 + "%");
			}
			// characteristics
			if (map != null)
				whereClose += map.get("WHERE");

			// minimum stock amount
			Double response;
			try {
				String minDefValue = db.getWorkInfoValue(47);
				if (minDefValue.length() > 0)
					response = Double.parseDouble(minDefValue);
				else
					response = null;
			} catch (Exception ignore) {
				response = null;
			}

			String warehToDo = "";
			// The minimum stock join must match the one in queryItems, otherwise the count and the
			// pages disagree.
			if (response != null) {
				if (warefID.shortValue() != -1) {
					warehToDo = " INNER JOIN ( "
							+ "SELECT STOCKREF FROM GNTOTST WHERE ONHAND >= "
							+ response + " AND INVENNO=" + warefID
							+ " GROUP BY STOCKREF ) GNTOTST "
							+ "ON ITEMS.LOGICALREF = GNTOTST.STOCKREF ";
				}
			}
			String query = "SELECT ITEMS.LOGICALREF,ITEMS.NAME FROM ITEMS "
					+ (map != null ? map.get("FORM") : "")
					+ " " + warehToDo
					+ " WHERE ITEMS.ACTIVE=0 AND ITEMS.CARDTYPE<>22 "
					+ whereClose;
			int rcCount;
			Cursor cursor = null;
			try {
				cursor = db.getReadableDatabase().rawQuery(query,
						queryArgs.toArray(new String[queryArgs.size()]));
				// Every visit to the bottom runs this counting query on the UI thread.
				rcCount = cursor.moveToFirst() ? cursor.getCount() : 0;
			} finally {
				if (cursor != null)
					cursor.close();
			}

			if (totalItemCount - liste.getFooterViewsCount() >= rcCount) {
				// hide data indicator
				footerView.setVisibility(View.GONE);
				liste.refreshDrawableState();
			} else {
				// A new page is started only if no load is running, so repeated scroll callbacks
				// do not skip pages.
				if (loadTask == null
						|| loadTask.getStatus() != AsyncTask.Status.RUNNING) {
					pageIndex++;
					loadTask = new LoadMoreTask();
					loadTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
				}
			}
		}
	}

	/**
	 * Cancels a running load, resets paging to the first page and rebuilds the adapter with the
	 * layout of the current view mode. The footer is re-added only when no search text is set, the
	 * select-all box is cleared, and the first page is read synchronously through queryItems.
	 */
	public final void componentedReloadList() {
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);
		pageIndex = 0;
		// pageSize × 0 is always 0; the first page starts at row 0.
		rowOffset = pageSize * 0;
		footerView.setVisibility(View.VISIBLE);
		if (liste.getFooterViewsCount() > 0)
			liste.removeFooterView(footerView);
		if (searchText.length() == 0)
			liste.addFooterView(footerView);
		// row layout of the current view mode
		int layRE;
		if (viewMode == 2)
			layRE = R.layout.list_row_standart_image_two;
		else if (viewMode == 1)
			layRE = R.layout.list_row_standart_image;
		else
			layRE = R.layout.list_row_standart;

		((CheckBox) findViewById(R.id.cbAll)).setChecked(false);
		dataAdapter = new MaterialsAdapter<LineRecord>(this, queryItems(), layRE);
		liste.setAdapter(dataAdapter);
	}

	/**
	 * Cancels a running page load before leaving, so its result is not appended after the activity
	 * is gone.
	 */
	@Override
	public final void onBackPressed() {
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);
		super.onBackPressed();
	}

	/**
	 * Adds a single entry Fiyatlar with group 0, id 0 and order 1 under the header İşlemler.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("İşlemler");
		menu.add(0, 0, 1, "Fiyatlar");
	}

	/**
	 * Cancels loading, clears the open flag, drops the list and adapter and closes the image
	 * store; filterParams becomes null, so nothing may use it after this.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (loadTask != null)
			loadTask.cancel(true);
		MyApplication.flagStore.setFlag(getClass().getName(), false);
		if (liste != null)
			liste = null;
		if (dataAdapter != null)
			dataAdapter = null;
		filterParams = null;
		imageStore.close();
	}

	/**
	 * Redraws the rows so line highlights and amounts changed by other screens show when the user
	 * comes back.
	 */
	@Override
	public final void onRestart() {
		super.onRestart();
		dataAdapter.notifyDataSetChanged();
	}

	/**
	 * A salesman with logicalRef 0 or an empty code sends the user back to the home screen.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		SessionInfo session = HomeActivity.currentSalesman;
		if (session.logicalRef == 0 || AppUtils.isNullOrEmpty(session.code)) {
			AppUtils.goHome(this);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads the next page off the UI thread and appends it on the UI thread. rowOffset is set from
	 * pageIndex before queryItems runs, so pageIndex 1 reads rows 150 to 299.
	 */
	public final class LoadMoreTask extends
			AsyncTask<Integer, Void, ArrayList<LineRecord>> {
		@Override
		public final ArrayList<LineRecord> doInBackground(Integer... integers) {
			try {
				// Waits one second before querying, so the loading footer stays visible for at
				// least that long.
				Thread.sleep(1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// the next records based on page size
			rowOffset = pageIndex * pageSize;
			return queryItems();
		}

		@Override
		public final void onPostExecute(ArrayList<LineRecord> result) {
			// Appends to the current adapter; after a reload that is the new adapter, which is why
			// every reload cancels a running task first.
			dataAdapter.addAll(result);
		}

	}
}
