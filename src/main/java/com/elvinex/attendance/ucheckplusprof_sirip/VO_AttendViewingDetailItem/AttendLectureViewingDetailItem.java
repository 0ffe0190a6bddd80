/*
 * Parcelable viewing-detail row for one lecture attendance, extending the base item's type with
 * week, times, attendance type, class number and objection status. The Parcel constructor and
 * CREATOR rebuild it by reading the fields in exactly the order that writeToParcel writes them.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem;

import android.os.Parcel;

public class AttendLectureViewingDetailItem extends AttendViewingDetailItem {

    public String class_no;

    public String attend_time;
    public String attend_date;
    public String attend_type;

    public String leave_time;
    public String end_time;
    public String start_time;

    public int lecture_week;

    public String objection_status;

    /**
     * Creator
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AttendLectureViewingDetailItem createFromParcel(final Parcel in) {
            return new AttendLectureViewingDetailItem(in);
        }


        @Override
        public AttendLectureViewingDetailItem[] newArray(final int size) {
            return new AttendLectureViewingDetailItem[size];
        }
    };

    /**
     * Default Constructor
     */
    public AttendLectureViewingDetailItem() {
        super();
    }

    /**
     * Calls this class's readFromParcel override, so every field written below is restored.
     */
    public AttendLectureViewingDetailItem(final Parcel in) {

        super();
        this.readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.type);

        dest.writeInt(this.lecture_week);

        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.attend_date);
        dest.writeString(this.attend_type);
        dest.writeString(this.class_no);

        dest.writeString(this.objection_status);

        dest.writeString(this.attend_time);
        dest.writeString(this.leave_time);
    }

    @Override
    public void readFromParcel(final Parcel in) {
        this.type = in.readInt();

        this.lecture_week = in.readInt();

        this.start_time = in.readString();
        this.end_time = in.readString();
        this.attend_date = in.readString();
        this.attend_type = in.readString();
        this.class_no = in.readString();

        this.objection_status = in.readString();

        this.attend_time = in.readString();
        this.leave_time = in.readString();

    }
}
