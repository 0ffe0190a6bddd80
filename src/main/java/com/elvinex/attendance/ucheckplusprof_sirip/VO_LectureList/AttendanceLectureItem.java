/*
 * Parcelable lecture entry for the attendance list, extending LectureItem with date, time, room,
 * mac_addr, check and state_cd fields. Type and three ints travel first, then twenty-four strings.
 * readFromParcel must consume them in that same order for the Parcel constructor and CREATOR to
 * rebuild an equal item.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceLectureItem extends LectureItem implements Parcelable {


    /**
     * Every text field here, including the minute and flag values, is stored as a raw string that
     * this class never parses. A field left unset is written and read back as null.
     */
    public String ap_type;
    public String day_week;
    public String curriculum_nm;
    public String lecture_date;
    public String start_time;
    public String end_time;
    public String room_cd;
    public String room_nm;
    public String out_check_yn;
    public String attend_use_yn;
    public String auto_attend_yn;
    /**
     * Each of the three address slots is written and read individually, so adding another one
     * means changing both parcel methods.
     */
    public String mac_addr01;
    public String mac_addr02;
    public String mac_addr03;
    public String check_type;
    public int lecture_no;
    public int class_no;
    public int lecture_week;
    public String attend_smin;
    public String attend_emin;
    public String out_smin;
    public String out_emin;
    public String later_min;
    public String state_cd_attend;
    public String state_cd_middle;
    public String state_cd_leave;
    public String state_cd_cert;

    /**
     * Creator
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AttendanceLectureItem createFromParcel(final Parcel in) {
            return new AttendanceLectureItem(in);
        }


        @Override
        public AttendanceLectureItem[] newArray(final int size) {
            return new AttendanceLectureItem[size];
        }
    };

    /**
     * Default Constructor
     */
    public AttendanceLectureItem() {
        super();
    }

    public AttendanceLectureItem(final Parcel in) {

        super();
        this.readFromParcel(in);
    }

    /**
     * Returns what LectureItem reports, which is 0, since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.type);
        dest.writeInt(lecture_no);
        dest.writeInt(class_no);
        dest.writeInt(lecture_week);

        dest.writeString(ap_type);
        dest.writeString(day_week);
        dest.writeString(curriculum_nm);
        dest.writeString(lecture_date);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(room_cd);
        dest.writeString(room_nm);

        dest.writeString(out_check_yn);
        dest.writeString(attend_use_yn);
        dest.writeString(auto_attend_yn);
        dest.writeString(mac_addr01);
        dest.writeString(mac_addr02);
        dest.writeString(mac_addr03);
        dest.writeString(check_type);
        dest.writeString(attend_smin);
        dest.writeString(attend_emin);
        dest.writeString(out_smin);
        dest.writeString(out_emin);
        dest.writeString(later_min);
        dest.writeString(state_cd_attend);
        dest.writeString(state_cd_middle);
        dest.writeString(state_cd_leave);
        dest.writeString(state_cd_cert);
    }

    @Override
    public void readFromParcel(final Parcel in) {
        this.type = in.readInt();
        lecture_no = in.readInt();
        class_no = in.readInt();
        lecture_week = in.readInt();

        ap_type = in.readString();
        day_week = in.readString();
        curriculum_nm = in.readString();
        lecture_date = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        room_cd = in.readString();
        room_nm = in.readString();
        out_check_yn = in.readString();
        attend_use_yn = in.readString();
        auto_attend_yn = in.readString();
        mac_addr01 = in.readString();
        mac_addr02 = in.readString();
        mac_addr03 = in.readString();
        check_type = in.readString();
        attend_smin = in.readString();
        attend_emin = in.readString();
        out_smin = in.readString();
        out_emin = in.readString();
        later_min = in.readString();
        state_cd_attend = in.readString();
        state_cd_middle = in.readString();
        state_cd_leave = in.readString();
        state_cd_cert = in.readString();
    }
}
