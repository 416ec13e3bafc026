package com.lanterex.mobile;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import campaign.CampaignExpression;
import collection.CollectionFilter;
import common.AlertHelper;
import app.ui.ReportUtils;
import app.ui.ResultCallback;
import core.ExpressionEvaluator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;

/**
 * Order entry screen; applyCampaigns reads and changes the document lines held in the static
 * session and looks up client, item and price data through db.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {

    /**
     * Static, so every instance of this activity works on the same posted document.
     */
    public static DocumentPoster session;

    public EditText codeInput;
    public BarposDatabase db;
    public int cardRef;
    public int lineCount;
    public Integer amountRef;
    public boolean editable;
    public ListView lineList;
    public EditText barcodeEntry;
    public Integer lineReference;
    public Integer currencyId;
    public boolean confirmed;
    public boolean loading;
    public int orderLineCount;
    public String docCyphCode;
    public int selectedPosition;
    public int cardRef2;
    public int pageIndex;
    public Short documentType;
    public String docType;
    public String currency;
    public boolean autoCampaign;

    /**
     * Finds the campaigns that fit the current client and today's date, then applies them in two
     * passes. The first pass adds discount and free-item sublines under each item line. The second
     * adds document-wide free-item lines. A failure in either pass stops that work silently, but
     * changes already made to the lines stay.
     */
    public final void applyCampaigns() {
	    resetCampaignRefs();
	    Boolean campaignApplied = false;
	    String clientCode = "";
	    Cursor cursor;
	
	    try {
	        // A missing client row or a null column throws here; the outer catch then sets cursor
	        // to null and no campaign is applied.
	        HashMap clientData = db.queryRowMap("SELECT * FROM " + "CLCARD" + " WHERE LOGICALREF=" + cardRef);
	        clientCode            = clientData.get("CODE").toString().trim();
	        String clientSpecode  = clientData.get("SPECODE").toString().trim();
	        String clientSpecode2 = clientData.get("SPECODE2").toString().trim();
	        String clientSpecode3 = clientData.get("SPECODE3").toString().trim();
	        String clientSpecode4 = clientData.get("SPECODE4").toString().trim();
	        String clientSpecode5 = clientData.get("SPECODE5").toString().trim();
	        String cyphCode       = clientData.get("CYPHCODE").toString().trim();
	    
	        // Ödeme planı kodu
	        String payPlanCode = "";
	        // payPlanCode stays empty when cardRef2 is 0 or the lookup fails. Then only campaigns
	        // whose PAYPLANCODE pattern matches an empty string qualify, such as '*'.
	        try {
	            if (cardRef2 != 0) {
	                payPlanCode = db.getPayPlan(cardRef2).get("CODE").toString().trim();
	            }
	        } catch (Exception e) {
	        }
	
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        // yyyy-MM-dd text sorts in date order, so the string comparisons against BEGDATE and
	        // ENDDATE work as date comparisons.
	        String todayDate = dateFormat.format(new Date()) + " 00:00:00";
	
	        String query = "SELECT CAMPLINE.LOGICALREF,CAMPLINE.CAMPCARDREF,CAMPLINE.LINENR,CAMPCARD.CODE, CAMPLINE.LINETYPE, " +
	                "CAMPLINE.APPLYTYPE,CAMPLINE.CONDITEMCODE,CAMPLINE.CONDITION, CAMPLINE.FORMULA, " +
	                "CAMPLINE.ITEMREF, CAMPLINE.USREF, CAMPLINE.UOMREF, CAMPCARD.VARIABLEDEFS1,CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY" +
	                " FROM CMPGNLINE CAMPLINE ,CAMPAIGN CAMPCARD WHERE (CAMPLINE.CAMPCARDREF=CAMPCARD.LOGICALREF)  AND" +
	                " (CAMPCARD.BEGDATE <= '" + todayDate + "') " +
	                " AND (CAMPCARD.ENDDATE >= '" + todayDate + "') " +
	                " AND (CAMPCARD.CARDTYPE=" + "2" + ") AND (CAMPCARD.ACTIVE=0) AND " +
	                "('" + clientCode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLIENTCODE, '*', '%')) AND " +
	                "('" + clientSpecode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE, '*', '%')) AND " +
	                "('" + clientSpecode2.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE2, '*', '%')) AND " +
	                "('" + clientSpecode3.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE3, '*', '%')) AND " +
	                "('" + clientSpecode4.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE4, '*', '%')) AND " +
	                "('" + clientSpecode5.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE5, '*', '%')) AND " +
	                "('" + cyphCode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLCYPHCODE, '*', '%')) AND " +
	                "('" + payPlanCode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.PAYPLANCODE, '*', '%')) AND " +
	                "('" + String.valueOf(docCyphCode).replace("'", "''") + "' LIKE REPLACE(CAMPCARD.DOCCYPHCODE, '*', '%')) AND " +
	                "((CAMPLINE.APPLYTYPE=1) OR " +
	                "((CAMPLINE.APPLYTYPE=0) AND (";
	
	        String campaignItemCondition = "";
	        // If this loop throws, the chain stays as far as it got.
	        try {
	            Iterator iterator = CollectionFilter.filter(
	                    ((DocumentLines) session.getTables().getTable(getLineTable()).getContent()).getRecords(),
	                    new ItemLineFilterE()).iterator();
	            while (iterator.hasNext()) {
	                Record _record = (Record) iterator.next();
	                campaignItemCondition = campaignItemCondition + "'" + String.valueOf(db.queryString("ITEMS", "CODE",
	                        "LOGICALREF=?", new String[]{String.valueOf(_record.field("STOCKREF").asInteger())})).replace("'", "''")
	                        + "' LIKE REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') OR ";
	            }
	        } catch (Exception e) {
	        }
	
	        // This drops the trailing "OR " left by the last item. If no item qualified, the
	        // string is empty, lastIndexOf gives -1 and substring throws, so cursor ends up null.
	        query = query + campaignItemCondition.substring(0, campaignItemCondition.lastIndexOf("OR")) + " ))) ";
	
	        // Rows are handled in priority-group, priority and line-number order. Because each new
	        // subline goes after the parent's last subline, sublines appear in that order too.
	        query = query + "ORDER BY CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY, CAMPLINE.LINENR";
	        Log.e("aa", query);
	        cursor = db.runRawQuery(query);
	
	    } catch (Exception e) {
	        cursor = null;
	    }

		if (cursor != null) {
			// On an empty result, moveToFirst fails and the first getString throws. The catch
			// below ends campaign processing.
			try {
				Iterator localIterator = CollectionFilter.filter(
						((DocumentLines) session.getTables().getTable(getLineTable()).getContent()).getRecords(),
						new LineTypeFilter()).iterator();
				// Satır bazlı kampanyalar
				while (localIterator.hasNext()) {
					Record tmpLine = (Record) localIterator.next();
					HashMap itemRow = db.queryRowMap("SELECT * FROM " + "ITEMS" + " WHERE LOGICALREF="
							+ tmpLine.field("STOCKREF").asInteger());

					String assignedValueStr = itemRow.get("CODE").toString().trim();
					String specodeStr = itemRow.get("SPECODE").toString();
					String specode2Str = itemRow.get("SPECODE2").toString();
					String specode3Str = itemRow.get("SPECODE3").toString();
					String specode4Str = itemRow.get("SPECODE4").toString();
					String specode5Str = itemRow.get("SPECODE5").toString();

					TreeMap<String, Integer> tmpTreeMap = new TreeMap<String, Integer>();
					cursor.moveToFirst();
					do {
						// The match is a prefix match with every '*' removed. CONDITEMCODE "BEER*"
						// matches item "BEER01", and "*" alone matches every item.
						if (assignedValueStr.startsWith(
								cursor.getString(cursor.getColumnIndex("CONDITEMCODE")).replace("*", ""))) {
							// İndirim satırı
							if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 1
									&& cursor.getShort(cursor.getColumnIndex("APPLYTYPE")) == 0) {
								String rawCondition = cursor.getString(cursor.getColumnIndex("CONDITION")).toString();

								CampaignExpression expression = new CampaignExpression(
										cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")), this,
										assignedValueStr, clientCode);

								expression.putTrue("P1");
								expression.putTrue("P2");
								expression.putTrue("P3");
								expression.putTrue("P4");
								expression.putTrue("P82");

								String expanded = expression.expand(rawCondition);

								Boolean resultbool = expression.evaluate(expanded);

								// The upper-case test means a condition with FICLC in any case
								// replaces the result of the expression above. If that evaluation
								// throws, the earlier result stands.
								if (cursor.getString(cursor.getColumnIndex("CONDITION")).toUpperCase()
										.contains("FICLC")) {
									String condition3 = resolveFunction("FICLC",
											cursor.getString(cursor.getColumnIndex("CONDITION")))
											.replace("&", "&&").replace("|", "||");
									try {
										ExpressionEvaluator expression3 = new ExpressionEvaluator(condition3);
										Number result3 = expression3.evaluate();
										resultbool = result3.doubleValue() > 0;
									} catch (Exception e3) {
									}
								}

								double fisccValue2;
								if (!resultbool) {
									fisccValue2 = 0;
								} else {
									// Commas become dots so decimal commas parse; quotes are
									// removed after expansion.
									String formula = expression.expand(
											expression.expand(
													cursor.getString(cursor.getColumnIndex("FORMULA"))
															.trim()
															.replace(",", ".")
											)
									).replaceAll("\"", "");
									double formulaValue = 0;
									try {
										formulaValue = CampaignExpression.evalArithmetic(formula);
									} catch (Exception e3) {
									}
									// The formula yields a fraction stored as a percentage: 0.15
									// becomes DISCPER 15. If the formula fails it gives 0, and no
									// subline is added.
									fisccValue2 = AlertHelper.roundTo2(formulaValue * 100);
								}

								if (resultbool && fisccValue2 != 0) {
									String campaignCode = cursor.getString(cursor.getColumnIndex("CODE")).toString().trim();
									// Keyed by campaign code, so only the first CAMPCARDREF per
									// code is kept. TreeMap order is alphabetical by code, not by
									// priority.
									if (!tmpTreeMap.containsKey(campaignCode)) {
										tmpTreeMap.put(campaignCode, cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
									}

									// The index is looked up again from LOGICALREF on every
									// insert, because earlier inserts shift the positions of later
									// lines.
									try {
										Integer tmpSatırSayısı = ((DocumentLines) session.getTables().getTable(getLineTable())
												.getContent()).indexOfRef(tmpLine.field("LOGICALREF").asInteger());
										Integer lastSubLine = ((DocumentLines) session.getTables().getTable(getLineTable())
												.getContent()).lastSubLineIndex(tmpLine.field("LOGICALREF").asInteger());
										// No sublines yet, so the new line goes right after the
										// parent.
										if (lastSubLine == null) {
											lastSubLine = tmpSatırSayısı;
										}
										Integer subLineIndex = lastSubLine + 2;
										DocumentLines documentLines = (DocumentLines) session.getTables()
												.getTable(getLineTable()).getContent();
										documentLines.insertLine(subLineIndex);

										documentLines.getLine(subLineIndex - 1).field("STOCKREF").setValue(0);
										documentLines.getLine(subLineIndex - 1).field("CALCTYPE").setValue(1);
										documentLines.getLine(subLineIndex - 1).field("LINETYPE").setValue(2);
										documentLines.getLine(subLineIndex - 1).field("GLOBTRANS").setValue(0);
										documentLines.getLine(subLineIndex - 1).field("DISCPER").setValue(fisccValue2);
										// PARENTLNREF ties the subline to its item line;
										// CAMPAIGNREFS1 and CMPGLINEREF record the campaign and
										// campaign line that created it.
										documentLines.getLine(subLineIndex - 1).field("PARENTLNREF")
												.setValue(tmpLine.field("LOGICALREF").asInteger());
										documentLines.getLine(subLineIndex - 1).field("CAMPAIGNREFS1")
												.setValue(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
										documentLines.getLine(subLineIndex - 1).field("CMPGLINEREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Set even when the insert above threw.
									campaignApplied = true;
								}
							}

							// Promosyon ürün satırı (%100 indirimli)
							if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 3
									&& cursor.getShort(cursor.getColumnIndex("APPLYTYPE")) == 0) {
								Boolean booleanValue2 = false;
								// P3 and P4 are replaced as plain text with the line TOTAL and
								// AMOUNT. With AMOUNT 4.0, "P4>=3" becomes "4.0>=3". && and || are
								// what ExpressionEvaluator takes.
								String condition2 = cursor.getString(cursor.getColumnIndex("CONDITION")).toString()
										.replace("P3", String.valueOf(tmpLine.field("TOTAL").asDouble()))
										.replace("P4", String.valueOf(tmpLine.field("AMOUNT").asDouble()))
										.replace(",", ".")
										.replace("&", "&&").replace("|", "||");
								try {
									ExpressionEvaluator expression2 = new ExpressionEvaluator(condition2);
									Number result2 = expression2.evaluate();
									booleanValue2 = result2.doubleValue() > 0;
								} catch (Exception e2) {
								}

								// The result is the free quantity written to AMOUNT; 0 or a failed
								// evaluation adds no line.
								String formula2 = resolveFunction("TRUNC",
										cursor.getString(cursor.getColumnIndex("FORMULA")).trim()
												.replace("P4", String.valueOf(tmpLine.field("AMOUNT").asDouble()))
												.replace(",", "."));
								double fisccValue2 = 0;
								try {
									fisccValue2 = new ExpressionEvaluator(formula2).evaluate().doubleValue();
								} catch (Exception e2) {
								}

								if (booleanValue2 && fisccValue2 != 0) {
									String campaignCode = cursor.getString(cursor.getColumnIndex("CODE")).toString().trim();
									if (!tmpTreeMap.containsKey(campaignCode)) {
										tmpTreeMap.put(campaignCode, cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
									}

									try {
										Integer tmpSatırSayısı = ((DocumentLines) session.getTables().getTable(getLineTable())
												.getContent()).indexOfRef(tmpLine.field("LOGICALREF").asInteger());
										Integer lastSubLine = ((DocumentLines) session.getTables().getTable(getLineTable())
												.getContent()).lastSubLineIndex(tmpLine.field("LOGICALREF").asInteger());
										if (lastSubLine == null) {
											lastSubLine = tmpSatırSayısı;
										}
										Integer subLineIndex = lastSubLine + 2;
										DocumentLines documentLines = (DocumentLines) session.getTables()
												.getTable(getLineTable()).getContent();
										documentLines.insertLine(subLineIndex);

										documentLines.getLine(subLineIndex - 1).field("STOCKREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("ITEMREF")));
										documentLines.getLine(subLineIndex - 1).field("CALCTYPE").setValue(0);
										documentLines.getLine(subLineIndex - 1).field("LINETYPE").setValue(1);
										documentLines.getLine(subLineIndex - 1).field("GLOBTRANS").setValue(0);
										// The free item is priced like a sale but discounted 100
										// percent.
										documentLines.getLine(subLineIndex - 1).field("DISCPER").setValue(100.0);
										documentLines.getLine(subLineIndex - 1).field("PARENTLNREF")
												.setValue(tmpLine.field("LOGICALREF").asInteger());

										Double price = 0.0;
										Integer inclVatFlag = 0;
										Double vat = db.queryDouble("ITEMS", "VAT", "LOGICALREF=?",
												new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("ITEMREF")))});

										try {
											String activePriceList = db.getWorkValue(27);
											HashMap<String, String> priceInfo = db.queryPriceList(
													cursor.getInt(cursor.getColumnIndex("ITEMREF")),
													cursor.getInt(cursor.getColumnIndex("UOMREF")),
													2, 0, "",
													activePriceList,
													"",
													db.getAccessKeys(124, HomeActivity.settings.depot),
													"", null, null);
											// A zero or missing list price leaves price 0 and
											// treats it as excluding VAT; a parse error does the
											// same.
											if (priceInfo != null && Double.parseDouble(priceInfo.get("PRICE")) != 0) {
												price = Double.parseDouble(priceInfo.get("PRICE"));
												inclVatFlag = Integer.parseInt(priceInfo.get("INCVAT"));
											}
										} catch (Exception e) {
										}

										// For document types 7 and 2, prices are held gross: a net
										// list price of 100 at VAT 18 becomes 118, rounded to
										// priceDigits. Other types take a gross list price back to
										// net (118 to 100), except ORFICHE documents.
										if (documentType == 7 || documentType == 2) {
											if (inclVatFlag == 0) {
												price = ReportUtils.roundTo((vat + 100) / 100 * price,
														HomeActivity.settings.priceDigits);
											}
										} else {
											if (inclVatFlag == 1 && !docType.contains("ORFICHE")) {
												price = price / ((vat + 100) / 100);
											}
										}
										// Önce miktar sonra fiyat!
										documentLines.getLine(subLineIndex - 1).field("AMOUNT").setValue(fisccValue2);
										documentLines.getLine(subLineIndex - 1).field("PRICE").setValue(price);
										/* Satır Toplamı */
										documentLines.getLine(subLineIndex - 1).field("TOTAL")
												.setValue(ReportUtils.roundTo(fisccValue2 * price, 2));
										documentLines.getLine(subLineIndex - 1).field("VAT").setValue(vat);
										Double vatMatrahValue;
										if (documentType == 7 || documentType == 2) {
											// For types 7 and 2, TOTAL is gross, so the base is
											// TOTAL / (1 + VAT/100): 118 at 18 gives 100 and
											// VATAMNT 18. Otherwise TOTAL is already the base.
											vatMatrahValue = documentLines.getLine(subLineIndex - 1).field("TOTAL").asDouble()
													/ ((vat + 100) / 100);
										} else {
											vatMatrahValue = documentLines.getLine(subLineIndex - 1).field("TOTAL").asDouble();
										}
										documentLines.getLine(subLineIndex - 1).field("VATMATRAH")
												.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
										documentLines.getLine(subLineIndex - 1).field("LINENET")
												.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
										documentLines.getLine(subLineIndex - 1).field("VATAMNT")
												.setValue(ReportUtils.roundTo(vat / 100 * vatMatrahValue, 2));
										documentLines.getLine(subLineIndex - 1).field("USREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("USREF")));
										documentLines.getLine(subLineIndex - 1).field("UOMREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("UOMREF")));
										documentLines.getLine(subLineIndex - 1).field("UINFO1").setValue(1.0);
										documentLines.getLine(subLineIndex - 1).field("UINFO2").setValue(1.0);
										documentLines.getLine(subLineIndex - 1).field("CAMPAIGNREFS1")
												.setValue(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
										documentLines.getLine(subLineIndex - 1).field("CMPGLINEREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
									} catch (Exception e) {
										e.printStackTrace();
									}
									campaignApplied = true;
								}
							}
						}
					} while (cursor.moveToNext());

					// Runs after every campaign row has been checked for this item line, writing
					// CAMPAIGNREFS1 onward in code order.
					if (!tmpTreeMap.isEmpty()) {
						int itemCounter = 1;
						for (String iVal : tmpTreeMap.keySet()) {
							tmpLine.field("CAMPAIGNREFS" + itemCounter).setValue(tmpTreeMap.get(iVal));
							itemCounter++;
						}
					}
				}

				// Fiş geneli kampanyalar (FISCCLC)
				cursor.moveToFirst();
				do {
					if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 3) {
						if (cursor.getShort(cursor.getColumnIndex("APPLYTYPE")) == 1) {
							if (cursor.getString(cursor.getColumnIndex("CONDITION")).toUpperCase()
									.contains("FISCCLC")) {
								String condition2 = resolveFunction("FISCCLC",
										cursor.getString(cursor.getColumnIndex("CONDITION"))).replace("&", "&&")
										.replace("|", "||");

								boolean booleanValue = false;
								try {
									ExpressionEvaluator expression = new ExpressionEvaluator(condition2);
									Number result = expression.evaluate();
									if (result.doubleValue() > 0) {
										booleanValue = true;
									}
								} catch (Exception e) {
								}

								if (booleanValue) {
									// If the resolved formula is not a number, Double.valueOf
									// throws and the outer catch skips all remaining document-wide
									// campaigns.
									double fisccValue1 = Double
											.valueOf(resolveFunction("DIV", resolveFunction("FISCCLC", cursor.getString(cursor.getColumnIndex("FORMULA")))));
									if (fisccValue1 != 0) {
										String fisccCondition = cursor.getString(cursor.getColumnIndex("CONDITION"));
										// The argument taken from the FISCCLC condition is used as
										// an item SPECODE prefix for marking lines.
										String fisccArgument = new FisccClcParser(fisccCondition).extractFisccArgument();
										new Object() {
											// Writes campaignRef into the first CAMPAIGNREFS slot,
											// 1 to 5, that holds 0. Lines with all five slots
											// filled are left unchanged, and any error ends the
											// marking silently.
											public final void markCampaign(Integer campaignRef, String specodePrefix) {
												try {
													DocumentLines lines = (DocumentLines) session.tables.getTable(getLineTable()).getContent();
													for (Record lineRecord : (ArrayList<Record>) CollectionFilter.filter(lines.records,
															new NonZeroTypeLinePredicate())) {
														if (db.queryString("ITEMS", "SPECODE", "LOGICALREF=?", new String[]{
																String.valueOf(lineRecord.field("STOCKREF").asInteger())}).startsWith(specodePrefix)) {
															for (Integer refIndex = 1; refIndex <= 5; refIndex++) {
																if (lineRecord.field("CAMPAIGNREFS" + refIndex).asInteger().equals(0)) {
																	lineRecord.field("CAMPAIGNREFS" + refIndex).setValue(campaignRef);
																	break;
																}
															}
														}
													}
												} catch (Exception ex) {
												}
											}
										}.markCampaign(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")), fisccArgument);

										try {
											DocumentLines documentLines = (DocumentLines) session.getTables()
													.getTable(getLineTable()).getContent();
											// Appended at the end of the document with no
											// PARENTLNREF. Unlike the line-level free item,
											// GLOBTRANS is 1 here.
											documentLines.addLine();
											documentLines.getLine(documentLines.getLineCount() - 1).field("STOCKREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("ITEMREF")));
											documentLines.getLine(documentLines.getLineCount() - 1).field("CALCTYPE").setValue(1);
											documentLines.getLine(documentLines.getLineCount() - 1).field("LINETYPE").setValue(1);
											documentLines.getLine(documentLines.getLineCount() - 1).field("GLOBTRANS").setValue(1);
											documentLines.getLine(documentLines.getLineCount() - 1).field("DISCPER").setValue(100);

											Double price = 0.0;
											Integer inclVatFlag = 0;
											Double vat = db.queryDouble("ITEMS", "VAT", "LOGICALREF=?",
													new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("ITEMREF")))});

											try {
												String activePriceList = db.getWorkValue(27);
												HashMap<String, String> priceInfo = db.queryPriceList(
														cursor.getInt(cursor.getColumnIndex("ITEMREF")),
														cursor.getInt(cursor.getColumnIndex("UOMREF")),
														2, 0, "",
														activePriceList,
														"",
														db.getAccessKeys(124, HomeActivity.settings.depot),
														"", null, null);
												if (priceInfo != null && Double.parseDouble(priceInfo.get("PRICE")) != 0) {
													price = Double.parseDouble(priceInfo.get("PRICE"));
													inclVatFlag = Integer.parseInt(priceInfo.get("INCVAT"));
												}
											} catch (Exception e) {
											}

											if (documentType == 7 || documentType == 2) {
												if (inclVatFlag == 0) {
													price = ReportUtils.roundTo((vat + 100) / 100 * price,
															HomeActivity.settings.priceDigits);
												}
											} else {
												if (inclVatFlag == 1 && !docType.contains("ORFICHE")) {
													price = price / ((vat + 100) / 100);
												}
											}
											// Önce miktar sonra fiyat!
											documentLines.getLine(documentLines.getLineCount() - 1).field("AMOUNT").setValue(fisccValue1);
											documentLines.getLine(documentLines.getLineCount() - 1).field("PRICE").setValue(price);
											/* Satır Toplamı */
											documentLines.getLine(documentLines.getLineCount() - 1).field("TOTAL")
													.setValue(ReportUtils.roundTo(fisccValue1 * price, 2));
											documentLines.getLine(documentLines.getLineCount() - 1).field("VAT").setValue(vat);
											Double vatMatrahValue;
											if (documentType == 7 || documentType == 2) {
												vatMatrahValue = documentLines.getLine(documentLines.getLineCount() - 1).field("TOTAL").asDouble()
														/ ((vat + 100) / 100);
											} else {
												vatMatrahValue = documentLines.getLine(documentLines.getLineCount() - 1).field("TOTAL").asDouble();
											}
											documentLines.getLine(documentLines.getLineCount() - 1).field("VATMATRAH")
													.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
											documentLines.getLine(documentLines.getLineCount() - 1).field("LINENET")
													.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
											documentLines.getLine(documentLines.getLineCount() - 1).field("VATAMNT")
													.setValue(ReportUtils.roundTo(vatMatrahValue * (vat / 100), 2));

											documentLines.getLine(documentLines.getLineCount() - 1).field("USREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("USREF")));
											documentLines.getLine(documentLines.getLineCount() - 1).field("UOMREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("UOMREF")));
											documentLines.getLine(documentLines.getLineCount() - 1).field("UINFO1").setValue(1.0);
											documentLines.getLine(documentLines.getLineCount() - 1).field("UINFO2").setValue(1.0);
											documentLines.getLine(documentLines.getLineCount() - 1).field("CAMPAIGNREFS1")
													.setValue(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
											documentLines.getLine(documentLines.getLineCount() - 1).field("CMPGLINEREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
										} catch (Exception e) {
											e.printStackTrace();
										}
										campaignApplied = true;
									}
								}
							}
						}
					}
				} while (cursor.moveToNext());
			} catch (Exception e) {
			}
		}
		// Reached even after a failure in either pass, because the catch above swallows it.
		if (cursor != null) {
			cursor.close();
		}
		if (campaignApplied) {
		    AlertHelper.showToast(this, "Kampanya Uygulandı !..");
		}

		// Runs whether or not anything was applied, so the list always shows the current lines.
		refreshList();
    }
}
