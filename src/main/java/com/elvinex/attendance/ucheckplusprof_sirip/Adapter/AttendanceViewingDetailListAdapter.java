/*
 * Shows attendance history in a RecyclerView, one row per lecture record. getItemViewType reads
 * each item's type field, onCreateViewHolder inflates the row layout for type 0 and a blank
 * placeholder for any other type, and onBindViewHolder fills a row only when the type, the holder
 * class and the item class all match. Binding turns digit-only attend and leave timestamps into
 * date and time text, maps attend_type codes to a label and an icon, and maps objection_status to
 * text through CommonUtil. Taps are reported through the optional listener, which can be set at
 * any time before a click.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendViewingDetailItem;

import java.util.ArrayList;

public class AttendanceViewingDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The only view type with a real layout; an item whose type field holds any other value gets
     * an empty placeholder view and is left unbound.
     */
    public static final int ATTENDANCE_VIEWING_DETAIL_TYPE_LECTURE_ROW = 0;

    /**
     * The caller's list is stored by reference, not copied, so changes the caller makes to it
     * appear here once the RecyclerView is notified.
     */
    private ArrayList<AttendViewingDetailItem> mItems;
    /**
     * Used for string resources during binding and to build the placeholder view.
     */
    private Context mContext;

    /**
     * Receives the position captured at bind time, the item's type field and the item already cast
     * to the lecture record.
     */
    public interface OnAttendanceViewingDetailListEventListener {
        void onListItemSelected(int position, int rowType, AttendViewingDetailItem item);
    }
    /**
     * Null until set; clicks do nothing while it is null.
     */
    private OnAttendanceViewingDetailListEventListener mListener;
    public void setOnAttendanceViewingDetailListEventListener(OnAttendanceViewingDetailListEventListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null when the adapter is attached, since the count is read from it
        // directly.
        return mItems.size();
    }
    public AttendanceViewingDetailListAdapter(Context context, ArrayList<AttendViewingDetailItem> items) {
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent drops the layout's own root params, so full-width,
        // wrap-content params are set on the inflated row by hand.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        switch (viewType) {
            case ATTENDANCE_VIEWING_DETAIL_TYPE_LECTURE_ROW:
                View view = inflater.inflate(R.layout.attendance_viewing_detail_row_cell, null);
                view.setLayoutParams(params);
                return new AttendViewingLectureDetailRowItemViewHolder(view);
        }

        // Fallback for unknown view types: an empty View wrapped in the base holder, which
        // onBindViewHolder skips because it is not a row holder.
        return new ViewHolder(new View(mContext));
    }



    @Override
    public int getItemViewType(int position) {

        // 여기서 어디서 뿌려줄건지 정함.
        if (mItems != null) {
            // The type stored on the item becomes the view type, so it decides which holder
            // onCreateViewHolder builds for this position.
            return mItems.get(position).type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (mItems != null) {
            // All three checks must pass before the casts below; if any fails, nothing is written
            // to the holder.
            if (getItemViewType(position) == ATTENDANCE_VIEWING_DETAIL_TYPE_LECTURE_ROW && holder instanceof AttendViewingLectureDetailRowItemViewHolder && mItems.get(position) instanceof AttendLectureViewingDetailItem) {
                AttendViewingLectureDetailRowItemViewHolder viewHolderObj = (AttendViewingLectureDetailRowItemViewHolder)holder;
                final  AttendLectureViewingDetailItem attendLectureViewingDetailItem = (AttendLectureViewingDetailItem)mItems.get(position);



                // Timestamps are digit strings in yyyyMMddHHmmss order; a value containing any
                // non-digit, such as separators, shows "-" for both date and time.
                if (!TextUtils.isEmpty(attendLectureViewingDetailItem.attend_time) && TextUtils.isDigitsOnly(attendLectureViewingDetailItem.attend_time)) {
                    // Date and time are cut independently: 14 or more digits give yyyy/MM/dd and
                    // HH:mm:ss, 8 to 13 digits give the date with "-" as the time, and fewer than
                    // 8 give "-" for both. Digits past the fourteenth are ignored.
                    if (attendLectureViewingDetailItem.attend_time.length()>=8) {
                        String yearStr = attendLectureViewingDetailItem.attend_time.substring(0,4);
                        String monthStr = attendLectureViewingDetailItem.attend_time.substring(4,6);
                        String dayOfMonthStr = attendLectureViewingDetailItem.attend_time.substring(6,8);
                        viewHolderObj.attendanceViewingDetailDayOfWeekTv.setText(yearStr+ "/" + monthStr + "/" + dayOfMonthStr);


                    } else {
                        viewHolderObj.attendanceViewingDetailDayOfWeekTv.setText("-");
                    }

                    if (attendLectureViewingDetailItem.attend_time.length()>=14) {
                        String hourStr = attendLectureViewingDetailItem.attend_time.substring(8,10);
                        String minuteStr = attendLectureViewingDetailItem.attend_time.substring(10,12);
                        String secondStr = attendLectureViewingDetailItem.attend_time.substring(12,14);
                        viewHolderObj.attendanceViewingDetailTimeTv.setText(hourStr+":" + minuteStr + ":" + secondStr);
                    } else {
                        viewHolderObj.attendanceViewingDetailTimeTv.setText("-");

                    }
                } else {
                    viewHolderObj.attendanceViewingDetailDayOfWeekTv.setText("-");
                    viewHolderObj.attendanceViewingDetailTimeTv.setText("-");

                }


                // Same slicing rules as attend_time, written to the leave date and leave time
                // views.
                if (!TextUtils.isEmpty(attendLectureViewingDetailItem.leave_time) && TextUtils.isDigitsOnly(attendLectureViewingDetailItem.leave_time)) {
                    if (attendLectureViewingDetailItem.leave_time.length()>=8) {
                        String yearStr = attendLectureViewingDetailItem.leave_time.substring(0,4);
                        String monthStr = attendLectureViewingDetailItem.leave_time.substring(4,6);
                        String dayOfMonthStr = attendLectureViewingDetailItem.leave_time.substring(6,8);
                        viewHolderObj.attendanceViewingDetailDayOfWeekLeaveTv.setText(yearStr+ "/" + monthStr + "/" + dayOfMonthStr);


                    } else {
                        viewHolderObj.attendanceViewingDetailDayOfWeekLeaveTv.setText("-");
                    }

                    if (attendLectureViewingDetailItem.leave_time.length()>=14) {
                        String hourStr = attendLectureViewingDetailItem.leave_time.substring(8,10);
                        String minuteStr = attendLectureViewingDetailItem.leave_time.substring(10,12);
                        String secondStr = attendLectureViewingDetailItem.leave_time.substring(12,14);
                        viewHolderObj.attendanceViewingDetailTimeLeaveTv.setText(hourStr+":" + minuteStr + ":" + secondStr);

                    } else {
                        viewHolderObj.attendanceViewingDetailTimeLeaveTv.setText("-");

                    }
                } else {
                    viewHolderObj.attendanceViewingDetailDayOfWeekLeaveTv.setText("-");
                    viewHolderObj.attendanceViewingDetailTimeLeaveTv.setText("-");

                }


                // When attend_type is empty the state text and icon are cleared, so a recycled
                // holder does not keep the previous row's values.
                if (!TextUtils.isEmpty(attendLectureViewingDetailItem.attend_type)) {
                    // A non-empty code outside 1 to 6 leaves this empty, so the label is cleared
                    // while an icon is still set below.
                    String strOfAttendStateText="";
                    if (attendLectureViewingDetailItem.attend_type.equals("1")) {
                        strOfAttendStateText = mContext.getString(R.string.attend_viewing_detail_subj_attended);
                    } else if (attendLectureViewingDetailItem.attend_type.equals("2")) {
                        strOfAttendStateText = mContext.getString(R.string.attend_viewing_detail_subj_lateness);
                    } else if (attendLectureViewingDetailItem.attend_type.equals("3")) {
                        strOfAttendStateText = mContext.getString(R.string.attend_viewing_detail_subj_early_leave);
                    } else if (attendLectureViewingDetailItem.attend_type.equals("4")) {
                        strOfAttendStateText = mContext.getString(R.string.attend_viewing_detail_subj_not_attended);
                    } else if (attendLectureViewingDetailItem.attend_type.equals("5")) {
                        strOfAttendStateText = mContext.getString(R.string.attend_viewing_detail_subj_rest_lecture);
                    } else if (attendLectureViewingDetailItem.attend_type.equals("6")) {
                        strOfAttendStateText = mContext.getString(R.string.attend_viewing_detail_subj_half_attended);
                    }

                    viewHolderObj.attendanceViewingDetailAttendStateTv.setText(strOfAttendStateText);
                    // The icon comes from the same code: codes 1 to 6 each have their own drawable
                    // and any other non-empty code gets the absence drawable.
                    int resId = findResourceByAttendType(attendLectureViewingDetailItem.attend_type);
                    if (resId != 0) {
                        viewHolderObj.attendanceViewingDetailAttendStateTv.setCompoundDrawablesWithIntrinsicBounds(resId, 0 , 0, 0);
                    }

                } else {
                    viewHolderObj.attendanceViewingDetailAttendStateTv.setText("");
                    viewHolderObj.attendanceViewingDetailAttendStateTv.setCompoundDrawablesWithIntrinsicBounds(0, 0 , 0, 0);
                }



                // The week number is followed by the localized unit string; a lecture_week of "3"
                // shows "3" directly followed by that string.
                viewHolderObj.attendanceViewingDetailWeekNumberTv.setText(attendLectureViewingDetailItem.lecture_week + mContext.getString(R.string.attend_viewing_detail_week_scale_text));
                if (!TextUtils.isEmpty(attendLectureViewingDetailItem.objection_status)) {
                    // Objection status below 2 shows "-" only for attended ("1") or rest-lecture
                    // ("5") rows; other cases show the text for the code. parseInt throws on a
                    // non-numeric status; a null attend_type counts as neither.
                    if (Integer.parseInt(attendLectureViewingDetailItem.objection_status) < 2 &&
                            ("1".equalsIgnoreCase(attendLectureViewingDetailItem.attend_type) || ("5".equalsIgnoreCase(attendLectureViewingDetailItem.attend_type)))) {
                        viewHolderObj.attendanceViewingDetailObjectionTv.setText("-");
                    } else {
                        // Example: status "1" with attend_type "2" is not masked, so the
                        // CommonUtil text for code 1 is shown; any status of 2 or above always
                        // takes this branch.
                        viewHolderObj.attendanceViewingDetailObjectionTv.setText(CommonUtil.getStringFromObjectionCode(mContext, Integer.parseInt(attendLectureViewingDetailItem.objection_status)));
                    }
                } else {
                    // An empty or null status shows the unknown-status string rather than "-".
                    viewHolderObj.attendanceViewingDetailObjectionTv.setText(mContext.getString(R.string.unknown_status_type_string));
                }

                // A new listener replaces the previous one on every bind, so a recycled row
                // reports only its latest item, together with the position captured at this bind.
                viewHolderObj.attendanceViewingDetailRowLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onListItemSelected(position, mItems.get(position).type, attendLectureViewingDetailItem);
                        }
                    }
                });

            }
        }

    }

    // 1: 출석 , 2: 지각, 3: 조퇴, 4: 결석 , 5: 휴강, 6: 반결석 (그 외 값은 결석 아이콘)
    private int findResourceByAttendType(String attendTypeStr) {
        // Starts from the absence icon so that any non-empty code outside 1 to 6 falls back to it;
        // only an empty or null code returns 0, meaning no icon.
        int resId = R.drawable.ic_absence;

        if (TextUtils.isEmpty(attendTypeStr)) {
            return 0;
        }
        if ("1".equalsIgnoreCase(attendTypeStr)) {
            resId = R.drawable.ic_attendance;
        } else if ("2".equalsIgnoreCase(attendTypeStr)) {
            resId = R.drawable.ic_late;
        } else if ("3".equalsIgnoreCase(attendTypeStr)) {
            resId = R.drawable.ic_earlyleave;
        } else if ("4".equalsIgnoreCase(attendTypeStr)) {
            resId = R.drawable.ic_absence;
        } else if ("5".equalsIgnoreCase(attendTypeStr)) {
            resId = R.drawable.ic_rest_lecture;
        } else if ("6".equalsIgnoreCase(attendTypeStr)) {
            resId = R.drawable.ic_halfabs;
        }

        return resId;
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does no searching; each id
     * must exist in the row layout or its field stays null.
     */
    private class AttendViewingLectureDetailRowItemViewHolder extends ViewHolder {

        public LinearLayout attendanceViewingDetailRowLL;
        public TextView attendanceViewingDetailWeekNumberTv;
        public TextView attendanceViewingDetailDayOfWeekTv;
        public TextView attendanceViewingDetailTimeTv;
        public TextView attendanceViewingDetailDayOfWeekLeaveTv;
        public TextView attendanceViewingDetailTimeLeaveTv;
        public TextView attendanceViewingDetailAttendStateTv;
        public TextView attendanceViewingDetailObjectionTv;


        public AttendViewingLectureDetailRowItemViewHolder(View view) {
            super(view);
            attendanceViewingDetailRowLL = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_row_ll);
            attendanceViewingDetailWeekNumberTv = (TextView) view.findViewById(R.id.attend_viewing_detail_week_number_tv);
            attendanceViewingDetailDayOfWeekTv = (TextView) view.findViewById(R.id.attend_viewing_detail_day_of_week_tv);
            attendanceViewingDetailTimeTv = (TextView) view.findViewById(R.id.attend_viewing_detail_time_tv);
            attendanceViewingDetailDayOfWeekLeaveTv = (TextView) view.findViewById(R.id.attend_viewing_detail_day_of_week_leave_tv);
            attendanceViewingDetailTimeLeaveTv = (TextView) view.findViewById(R.id.attend_viewing_detail_time_leave_tv);
            attendanceViewingDetailAttendStateTv = (TextView) view.findViewById(R.id.attend_viewing_detail_attend_state_tv);
            attendanceViewingDetailObjectionTv = (TextView) view.findViewById(R.id.attend_viewing_detail_objection_tv);

        }
    }
    /**
     * Base holder that wraps any view; it is also used on its own for the placeholder of unknown
     * view types.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

}
