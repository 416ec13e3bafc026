/*
 * Shows each ListItem as a rounded button that fills the width of its grid cell, and colours the
 * button by the item's state. In onBindViewHolder, a position equal to selectedIndex comes first,
 * then the item's selected flag, and an active item overrides both with grey. Clicks are handed to
 * RecyclerItemClickListener together with the adapter, the holder and the item.
 */
package com.lanterex.mobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ListItem;
import app.ui.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public final class ItemButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * -1 matches no position, so no button starts highlighted.
	 */
	public int selectedIndex = -1;
	public ButtonRowMarker rowMarker;

	public final class ButtonViewHolder extends RecyclerView.ViewHolder {

		public ButtonViewHolder(Button button) {
			super(button);
		}
	}

	public interface ButtonRowMarker {
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		Button button = new Button(context);
		GradientDrawable gradient = new GradientDrawable();
		// Shape 0 is GradientDrawable.RECTANGLE, and the corner radius rounds it.
		gradient.setShape(0);
		gradient.setCornerRadius(35.0f);
		button.setBackground(gradient);
		// -1 is MATCH_PARENT, so each button fills its cell's width at a fixed 180 pixels high.
		ViewGroup.MarginLayoutParams lp = new GridLayoutManager.LayoutParams(-1, 180);
		lp.setMargins(12, 12, 12, 12);
		button.setLayoutParams(lp);
		button.setAllCaps(true);
		button.setPadding(5, 5, 5, 5);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 13sp.
		button.setTextSize(2, 13.0f);
		return new ButtonViewHolder(button);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ButtonViewHolder holderVh = (ButtonViewHolder)holder;
		ListItem item = this.items.get(position);
		Button button = (Button) holderVh.itemView;
		button.setText(item.label);
		// mutate gives this button its own drawable state, so colour changes on one button do not
		// reach others.
		GradientDrawable bg = (GradientDrawable)button.getBackground().mutate();
		// A position match gives blue with a 6px stroke. Otherwise a selected item is red and any
		// other item is green, both with a 3px stroke.
		if (this.selectedIndex == position) {
			bg.setColor(Color.parseColor("#3498DB"));
			bg.setStroke(6, Color.parseColor("#2980B9"));
		} else {
			String borderColor;
			if (item.selected) {
				bg.setColor(Color.parseColor("#E74C3C"));
				borderColor = "#C0392B";
			} else {
				bg.setColor(Color.parseColor("#2ECC71"));
				borderColor = "#27AE60";
			}
			bg.setStroke(3, Color.parseColor(borderColor));
		}
		// -1 is opaque white.
		button.setTextColor(-1);
		// This check runs last, so an active item is grey even when it is selected or sits at
		// selectedIndex.
		if (item.active) {
			bg.setColor(Color.parseColor("#BDC3C7"));
			bg.setStroke(3, Color.parseColor("#7F8C8D"));
			button.setTextColor(Color.parseColor("#FFFFFF"));
		}
		// A new listener is set on every bind, so a recycled button always reports the item it now
		// shows.
		button.setOnClickListener(new RecyclerItemClickListener(this, holderVh, item, 0));
	}
}
