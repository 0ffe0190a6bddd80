/*
 * Base Parcelable lecture list entry that is also an ExpandableListItem. It carries an integer
 * type that stays -1 until set, and its parcel holds only that int.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvinex.attendance.ucheckplusprof_sirip.View.ExpandingListView.ExpandableListItem;

public class LectureItem extends ExpandableListItem implements Parcelable {
    public int type = -1;

    /**
     * Creator
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public LectureItem createFromParcel(Parcel in) {
            return new LectureItem(in);
        }


        @Override
        public LectureItem[] newArray(int size) {
            return new LectureItem[size];
        }
    };

    /**
     * Default Constructor
     */
    public LectureItem() {
        super();
    }

    public LectureItem(final Parcel in) {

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
     * Counterpart of writeToParcel. AttendanceLectureItem overrides it and reads type there
     * itself.
     */
    public void readFromParcel(final Parcel in) {
        this.type = in.readInt();
    }
}
