/*
 * Supplies objection reasons to a Spinner, showing each item's objectionReasonString. The closed
 * spinner and its drop-down entries use the same styling: a new single-line black TextView at 16sp
 * with dp-based padding. Count and items are read directly from the list passed to the
 * constructor, and each item's id is its position.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.VO_ObjectionCode.ObjectionReasonSpinnerItem;

import java.util.ArrayList;

public class ObjectionReasonSpinnerAdapter extends ArrayAdapter<ObjectionReasonSpinnerItem> {

    private Context mContext;
    private ArrayList<ObjectionReasonSpinnerItem> mValues;

    /**
     * The same list goes to ArrayAdapter and into mValues; getCount and getItem read mValues.
     */
    public ObjectionReasonSpinnerAdapter(Context context, int resource, ArrayList<ObjectionReasonSpinnerItem> values) {
        super(context, resource, values);
        this.mContext = context;
        this.mValues = values;
    }

    @Override
    public int getCount(){
        return mValues.size();
    }

    @Override
    public ObjectionReasonSpinnerItem getItem(int position){
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position){
        // Ids equal positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new TextView is built on every call and convertView is never reused. Padding is 6dp
        // left, 10dp top and bottom and 0 right, converted to pixels and truncated to int; at
        // density 2.0 that is 12px and 20px.
        TextView textView = new TextView(mContext);
        ObjectionReasonSpinnerItem item = mValues.get(position);
        textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics())
                ,0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        textView.setTextColor(Color.BLACK);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(item.objectionReasonString);

        return  textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Built exactly as in getView, so drop-down entries match the selected view.
        TextView textView = new TextView(mContext);
        ObjectionReasonSpinnerItem item = mValues.get(position);
        textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics())
                ,0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        textView.setTextColor(Color.BLACK);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(item.objectionReasonString);

        return  textView;
    }
}
