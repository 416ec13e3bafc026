/*
 * Spinner adapter over CodeLabel entries whose first entry is a placeholder: position 0 cannot be
 * picked from the drop-down and is drawn gray, every other entry black.
 */
package com.lanterex.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.CodeLabel;

public final class WarehouseAdapter extends ArrayAdapter<CodeLabel>
{
	public WarehouseAdapter(Context context,CodeLabel[] data)
	{
		super(context, android.R.layout.simple_spinner_item, data);
	}

	@Override
	public final boolean isEnabled(int position)
	{
		return position != 0;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View mView = super.getDropDownView(position, convertView, parent);
		TextView mTextView = (TextView) mView;
		if  (position == 0)
		{
			mTextView.setTextColor(Color.GRAY);
		}
		else
		{
			// Both branches set a color because drop-down views are recycled, and a reused
			// placeholder view would otherwise stay gray.
			mTextView.setTextColor(Color.BLACK);
		}
		return mView;
	}

}
