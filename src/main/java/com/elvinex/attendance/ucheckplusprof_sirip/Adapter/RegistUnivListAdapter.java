/*
 * Shows a selectable list of universities in a RecyclerView, with a checkbox image and the Korean
 * and English names on each row. Rows are built by view type, which comes from each item's type
 * field; only type 0 gets a real layout. Tapping a row toggles that item's isSelect flag and
 * clears all other type-0 items, so at most one stays checked, then refreshes the list and tells
 * the listener. setItems replaces the contents and the search string that controls name
 * highlighting.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.RegistUnivListItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;

import java.util.ArrayList;

public class RegistUnivListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The only view type that gets the univ_regist_cell layout; any item whose type is 0 must be a
	 * UnivItemRegistUnivListItem, since selectPosition casts it without checking.
	 */
	public static final int UNIV_ITEM_TYPE = 0;

	private ArrayList<RegistUnivListItem> mItems;
	private OnRegistUnivListEventListener mListener;
	private Context mContext;

	/**
	 * Search text to highlight in the names; while null or empty the names are shown plain. Only
	 * setItems changes it.
	 */
	private String mSpanString;

	/**
	 * The list reference is kept, not copied, so setItems clears and refills the caller's own
	 * list.
	 */
	public RegistUnivListAdapter(ArrayList<RegistUnivListItem> items, Context context) {
		mItems = items;
		mContext = context;
	}

	public interface OnRegistUnivListEventListener {
		void onListItemSelected(int position, int type, RegistUnivListItem item);
	}

	public void setOnRegistUnivListEventListener(OnRegistUnivListEventListener listener) {
		mListener = listener;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (viewType) {
			case UNIV_ITEM_TYPE:
				// Inflating with a null parent drops the XML root's layout params, so the next
				// line sets full width and wrap-content height.
				View view = inflater.inflate(R.layout.univ_regist_cell, null);
				view.setLayoutParams(layoutParams);
				return new UnivItemViewHolder(view);
		}
		// Any other view type gets a bare empty View, which onBindViewHolder leaves unbound.
		return new ViewHolder(new View(mContext));
	}

	@Override
	public int getItemViewType(int position) {
		if (mItems != null) {
			return mItems.get(position).type;
		}
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (mItems == null) {
			return;
		}
		// Binds only when the item type, the holder class and the item class all agree; otherwise
		// the holder is left as it is.
		if (mItems.get(position).type == UNIV_ITEM_TYPE && holder instanceof UnivItemViewHolder && mItems.get(position) instanceof UnivItemRegistUnivListItem) {
			((UnivItemViewHolder)holder).registUnivIv.setImageResource(((UnivItemRegistUnivListItem)mItems.get(position)).isSelect == 0 ? android.R.drawable.checkbox_off_background : android.R.drawable.checkbox_on_background);
			// For each name, an empty value writes "" so a recycled row loses its old text; with
			// no search string the name is set plain; otherwise it goes to
			// CommonUtil.setSpanColoredString with the deepblue color.
			if (TextUtils.isEmpty(((UnivItemRegistUnivListItem)mItems.get(position)).customer_name)) {
				((UnivItemViewHolder)holder).registUnivUnivNameTv.setText("");
			} else if (TextUtils.isEmpty(mSpanString)) {
				((UnivItemViewHolder)holder).registUnivUnivNameTv.setText(((UnivItemRegistUnivListItem)mItems.get(position)).customer_name);
			} else {
				CommonUtil.setSpanColoredString(((UnivItemViewHolder)holder).registUnivUnivNameTv, ((UnivItemRegistUnivListItem)mItems.get(position)).customer_name, mSpanString, mContext.getResources().getColor(R.color.deepblue));
			}
			if (TextUtils.isEmpty(((UnivItemRegistUnivListItem)mItems.get(position)).customer_ename)) {
				((UnivItemViewHolder)holder).registUnivUnivEngNameTv.setText("");
			} else if (TextUtils.isEmpty(mSpanString)) {
				((UnivItemViewHolder)holder).registUnivUnivEngNameTv.setText(((UnivItemRegistUnivListItem)mItems.get(position)).customer_ename);
			} else {
				CommonUtil.setSpanColoredString(((UnivItemViewHolder)holder).registUnivUnivEngNameTv, ((UnivItemRegistUnivListItem)mItems.get(position)).customer_ename, mSpanString, mContext.getResources().getColor(R.color.deepblue));
			}
			((UnivItemViewHolder) holder).registUnivRowLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The selection is toggled before the listener runs, so the listener already
					// sees the new isSelect value.
					selectPosition(position);
					if (mListener != null) {
						mListener.onListItemSelected(position, mItems.get(position).type, mItems.get(position));
					}
				}
			});
		}
	}

	private class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View view) {
			super(view);
		}
	}

	private class UnivItemViewHolder extends ViewHolder {

		public LinearLayout registUnivRowLL;
		public ImageView registUnivIv;
		public TextView registUnivUnivNameTv;
		public TextView registUnivUnivEngNameTv;

		public UnivItemViewHolder(View view) {
			super(view);
			registUnivRowLL = (LinearLayout) view.findViewById(R.id.regist_univ_cell_ll);
			registUnivIv = (ImageView) view.findViewById(R.id.regist_univ_iv);
			registUnivUnivNameTv = (TextView) view.findViewById(R.id.regist_univ_name_tv);
			registUnivUnivEngNameTv = (TextView) view.findViewById(R.id.regist_univ_eng_name_tv);
		}
	}

	/**
	 * Toggles the tapped item and unchecks every other type-0 item. For example, with item 1
	 * checked, tapping 1 leaves nothing checked, and tapping 2 checks 2 and unchecks 1.
	 */
	private void selectPosition(int selectedPosition) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).type == UNIV_ITEM_TYPE) {
				UnivItemRegistUnivListItem univItem = (UnivItemRegistUnivListItem)mItems.get(i);
				if (i == selectedPosition) {
					if (univItem.isSelect != 0) {
						univItem.isSelect = 0;
					} else {
						univItem.isSelect = 1;
					}
				} else {
					univItem.isSelect = 0;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Does nothing if the adapter was built with a null list; otherwise it copies the new items
	 * into the existing list and stores spanString before redrawing.
	 */
	public void setItems(ArrayList<RegistUnivListItem> items, String spanString) {
		if (mItems == null) {
			return;
		}
		mItems.clear();
		mItems.addAll(items);
		mSpanString = spanString;
		notifyDataSetChanged();
	}
}
