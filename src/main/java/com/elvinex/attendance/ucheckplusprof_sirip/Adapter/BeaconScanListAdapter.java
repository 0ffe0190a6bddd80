/*
 * Lists scanned beacons in a RecyclerView, one row per BeaconScanListItem. getItemViewType reads
 * each item's type field, onCreateViewHolder inflates the beacon row for type 0 and an empty
 * placeholder otherwise, and onBindViewHolder fills only rows whose type, holder and item class
 * all match. Each row shows the beacon's local name with all but its last three characters
 * replaced by asterisks, followed by the signal strength and an antenna icon when rssi parses as
 * an integer. Taps go to the optional listener.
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
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan.BeaconScanItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan.BeaconScanListItem;

import java.util.ArrayList;

public class BeaconScanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Item type value that gets the beacon row layout; any other value gets an empty placeholder.
     */
    public static final int BEACON_SCAN_TYPE_BEACON_LIST_ROW = 0;

    private ArrayList<BeaconScanItem> mItems;
    private Context mContext;

    public interface OnBeaconListEventListener {
        void onListItemSelected(int position, int rowType, BeaconScanItem item);
    }
    private OnBeaconListEventListener mListener;
    public void setOnBeaconListEventListener(OnBeaconListEventListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null when the adapter is attached, since the count is read from it
        // directly.
        return mItems.size();
    }
    public BeaconScanListAdapter(ArrayList<BeaconScanItem> items, Context context) {
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent drops the row's root params, so full-width, wrap-content
        // params are applied by hand.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        switch (viewType) {
            case BEACON_SCAN_TYPE_BEACON_LIST_ROW:
                View view = inflater.inflate(R.layout.beacon_list_row_cell, null);
                view.setLayoutParams(params);
                return new BeaconListRowItemViewHolder(view);
        }

        // Fallback for unknown view types; onBindViewHolder skips it because it is not a beacon
        // row holder.
        return new ViewHolder(new View(mContext));
    }



    @Override
    public int getItemViewType(int position) {

        // 여기서 어디서 뿌려줄건지 정함.
        if (mItems != null) {
            return mItems.get(position).type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (mItems != null) {
            // The item must be a BeaconScanListItem as well as carry type 0; otherwise nothing is
            // written to the holder.
            if (mItems.get(position).type == BEACON_SCAN_TYPE_BEACON_LIST_ROW && holder instanceof BeaconListRowItemViewHolder && mItems.get(position) instanceof BeaconScanListItem) {
                BeaconListRowItemViewHolder viewHolderObj = (BeaconListRowItemViewHolder)holder;
                final  BeaconScanListItem vo = (BeaconScanListItem)mItems.get(position);

                if (!TextUtils.isEmpty(vo.localName)) {
                    // Only the last three characters stay visible: "ABCDE" becomes "**CDE", and
                    // names of three characters or fewer are shown unmasked.
                    if (vo.localName.length() > 3) {
                        StringBuilder maskedLocalName = new StringBuilder("");
                        for (int i = 0; i < vo.localName.length() - 3; i++) {
                            maskedLocalName.append("*");
                        }
                        maskedLocalName.append(vo.localName.substring(vo.localName.length() - 3, vo.localName.length()));
                        viewHolderObj.localNameTv.setText(maskedLocalName.toString());
                    }  else {
                        viewHolderObj.localNameTv.setText(vo.localName);
                    }
                } else {
                    // 재사용된 행에 이전 비콘의 이름이 남지 않도록 비운다.
                    viewHolderObj.localNameTv.setText("");
                }
                // rssi is appended after the name, e.g. " (-67dBm)"; with an empty or non-numeric
                // value (logged) neither the icon nor the suffix is shown, so the icon is cleared first.
                viewHolderObj.antennaIv.setImageDrawable(null);
                if (!TextUtils.isEmpty(vo.rssi)) {
                    try {
                        // parseInt runs before the icon or the suffix is touched, so a parse
                        // failure leaves both unset.
                        viewHolderObj.antennaIv.setImageResource(CommonUtil.getAntennaImageRes(Integer.parseInt(vo.rssi)));
                        // append relies on the name having been set (or cleared) just above.
                        viewHolderObj.localNameTv.append(" (" + vo.rssi + "dBm)");
                    } catch (Exception e) {
                        ULog.e("cannot parse rssi value");
                    }
                }

                // Reports the item read from the list at click time, at the position captured
                // during this bind.
                viewHolderObj.beaconListRowLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onListItemSelected(position, mItems.get(position).type, mItems.get(position));
                        }
                    }
                });

            }
        }

    }
    /**
     * Looks up the row's container, name and antenna views once per inflated layout.
     */
    private class BeaconListRowItemViewHolder extends ViewHolder {

        public LinearLayout beaconListRowLL;
        public TextView localNameTv;
        public ImageView antennaIv;

        public BeaconListRowItemViewHolder(View view) {
            super(view);
            beaconListRowLL = view.findViewById(R.id.beacon_list_row_ll);
            localNameTv = view.findViewById(R.id.beacon_list_row_local_name_tv);
            antennaIv = view.findViewById(R.id.beacon_list_row_antenna_iv);
        }
    }
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

}
