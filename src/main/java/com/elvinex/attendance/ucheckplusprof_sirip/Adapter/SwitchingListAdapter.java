/*
 * Lists the saved accounts a professor can switch between, one row per item, showing the
 * university name, user number and user name. Each row marks the account that matches the current
 * user in CurrentUserData. Taps on the row, the swap button and the delete button are each passed
 * to a single listener together with the position, item type and item. The adapter only reads its
 * list; deleting or reordering is left to the listener's owner, which must then refresh the
 * adapter.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.ProfSwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.SwitchingItem;

import java.util.ArrayList;

public class SwitchingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The only view type that gets the switching_row_cell layout; other types get an empty
	 * placeholder.
	 */
	public static final int SWITCHING_TYPE_SWITCHING_ROW = 0;

	public interface OnSwitchingListEventListener {
		void onListItemSelected(int position, int type, SwitchingItem item);
		void onDeleteBtnClicked(int position, int type, SwitchingItem item);
		void onSwapBtnClicked(int position, int type, SwitchingItem item);
	}

	/**
	 * Held by reference and never changed here; getItemCount needs it to be non-null.
	 */
	private ArrayList<SwitchingItem> mItems;

	private Context mContext;
	private OnSwitchingListEventListener mListener;

	public SwitchingListAdapter(ArrayList<SwitchingItem> items, Context context) {
		mItems = items;
		mContext = context;
	}

	public void setOnSwitchingListEventListener(OnSwitchingListEventListener listener) {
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
			case SWITCHING_TYPE_SWITCHING_ROW:
				// Inflated without a parent, so full width and wrap-content height are set by hand
				// on the next line.
				View view = inflater.inflate(R.layout.switching_row_cell, null);
				view.setLayoutParams(layoutParams);
				return new ProfSwitchingViewHolder(view);
		}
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
		// Binds only when the type is 0, the holder is a ProfSwitchingViewHolder and the item is a
		// ProfSwitchingItem.
		if (mItems.get(position).type == SWITCHING_TYPE_SWITCHING_ROW && holder instanceof ProfSwitchingViewHolder && mItems.get(position) instanceof ProfSwitchingItem) {
			((ProfSwitchingViewHolder)holder).profSwitchingCustomerNameTv.setText(((ProfSwitchingItem)mItems.get(position)).customer_name);
			((ProfSwitchingViewHolder)holder).profSwitchingUserNoTv.setText(((ProfSwitchingItem)mItems.get(position)).user_no);
			((ProfSwitchingViewHolder)holder).profSwitchingUserNmTv.setText(((ProfSwitchingItem)mItems.get(position)).user_name);

			// The marker shows when both customer_code and user_no match the current user,
			// ignoring case. For example, "ab01" and "AB01" match. Both fields must be non-null,
			// because equalsIgnoreCase is called on them.
			CurrentUserData userData = CurrentUserData.getInstance();
			if (((ProfSwitchingItem)mItems.get(position)).customer_code.equalsIgnoreCase(userData.getCustomerCode()) && ((ProfSwitchingItem)mItems.get(position)).user_no.equalsIgnoreCase(userData.getUserNo())) {
				((ProfSwitchingViewHolder)holder).profSwitchCurrentPosIv.setVisibility(View.VISIBLE);
			} else {
				((ProfSwitchingViewHolder)holder).profSwitchCurrentPosIv.setVisibility(View.GONE);
			}

			((ProfSwitchingViewHolder) holder).profSwitchingSwapBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With no listener set, swap, delete and row taps are all ignored.
					if (mListener != null) {
						mListener.onSwapBtnClicked(position, mItems.get(position).type, mItems.get(position));
					}
				}
			});

			((ProfSwitchingViewHolder) holder).profSwitchingDeleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
						mListener.onDeleteBtnClicked(position, mItems.get(position).type, mItems.get(position));
					}
				}
			});
			((ProfSwitchingViewHolder) holder).profSwitchingRowLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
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

	private class ProfSwitchingViewHolder extends ViewHolder {

		/**
		 * The row's views are looked up once in the constructor and then reused on every bind.
		 */
		public Button profSwitchingSwapBtn, profSwitchingDeleteBtn;
		public TextView profSwitchingCustomerNameTv, profSwitchingUserNoTv, profSwitchingUserNmTv;
		public LinearLayout profSwitchingRowLL;
		public ImageView profSwitchCurrentPosIv;

		public ProfSwitchingViewHolder(View view) {
			super(view);
			profSwitchingRowLL = (LinearLayout) view.findViewById(R.id.switching_row_cell_ll);
			profSwitchCurrentPosIv = (ImageView) view.findViewById(R.id.switch_current_pos_iv);
			profSwitchingCustomerNameTv = (TextView) view.findViewById(R.id.switching_customer_name_tv);
			profSwitchingUserNoTv = (TextView) view.findViewById(R.id.switching_user_no_tv);
			profSwitchingUserNmTv = (TextView) view.findViewById(R.id.switching_user_nm_tv);
			profSwitchingSwapBtn = (Button) view.findViewById(R.id.switching_swap_btn);
			profSwitchingDeleteBtn = (Button) view.findViewById(R.id.switching_del_btn);
		}
	}
}
