package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;

import java.util.ArrayList;

public class UnivListSpinnerAdapter extends ArrayAdapter<UnivItemRegistUnivListItem> {
	private Context mContext;
	/**
	 * The same list is passed to the superclass, and getCount and getItem read it directly.
	 */
	private ArrayList<UnivItemRegistUnivListItem> mValues;

	public UnivListSpinnerAdapter(Context context, int textViewResourceId, ArrayList<UnivItemRegistUnivListItem> values) {
		super(context, textViewResourceId, values);
		mContext = context;
		mValues = values;
	}

	public int getCount(){
		return mValues.size();
	}

	public UnivItemRegistUnivListItem getItem(int position){
		return mValues.get(position);
	}

	/**
	 * The item id is simply the position.
	 */
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label = new TextView(mContext);
		// These convert dp to pixels for the screen density. At density 2.0, 6dp becomes 12 px and
		// 10dp becomes 20 px, and the int cast drops any fraction.
		int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics());
		int topBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
		label.setPadding(leftPadding, topBottomPadding, 0, topBottomPadding);
		label.setTextColor(Color.BLACK);
		label.setSingleLine();
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setText(mValues.get(position).customer_name);
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows are styled exactly like the closed view; a new TextView is made on each
		// call and convertView is not reused.
		TextView label = new TextView(mContext);
		int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics());
		int topBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
		label.setPadding(leftPadding, topBottomPadding, 0, topBottomPadding);
		label.setTextColor(Color.BLACK);
		label.setSingleLine();
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setText(mValues.get(position).customer_name);
		return label;
	}
}
