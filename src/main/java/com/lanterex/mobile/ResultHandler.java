/*
 * Handles a pick from Sorgulama's report list. It fills filter.dateRange with the query or
 * condition text, filter.sortOrder with the graph type, and reportName with the chosen name. For
 * the "Çevrimiçi" source, a checked box matches against loadQueries and an unchecked box reads
 * BS_TERMINAL_QUERYS from the local database. Any other source uses built-in condition fragments
 * chosen by report name. reportName is reset first, so it stays null when nothing matches.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;
import android.database.Cursor;

import app.ui.StringHelper;

import java.util.HashMap;

public final class ResultHandler implements DialogInterface.OnClickListener {
	public final Sorgulama owner;

	public ResultHandler(Sorgulama owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Sorgulama o = owner;
		o.reportName = null;
		if (o.filter.description != null && o.filter.description.equals("Çevrimiçi")) {

			if (o.reportTypeCheckBox.isChecked()) {
				// Names are matched by substring and the loop does not stop early, so the last
				// query whose name contains the choice wins.
				for (Sorgulama.QueryInfo queryInfo : o.loadQueries()) {
					if (queryInfo.name.contains(o.choices[which].toString())) {
						o.filter.dateRange = queryInfo.query;
						o.filter.sortOrder = queryInfo.graphId;
						o.reportName = queryInfo.name;

					}
				}

			} else {

				// Load the stored query and its graph type for the chosen report
				HashMap<String, Object> res2 = null;
				Cursor cursor2 = null;
				try {
					// The name must match exactly, and only the first row is used.
					cursor2 = o.db.getReadableDatabase().query("BS_TERMINAL_QUERYS", new String[] { "QUERY", "GRAPH" }, "NAME=?", new String[] {
							o.choices[which].toString() }, null, null, null);
					if (cursor2 != null) {
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();

							res2 = new HashMap<String, Object>();
							res2.put(cursor2.getColumnName(0), cursor2.getString(0));

							res2.put(cursor2.getColumnName(1), cursor2.getInt(1));

						}
					}
				} finally {
					if (cursor2 != null)
						cursor2.close();
				}

				// When no row is found, dateRange and sortOrder keep their earlier values and
				// reportName stays null.
				if (res2 == null) {
					return;
				}

				o.filter.dateRange = res2.get("QUERY").toString();
				o.filter.sortOrder = (Integer) res2.get("GRAPH");
				o.reportName = o.choices[which].toString();

			}

		} else {

			// The fragments hold placeholder names such as BAS_TARIHI, BITIS_TARIHI, CARI_UNVANI,
			// STOK_ADI and AMBAR_NO instead of values. If no name matches, dateRange keeps its
			// earlier value.
			if (o.choices[which].toString().contains("Faaliyet Raporu"))
				o.filter.dateRange = "((DATE_ >= BAS_TARIHI) AND (DATE_ <= BITIS_TARIHI))";
			if (o.choices[which].toString().contains("Cari Hesap Hareket Dökümü")) {
				o.filter.dateRange = " (CLCARD.DEFINITION_ LIKE CARI_UNVANI) AND ";
				o.filter.dateRange = StringHelper.appendBoth(new StringBuilder(), o.filter.dateRange,
						"((CLFLINE.DATE_ >= BAS_TARIHI) AND (CLFLINE.DATE_ <= BITIS_TARIHI))");
			}

			if (o.choices[which].toString().contains("Ayrıntılı Satış Raporu")) {
				o.filter.dateRange = " (ITEMS.NAME LIKE STOK_ADI) AND ";
				o.filter.dateRange = StringHelper.appendBoth(new StringBuilder(), o.filter.dateRange,
						"((STLINE.DATE_ >= BAS_TARIHI) AND (STLINE.DATE_ <= BITIS_TARIHI))");

			}
			if (o.choices[which].toString().contains("Stok Durum Raporu"))
				o.filter.dateRange = " (GNTOTST.INVENNO=AMBAR_NO)";
			if (o.choices[which].toString().contains("Tahsilat Listesi"))
				o.filter.dateRange = "((DATE_ >= BAS_TARIHI) AND (DATE_ <= BITIS_TARIHI))";

			// Built-in reports always use sortOrder 0.
			o.filter.sortOrder = 0;
			o.reportName = o.choices[which].toString();

		}
	}
}
