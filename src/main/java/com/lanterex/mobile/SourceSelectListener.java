/*
 * Writes the code of the CodeLabel picked in a spinner into slot 0 of the one-element array it was
 * given, so every holder of that array reads the latest pick.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.AdapterView;

import app.core.CodeLabel;

public final class SourceSelectListener implements AdapterView.OnItemSelectedListener
{
	public final Integer[] holder;
	public SourceSelectListener(Integer[] holder){this.holder=holder;}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View item, int position, long id)
	{
		Integer value = ((CodeLabel) parent.getItemAtPosition(position)).code;
		holder[0] = value;
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}
