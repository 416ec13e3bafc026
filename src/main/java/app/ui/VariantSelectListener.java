/*
 * Writes items[which].code, the code at the clicked position, into the VARIANTREF field of the
 * record passed in; nothing is dismissed or refreshed here.
 */
package app.ui;

import android.content.DialogInterface;

import app.core.CodeLabel;
import app.ledger.Record;

public final class VariantSelectListener implements DialogInterface.OnClickListener {
	public final CodeLabel[] items;
	public final Record dataSource;
	public VariantSelectListener(Record dataSource, CodeLabel[] items) {
		this.dataSource = dataSource;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dataSource.getField("VARIANTREF").setValue(this.items[which].code);
	}
}
