/*
 * Base Parcelable item for viewing-detail lists whose only state is an integer type, which is -1
 * until set. Subclasses extend the parcel layout by overriding writeToParcel and readFromParcel.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendViewingDetailItem implements Parcelable {
    public int type = -1;

    /**
     * Creator
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AttendViewingDetailItem createFromParcel(Parcel in) {
            return new AttendViewingDetailItem(in);
        }


        @Override
        public AttendViewingDetailItem[] newArray(int size) {
            return new AttendViewingDetailItem[size];
        }
    };

    /**
     * Default Constructor
     */
    public AttendViewingDetailItem() {
        super();
    }

    public AttendViewingDetailItem(final Parcel in) {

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
    }

    /**
     * Reads back the one int written by writeToParcel. A subclass that overrides this must read
     * the same values in the same order as its own writeToParcel.
     */
    public void readFromParcel(final Parcel in) {
        this.type = in.readInt();
    }
}
