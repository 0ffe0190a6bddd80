/*
 * Fills a ListView with lecture rows for attendance. Each row shows the lecture name, room, time
 * span, an attendance-use label, status icons for check-in and check-out, and computed check-in,
 * late and check-out time windows. getView inflates a row and its holder only when no recycled
 * view is given and tags the view with the holder. setData then rebinds every field on each call,
 * so a recycled row shows the current item. Taps on the check-in and check-out buttons are
 * forwarded to OnAttendEventListener only while the matching status code is empty or "0";
 * otherwise a toast is shown. Taps on the history button are always forwarded. Each item supplies
 * its own expanded state and heights and also serves as its ExpandingLayout's size listener.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.LectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.View.ExpandingListView.ExpandingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Rows are typed by LectureItem.type; only ATTENDANCE_ITEM_TYPE_LECTURE rows get a layout, a
 * filled holder and bound data.
 */
public class AttendanceLectureListAdapter extends BaseAdapter
{
    //================================================================================
    //멤버변수 Start
    //================================================================================
    private Context 							mContext;								//context
    /**
     * Keeps the caller's list reference without copying; every read, including those inside click
     * handlers, sees the list as it is at that moment.
     */
    private ArrayList<LectureItem>				mItems;									//데이터

    /**
     * Null until setOnAttendEventListener is called; while null, button taps do nothing, not even
     * the toast.
     */
    private OnAttendEventListener mAttendListener;

    /**
     * Values passed as requestType to onRequestAttend: FIRST by the check-in button, END by the
     * check-out button.
     */
    public static final int ATTENDANCE_REQ_TYPE_FIRST = 1;
    public static final int ATTENDANCE_REQ_TYPE_END = 3;

    /**
     * Attendance List Item Type
     */
    public static final int ATTENDANCE_ITEM_TYPE_LECTURE = 0; //강의 목록의 row cell
    //================================================================================
    //멤버변수 End
    //================================================================================



    //================================================================================
    //생성자
    //================================================================================
    public AttendanceLectureListAdapter( Context context, ArrayList<LectureItem> items )
    {
        this.mContext = context;
        this.mItems = items;

    }

    /**
     * 출석 요청 리스너 설정 메소드
     * @param listener
     */
    public void setOnAttendEventListener( OnAttendEventListener listener )
    {
        this.mAttendListener = listener;

    }



    /**
     * 구분된 행 셀(row cell)를 생성하여 반환하는 메소드
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        View view = convertView;
        ViewHolder viewHolder = null;

        // A fresh row is built only when the ListView has no view to recycle; storing the holder
        // as the tag lets reused rows skip the findViewById lookups.
        if ( convertView == null )
        {
            view = makeConvertView( position );
            viewHolder = makeViewHolder( view, position );
            view.setTag( viewHolder );
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Runs for new and recycled rows alike, so every field a row shows must be set here on
        // every call.
        setData( view, viewHolder, position );
        return view;
    }


    /**
     * 구분 row cell 뷰 생성
     * @param position
     * @return
     */
    private View makeConvertView( int position )
    {
        // Inflated with a null parent, so the layout's root params are dropped; setData later
        // gives the row AbsListView params.
        return LayoutInflater.from( mContext ).inflate( getLayoutId( position ), null );
    }


    /**
     * 구분 row cell  layoutId 설정
     * @param position
     * @return
     */
    private int getLayoutId( int position )
    {
        // Any type other than the lecture type leaves the id at 0.
        int id = 0;


        switch ( getItemViewType( position ) ) {

            case ATTENDANCE_ITEM_TYPE_LECTURE:
                id = R.layout.lecture_list_row_cell; break;

            default:
                break;

        }

        return id;

    }

    @Override
    public int getItemViewType( int position )
    {
        // The row type is the item's type field, so the list and the item at this position must be
        // non-null.
        return mItems.get( position ).type;

    }

    @Override
    public int getCount()
    {
        return mItems.size();

    }

    @Override
    public Object getItem( int position )
    {
        return mItems.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        // The row id is just its position in the list.
        return position;
    }


    /**
     * 기초 view holder  생성 메소드
     * @param view  컨버트 뷰
     * @return view holder
     */
    private ViewHolder makeViewHolder( View view, int position )
    {
        ViewHolder holder = null;

        switch ( getItemViewType( position ) )
        {

            case ATTENDANCE_ITEM_TYPE_LECTURE:

                holder = new AttendanceLectureItemViewHolder();

                // If the item is missing, the holder goes back with none of its views looked up.
                if ( mItems == null || mItems.get( position ) == null )
                {
                    ULog.i( "수신된 데이터가 없습니다!" );
                    return holder;
                }


                ((AttendanceLectureItemViewHolder)holder).lectureUnitRowLL =
                        (LinearLayout) view.findViewById( R.id.attendance_lecture_unit_check_ll );

                // The collapsed height is applied to the row only here, when the holder is
                // created, taken from the item at that position.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                mItems.get(position).getCollapsedHeight() );
                ((AttendanceLectureItemViewHolder)holder).lectureUnitRowLL.setLayoutParams( params );


                ((AttendanceLectureItemViewHolder)holder).lectureNameTv = (TextView) view.findViewById( R.id.attendance_lecture_unit_name_tv );
                ((AttendanceLectureItemViewHolder)holder).lectureAttendanceStateTv = (TextView) view.findViewById( R.id.attendance_lecture_state_tv );
                ((AttendanceLectureItemViewHolder)holder).lectureLocationTv = (TextView) view.findViewById( R.id.attendance_lecture_location_tv );
                ((AttendanceLectureItemViewHolder)holder).lectureTimeRangeTv = (TextView) view.findViewById( R.id.attendance_lecture_time_range_tv );
                ((AttendanceLectureItemViewHolder)holder).firstAttendanceTv = (TextView) view.findViewById( R.id.attendance_first_btn_tv );
                ((AttendanceLectureItemViewHolder)holder).endAttendanceTv = (TextView) view.findViewById( R.id.attendance_end_btn_tv );



                ((AttendanceLectureItemViewHolder)holder).firstAttendanceLL = (LinearLayout) view.findViewById( R.id.attendance_first_btn_ll );
                ((AttendanceLectureItemViewHolder)holder).endAttendanceLL = (LinearLayout) view.findViewById( R.id.attendance_end_btn_ll );
                ((AttendanceLectureItemViewHolder)holder).viewingAttendanceLL =  (LinearLayout) view.findViewById( R.id.attendance_viewing_btn_ll );

                ((AttendanceLectureItemViewHolder)holder).expandingLayout = (ExpandingLayout) view.findViewById( R.id.expanding_layout );

                ((AttendanceLectureItemViewHolder)holder).firstAttendRangeTv = (TextView) view.findViewById( R.id.attend_first_range_tv );
                ((AttendanceLectureItemViewHolder)holder).laterAttendRangeTv = (TextView) view.findViewById( R.id.attend_later_range_tv );
                ((AttendanceLectureItemViewHolder)holder).endAttendRangeTv = (TextView) view.findViewById( R.id.attend_end_range_tv );

                ((AttendanceLectureItemViewHolder)holder).stateAttendIv = (ImageView) view.findViewById( R.id.attendance_first_btn_iv );
                ((AttendanceLectureItemViewHolder)holder).stateLeaveIv = (ImageView) view.findViewById( R.id.attendance_end_btn_iv );

                break;

            default:
                // Rows of other types get an empty holder that setData never touches.
                holder = new ViewHolder();
                break;

        }

        return holder;

    }


    /**
     * 구분 행 셀 데이터 설정
     * @param view 행 셀 view
     * @param holder view holder
     * @param position 구분 위치값
     */
    private void setData( View view, ViewHolder holder, final int position )
    {

        switch ( getItemViewType( position ) )
        {

            case ATTENDANCE_ITEM_TYPE_LECTURE:
            {
                // Assumes every lecture-type entry in the list is an AttendanceLectureItem; any
                // other LectureItem subclass would fail this cast.
                final AttendanceLectureItem item = (AttendanceLectureItem)mItems.get( position );

                AbsListView.LayoutParams params = new AbsListView.LayoutParams
                        ( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT );
                // Replaces the params dropped by the null-parent inflate with the ListView's own
                // type, full width and content height.
                view.setLayoutParams( params );

                ( (AttendanceLectureItemViewHolder)holder ).lectureNameTv.setText( item.curriculum_nm );

                // Only "Y" or "y" counts as in use; null, empty or any other value shows the
                // attend_use_yn_no label and the default check-out text color.
                if ( !TextUtils.isEmpty( item.attend_use_yn ) && item.attend_use_yn.toUpperCase().equalsIgnoreCase( "Y" ) )
                {

                    // out_check_yn is read without a null check, here and again for the check-out
                    // window. Every lecture item must therefore carry a non-null value. When it is
                    // "Y" the check-out label turns brown. Otherwise the label copies the check-in
                    // label's colors, so a recycled row loses an earlier brown.
                    if ( item.out_check_yn.equalsIgnoreCase( "Y" ) )
                    {
                        ( (AttendanceLectureItemViewHolder)holder ).lectureAttendanceStateTv.setText( mContext.getString( R.string.attend_use_y ) );
                        ( (AttendanceLectureItemViewHolder)holder ).endAttendanceTv.setTextColor( mContext.getResources().getColor( R.color.brown ) );
                    }
                    else
                    {
                        ( (AttendanceLectureItemViewHolder)holder ).lectureAttendanceStateTv.setText( mContext.getString( R.string.attend_use_n ) );
                        ( (AttendanceLectureItemViewHolder)holder ).endAttendanceTv.setTextColor( ( (AttendanceLectureItemViewHolder)holder ).firstAttendanceTv.getTextColors() );
                    }

                }
                else
                {
                    ( (AttendanceLectureItemViewHolder)holder ).lectureAttendanceStateTv.setText( mContext.getString( R.string.attend_use_yn_no ) );
                    ( (AttendanceLectureItemViewHolder)holder ).endAttendanceTv.setTextColor( ( (AttendanceLectureItemViewHolder)holder ).firstAttendanceTv.getTextColors() );
                }

                ( (AttendanceLectureItemViewHolder)holder ).lectureLocationTv.setText( item.room_nm );
                ( (AttendanceLectureItemViewHolder)holder ).lectureTimeRangeTv.setText( item.start_time + "~" + item.end_time );

                /** ExpandingLayout 사용 **/
                ((AttendanceLectureItemViewHolder) holder).expandingLayout.setExpandedHeight(item.getExpandedHeight());
                ((AttendanceLectureItemViewHolder) holder).expandingLayout.setSizeChangedListener( item );

                // Both branches set visibility and background, so a recycled row never keeps the
                // expanded look of a previous item.
                if ( !item.isExpanded() )
                {

                    ((AttendanceLectureItemViewHolder) holder).expandingLayout.setVisibility(View.GONE);
                    // Collapsed rows are white and expanded rows light gray.
                    view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));

                }
                else
                {

                    ((AttendanceLectureItemViewHolder) holder).expandingLayout.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.lightgray));

                }

                // Codes are parsed only when non-empty and all digits; otherwise the default icon is
                // set, so a recycled row does not keep its earlier image.
                if ( !TextUtils.isEmpty( item.state_cd_attend ) && TextUtils.isDigitsOnly( item.state_cd_attend ) )
                {

                    // Codes 1, 4 and 5 share ic_attendance, 2 shows ic_late, 3 shows ic_absence,
                    // and 0 or any other number shows attend_first_icon.
                    switch ( Integer.parseInt( item.state_cd_attend ) )
                    {

                        case 0:
                            ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.attend_first_icon );
                            break;

                        case 1:
                            ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.ic_attendance );
                            break;

                        case 2:
                            ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.ic_late );
                            break;

                        case 3:
                            ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.ic_absence );
                            break;

                        case 4:
                            ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.ic_attendance );
                            break;

                        case 5:
                            ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.ic_attendance );
                            break;

                        default:
                            ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.attend_first_icon );
                            break;

                    }

                }
                else
                {
                    ( (AttendanceLectureItemViewHolder)holder ).stateAttendIv.setImageResource( R.drawable.attend_first_icon );
                }


                if ( !TextUtils.isEmpty( item.state_cd_leave ) && TextUtils.isDigitsOnly( item.state_cd_leave ) )
                {

                    // Same mapping as check-in, except that 0, unknown numbers and unparsable
                    // codes fall back to attend_end_icon.
                    switch ( Integer.parseInt( item.state_cd_leave ) )
                    {

                        case 0:
                            ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.attend_end_icon );
                            break;

                        case 1:
                            ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.ic_attendance );
                            break;

                        case 2:
                            ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.ic_late );
                            break;

                        case 3:
                            ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.ic_absence );
                            break;

                        case 4:
                            ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.ic_attendance );
                            break;

                        case 5:
                            ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.ic_attendance );
                            break;

                        default:
                            ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.attend_end_icon );
                            break;

                    }

                }
                else
                {
                    ( (AttendanceLectureItemViewHolder)holder ).stateLeaveIv.setImageResource( R.drawable.attend_end_icon );
                }


                /**
                 * 출석 버튼 리스너
                 */
                ( (AttendanceLectureItemViewHolder)holder ).firstAttendanceLL.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {

                        // With no listener set, the tap is ignored silently.
                        if ( mAttendListener != null )
                        {

                            // The item is read again from mItems at tap time, using the position
                            // captured when this row was last bound.
                            AttendanceLectureItem lectureItem = (AttendanceLectureItem)mItems.get( position );

                            // A check-in request goes out only while state_cd_attend is empty or
                            // "0"; for example "2" shows the already_attended toast instead.
                            if ( lectureItem != null && ( TextUtils.isEmpty( lectureItem.state_cd_attend ) || "0".equalsIgnoreCase( lectureItem.state_cd_attend ) ) )
                            {
                                mAttendListener.onRequestAttend( ATTENDANCE_REQ_TYPE_FIRST, (AttendanceLectureItem)mItems.get( position ) );
                            }
                            else
                            {
                                Toast.makeText( mContext, mContext.getString( R.string.already_attended ), Toast.LENGTH_SHORT ).show();
                            }

                        }
                    }
                });


                /**
                 * 퇴실 버튼 리스너
                 */
                ( (AttendanceLectureItemViewHolder)holder ).endAttendanceLL.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {

                        if ( mAttendListener != null )
                        {

                            AttendanceLectureItem lectureItem = (AttendanceLectureItem)mItems.get( position );

                            // The check-out test uses state_cd_leave, and a refusal shows the same
                            // already_attended toast as check-in.
                            if ( lectureItem != null && ( TextUtils.isEmpty( lectureItem.state_cd_leave ) || "0".equalsIgnoreCase( lectureItem.state_cd_leave ) ) )
                            {
                                mAttendListener.onRequestAttend( ATTENDANCE_REQ_TYPE_END, (AttendanceLectureItem)mItems.get( position ) );
                            }
                            else
                            {
                                Toast.makeText( mContext, mContext.getString( R.string.already_attended ), Toast.LENGTH_SHORT ).show();
                            }

                        }

                    }
                });


                /**
                 * 출석 내역 열람 버튼 리스너
                 */
                ( (AttendanceLectureItemViewHolder)holder ).viewingAttendanceLL.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {

                        if ( mAttendListener != null )
                        {

                            AttendanceLectureItem lectureItem = (AttendanceLectureItem)mItems.get( position );

                            // The history request is forwarded with no status check, whatever the
                            // item's codes are.
                            mAttendListener.onRequestAttendList( lectureItem );

                        }

                    }
                });

                /** 강의 시작/종료 시각 기준 출석, 지각, 퇴실 체크 시간 범위 **/
                Date today = new Date(), attendFrom, attendTo, laterTo, outFrom, outTo;
                // Windows show only hour and minute, so the date part of the computed times never
                // appears.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                // Uses today's date with the lecture's start hour and minute. start_time must be
                // two colon-separated numbers, or parseInt or the array index throws.
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(today);
                startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(item.start_time.split(":")[0]));
                startCalendar.set(Calendar.MINUTE, Integer.parseInt(item.start_time.split(":")[1]));
                startCalendar.set(Calendar.SECOND, 0);

                // Built the same way from end_time, which has the same format requirement.
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(today);
                endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(item.end_time.split(":")[0]));
                endCalendar.set(Calendar.MINUTE, Integer.parseInt(item.end_time.split(":")[1]));
                endCalendar.set(Calendar.SECOND, 0);

                // Offsets stay 0 when their inputs are missing, which collapses the matching
                // window to a single instant.
                long attendFromLong = 0l, attendToLong = 0l, laterToLong = 0l, outFromLong = 0l, outToLong = 0l;

                // Stay empty when a window can't be computed, so the text views of a recycled row
                // are cleared rather than kept.
                String firstRangeStr = "", laterRangeStr = "", endRangeStr = "";

                // The check-in and late windows need both attend_smin and attend_emin as non-empty
                // digit strings. later_min is optional.
                if (!TextUtils.isEmpty(item.attend_smin) && !TextUtils.isEmpty(item.attend_emin)
                        && TextUtils.isDigitsOnly(item.attend_smin) && TextUtils.isDigitsOnly(item.attend_emin)) {

                    // Converts minutes to milliseconds; for example 10 minutes gives 600000.
                    attendFromLong = Integer.parseInt(item.attend_smin) * 60 * 1000;
                    attendToLong = Integer.parseInt(item.attend_emin) * 60 * 1000;
                    if (!TextUtils.isEmpty(item.later_min) && TextUtils.isDigitsOnly(item.later_min))
                        laterToLong = Integer.parseInt(item.later_min) * 60 * 1000;

                    // Example: start 09:00, attend_smin 10, attend_emin 5 and later_min 15 give
                    // check-in 08:50~09:05 and late 09:05~09:20. A start of 00:05 with attend_smin
                    // 10 shows 23:55, because only HH:mm is printed.
                    attendFrom = new Date(startCalendar.getTimeInMillis() - attendFromLong);
                    attendTo = new Date(startCalendar.getTimeInMillis() + attendToLong);
                    // The late window starts where check-in ends and lasts later_min; without
                    // later_min it reads attendTo~attendTo.
                    laterTo = new Date(startCalendar.getTimeInMillis() + attendToLong + laterToLong);

                    firstRangeStr = mContext.getString(R.string.attend_first_range_tag) + " " + timeFormat.format(attendFrom) + "~" + timeFormat.format(attendTo);
                    laterRangeStr = mContext.getString(R.string.attend_later_range_tag) + " " + timeFormat.format(attendTo) + "~" + timeFormat.format(laterTo);
                }

                // The check-out window is shown only when out_check_yn is "Y" and both out minutes
                // are digit strings.
                if (item.out_check_yn.equalsIgnoreCase("Y") && !TextUtils.isEmpty(item.out_smin) && !TextUtils.isEmpty(item.out_emin)
                        && TextUtils.isDigitsOnly(item.out_smin) && TextUtils.isDigitsOnly(item.out_emin)) {

                    outFromLong = Integer.parseInt(item.out_smin) * 60 * 1000;
                    outToLong = Integer.parseInt(item.out_emin) * 60 * 1000;

                    // Example: end 10:50 with out_smin 10 and out_emin 10 gives a check-out window
                    // of 10:40~11:00.
                    outFrom = new Date(endCalendar.getTimeInMillis() - outFromLong);
                    outTo = new Date(endCalendar.getTimeInMillis() + outToLong);
                    endRangeStr = mContext.getString(R.string.attend_end_range_tag) + " " + timeFormat.format(outFrom) + "~" + timeFormat.format(outTo);
                }

                ((AttendanceLectureItemViewHolder) holder).firstAttendRangeTv.setText(firstRangeStr);
                ((AttendanceLectureItemViewHolder) holder).laterAttendRangeTv.setText(laterRangeStr);
                ((AttendanceLectureItemViewHolder) holder).endAttendRangeTv.setText(endRangeStr);

                break;

            }

        }

    }




    // --------------------------------------------
    // ViewHolder
    // --------------------------------------------

    class ViewHolder { }

    /**
     * Holds the row's views, looked up once in makeViewHolder and reused on every rebind of a
     * recycled row.
     */
    class AttendanceLectureItemViewHolder extends ViewHolder
    {

        LinearLayout lectureUnitRowLL;
        TextView lectureNameTv;
        TextView lectureAttendanceStateTv;
        TextView lectureLocationTv;
        TextView lectureTimeRangeTv;
        TextView firstAttendanceTv;
        TextView endAttendanceTv;

        LinearLayout firstAttendanceLL;
        LinearLayout endAttendanceLL;
        LinearLayout viewingAttendanceLL;
        /**
         * Takes its expanded height and size listener from the bound item on every setData call.
         */
        ExpandingLayout expandingLayout;

        TextView firstAttendRangeTv;
        TextView laterAttendRangeTv;
        TextView endAttendRangeTv;

        /**
         * Check-in and check-out status icons, set from state_cd_attend and state_cd_leave.
         */
        ImageView stateAttendIv;
        ImageView stateLeaveIv;


    }


    // --------------------------------------------
    // Listener
    // --------------------------------------------

    public interface OnAttendEventListener
    {

        /**
         * requestType is ATTENDANCE_REQ_TYPE_FIRST or ATTENDANCE_REQ_TYPE_END, and the item is
         * read from the list at tap time.
         */
        void onRequestAttend( int requestType, AttendanceLectureItem attendLectureItem );

        /**
         * Called for every history tap while a listener is set, with the item at the row's bound
         * position.
         */
        void onRequestAttendList( AttendanceLectureItem attendLectureItem );

    }

}
