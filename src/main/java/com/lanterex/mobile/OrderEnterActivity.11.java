package com.lanterex.mobile;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.activity.result.c_2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import ui.AlertHelper;
import app.ui.ResultCallback;
import util.CollectionFilter;

public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
	public String docType;
	public int cardRef2;
	public int cardRef;
	public Short documentType;
	public BarposDatabase db;
	public static DocumentPoster ton;
	public boolean confirmed;
	public TextView totalLabel;
	public int orderLineCount;

	public final void applyConditions() {
		String yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		String sql = "";
		// The date is compared as text, and the "yyyy-MM-dd HH:mm:ss" form sorts the same as time
		// order. Today at midnight is used for both bounds.
		String date = yyyyMMdd + " 00:00:00";
		int useType;
		String code = "";
		String specode = "";
		String payCode = "";
		
		// ORFICHE with documentType 1, or any other docType with documentType 6, 7 or 8, uses
		// USETYPE 3; everything else uses 1. documentType must be non-null, because the comparison
		// unboxes it.
		if (docType.equals("ORFICHE")) {
			useType = 1;
			if (documentType == 1) {
				useType = 3;
			}
		} else {
			useType = 1;
			if (documentType == 7 || documentType == 8 || documentType==6) {
				useType = 3;
			}			
		}

		try {
			// If the card lookup fails, code, specode and payCode stay empty. A failure of the pay
			// plan alone clears only payCode.
			HashMap<String, Object> hmCard = db.queryRowMap("SELECT * FROM CLCARD WHERE LOGICALREF=" + cardRef);
			code = hmCard.get("CODE").toString().trim();
			specode = hmCard.get("SPECODE").toString().trim();
			try {
				HashMap<String, Object> hmPayPlan = db.getPayPlan(cardRef2);
				payCode = hmPayPlan.get("CODE").toString().trim();
			} catch (Exception ex) {
				
			}
		
		} catch (Exception ex) {

		}

		DocumentLines dement = (DocumentLines) c_2.f(this, ton.ledger);
		Record[] mk = dement.rows;

		/* CONDITION KOLONUNDA ÖNCEDEN UYGULANMIŞ SATIRLAR VARSA SİL AMACIMIZ. GERİSİN KOŞULLARI TEKRAR UYGULAYAÇAZ ZATEN */
		ArrayList<Record> noCondRows = new ArrayList<Record>();
		for (Record r : mk) {
			if (c_2.e(r, "CONDITIONREF") != 0) {
				noCondRows.add(r);
			}
		}
		// Removal happens in a second pass, after the scan of the rows array is complete.
		for (Record r : (ArrayList<Record>) noCondRows) {
			((DocumentLines) c_2.f(this, ton.ledger)).remove(r);
		}
		sql = "SELECT * FROM ASCOND WHERE USETYPE=" + useType + " AND (LINETYPE=1) "
				+ " AND (BEGDATE <= '" + date + "') "
				+ " AND (ENDDATE >= '" + date + "') " + " AND (ACTIVE=1)" + " ORDER BY USETYPE, LINENO_";
		
		Cursor cursor = db.runRawQuery(sql);
		Boolean flag = false;

		if (cursor != null) {

			ArrayList<Record> itemLines = (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) c_2.f(this, ton.ledger)).rows, new ItemLineFilterD());

			for (Record r : itemLines) { /* Seçili Ürünleri Taranıyor. */

				Integer stockRef = r.field("STOCKREF").getInteger();
				HashMap<String, Object> hmItem = db.queryRowMap("SELECT * FROM ITEMS WHERE LOGICALREF=" + stockRef);

				String stockCode = c_2.i(hmItem, "CODE");
				String stockSpecode = c_2.i(hmItem, "SPECODE");

				// The cursor is rewound for every item line, so each condition is tested against
				// each item.
				if (cursor.moveToFirst()) {
					do {
						String[] falseCard = null;
						String[] falseItem = null;
						String[] listCodes = null;
						String[] specStockCodes = null;
						String[] specClCodes = null;
						
						String stCode = cursor.getString(cursor.getColumnIndex("STCODES"));
						String ciCode = cursor.getString(cursor.getColumnIndex("CICODES"));
						String payCodes = cursor.getString(cursor.getColumnIndex("PAYCODES"));
						
						// The separator is picked by the first of ';', '~', '&' found past
						// position 0; a separator at index 0 is not detected. With none found it
						// is ' ', and the split yields the whole bracket text as one code.
						char Tip = ';';
						if (stCode.indexOf(";") > 0) {
							Tip = ';';
						} else if (stCode.indexOf("~") > 0) {
							Tip = '~';
						} else if (stCode.indexOf("&") > 0) {
							Tip = '&';	
						} else {
							Tip = ' ';
						}
						
						char Tip2 = ';';
						if (ciCode.indexOf(";") > 0) {
							Tip2 = ';';
						} else if (ciCode.indexOf("~") > 0) {
							Tip2 = '~';
						} else if (ciCode.indexOf("&") > 0) {
							Tip2 = '&';
						} else {
							Tip2 = ' ';
						}

						if (ciCode.contains("CARIKOD") || ciCode.contains("CKOD") || ciCode.contains("CLCODE") || ciCode.contains("CLC")) {
							// The '[' must not be the first character, so a keyword is expected
							// before the bracket.
							if (ciCode.indexOf("[") > 0 && ciCode.lastIndexOf("]") > 0) {
								falseCard = ciCode.substring(ciCode.indexOf("[") + 1, ciCode.lastIndexOf("]")).split(String.valueOf(Tip2));
							}
						}

						if (stCode.contains("MALKOD") || stCode.contains("MKOD") || stCode.contains("ITEMCODE") ||
							stCode.contains("ITC")) {
							if (stCode.indexOf("[") > 0 && stCode.lastIndexOf("]") > 0) {
								falseItem = stCode.substring(stCode.indexOf("[") + 1, stCode.lastIndexOf("]")).split(String.valueOf(Tip));
							}
						}

						if (payCodes.contains("OPL")) {
							if (payCodes.indexOf("[") > 0 && payCodes.lastIndexOf("]") > 0) {
								// Pay codes are always split on ';' and have no range form.
								listCodes = payCodes.substring(payCodes.indexOf("[") + 1, payCodes.lastIndexOf("]")).split(";");
							}
						}

						if (stCode.contains("MOKOD") || stCode.contains("MALOKOD") || stCode.contains("ITEMSPECODE") || stCode.contains("ICSC")) {
							if (stCode.indexOf("[") > 0 && stCode.lastIndexOf("]") > 0) {
								specStockCodes = stCode.substring(stCode.indexOf("[") + 1, stCode.lastIndexOf("]")).split(String.valueOf(Tip));

							}
						}
						
						if (ciCode.contains("COKOD") || ciCode.contains("") || ciCode.contains("CLNTSPECODE") || ciCode.contains("CCSC")) {
							if (ciCode.indexOf("[") > 0 && ciCode.lastIndexOf("]") > 0) {
								specClCodes = ciCode.substring(ciCode.indexOf("[") + 1, ciCode.lastIndexOf("]")).split(String.valueOf(Tip2));
							}
						}

						// "*" or an empty value means no restriction on item codes.
						if (!stCode.equals("*") && stCode.length() != 0) {

							// A direct prefix test runs on the whole field with '*' removed first,
							// so "A1*" matches stock code "A100"; the bracket lists are checked
							// only when this fails.
							if ((!stockCode.startsWith(stCode.replace("*", "")))) {
								
								boolean stcodeFlag = false;

								/** STOK TÜR KODLARI BURDA KONTROL EDİLECEK */
								if (falseItem != null) {
									if (Tip == ';' || Tip == ' ') {
										for (String itemCodes : falseItem) {
											if (stockCode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
												stcodeFlag = true;
												break;
											}
										}
									}
									// '~' is a range and needs exactly two parts. The comparison
									// is lexicographic: with "ITC[A100~A199]", "A150" matches, but
									// "A2" does not, since "A2" sorts after "A199".
									if (Tip == '~') {
										if (falseItem.length == 2) {
											if (stockCode.replace("*", "").compareTo(falseItem[0]) >= 0 
												&& stockCode.replace("*", "")
												.compareTo(falseItem[1]) <= 0) {
												
												stcodeFlag = true;
											}
										}
									}
								}
								
								boolean specStockCodeFlag = false;
								if (specStockCodes != null) {
									if (Tip == ';' || Tip == ' ') {
										for (String itemCodes : specStockCodes) {
											if (stockSpecode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
												specStockCodeFlag = true;
												break;
											}
										}
									}
									if (Tip == '~') {
										if (specStockCodes.length == 2) {
											if (stockSpecode.replace("*", "").compareTo(specStockCodes[0]) >= 0
												&& stockSpecode.replace("*", "")
												.compareTo(specStockCodes[1]) <= 0) {
												
												specStockCodeFlag = true;
											}
										}
									}
								}
								// Inside do-while, continue jumps to moveToNext, so only this
								// condition is skipped for this item. The next condition is still
								// tested.
								if (!stcodeFlag && !specStockCodeFlag) {
									/** stok kodu gibi stok özel kodu da kıyaslanacak */
									continue;
								}
							}
						}
						if (!ciCode.equals("*") && ciCode.length() != 0) {
							if ((!code.startsWith(ciCode.replace("*", "")))) {

								boolean clcodeFlag = false;
								if (falseCard != null) {
									if (Tip2 == ';' || Tip2 == ' ') {
										for (String cardCodes : falseCard) {
											if (code.replace("*", "").startsWith(cardCodes.replace("*", ""))) {
												clcodeFlag = true;
												break;
											}
										}
									}
									if (Tip2 == '~') {
										if (falseCard.length == 2) {
											if (code.replace("*", "").compareTo(falseCard[0]) >= 0 
												&& code.replace("*", "")
												.compareTo(falseCard[1]) <= 0) {
												clcodeFlag = true;
											}
										}
									}
								}


								boolean specClCodeFlag = false;
								if (specClCodes != null) {
									if (Tip2 == ';' || Tip2 == ' ') {
										for (String itemCodes : specClCodes) {
											if (specode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
												specClCodeFlag = true;
												break;
											}
										}
									}
									if (Tip2 == '~') {
										if (specClCodes.length == 2) {
											if (specode.replace("*", "").compareTo(specClCodes[0]) >= 0 
												&& specode.replace("*", "")
												.compareTo(specClCodes[1]) <= 0) {
												specClCodeFlag = true;
											}
										}
									}
								}
								if (!clcodeFlag && !specClCodeFlag) {								
									continue;
								}
							}
						}

						// Reset for each condition, so a match on an earlier condition does not
						// carry over.
						boolean paycodeFlag = false;

						if (!payCodes.equals("*") && payCodes.length() != 0) {

							if (!payCode.startsWith(payCodes.replace("*", ""))) {

								if (listCodes != null) {
									for (String itemCodes : listCodes) {
										if (payCode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
											paycodeFlag = true;
											break;
										}
									}
								}
								if (!paycodeFlag) {
									continue;
								}
							}
						}
						if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 1) {

							// CARDREF is both the DECARDS key for the formula and the STOCKREF of
							// the inserted line.
							String kosulText = db.queryScalar("DECARDS", "FORMULA", "LOGICALREF=?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("CARDREF")))}).toString();
							double totalRate = 0;
							try {
								// Parameters P1-P4 are fixed to 1 and decimal commas become dots.
								// The result is scaled to a percent: "P1*0,1" gives 0.1, which
								// gives DISCPER 10. A formula that fails to evaluate yields 0, and
								// no line is added.
								kosulText = kosulText.replace("P1", "1");
								kosulText = kosulText.replace("P2", "1");
								kosulText = kosulText.replace("P3", "1");
								kosulText = kosulText.replace("P4", "1");
								kosulText = kosulText.replace(",", ".");
								totalRate = AlertHelper.evaluate(kosulText) * 100;
							} catch (Exception exx) {
								
								Log.e("Hata", "Koşul Formulu " + exx.getMessage());
								totalRate = 0.0;
							}
							if (totalRate != 0) {

								try {
									/* SATIR EKLEME ZAMANI BASLA */
									int disStockRef = cursor.getInt(cursor.getColumnIndex("CARDREF"));

									// The new line goes after the parent row, or after its last
									// child if it has one, so lines tied to an item stay grouped
									// beneath it.
									Integer addRowIndex = ((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).indexOfRef(r.field("LOGICALREF").getInteger());
									Integer childRow = ((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).lastChildIndex(r.field("LOGICALREF").getInteger());
									/* CHILD VAR MI YOK MU? BAK BAKALIM EEE */

									if (childRow != null) {
										
										addRowIndex = childRow;
									}

									Integer insertAfterPos = addRowIndex + 1;

									((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).insertRow(insertAfterPos + 1);
									((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).getRow(insertAfterPos).field("STOCKREF").setValue(disStockRef);
									((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).getRow(insertAfterPos).field("CALCTYPE").setValue(2);
									((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).getRow(insertAfterPos).field("LINETYPE").setValue(2);
									((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).getRow(insertAfterPos).field("DISCPER").setValue(totalRate);
									((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).getRow(insertAfterPos).field("PARENTLNREF").setValue(r.field("LOGICALREF").getInteger());
									((DocumentLines) ton.ledger.getTable(getLineTable()).getLines()).getRow(insertAfterPos).field("CONDITIONREF").setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
									/* CHILD SATIRI EKLENDİ */
									flag = true;
								} catch (Exception ex) {
									
									ex.printStackTrace();
								}
							}
						}
					} while (cursor.moveToNext());
				}
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		// The message appears only if at least one line was inserted; the list is refreshed either
		// way.
		if (flag) {
			AlertHelper.showMessage(this, "Satış Koşulları Uygulandı !..");
		}
		/** LİSTELE */
		refreshList();
	}

}
