/*
 * Base list item carrying only an int type that defaults to -1. It is written to and read from a
 * Parcel as one int. UnivItemRegistUnivListItem extends it, keeps type as the first value in its
 * own parcel layout, and supplies its own CREATOR.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistUnivListItem implements Parcelable {

    /**
     * Keeps -1 until a caller sets it or readFromParcel overwrites it from a parcel.
     */
    public int type = -1;

    public RegistUnivListItem (){}

    public RegistUnivListItem(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(type);
    }

    /**
     * Overridden in the subclass; because the Parcel constructor calls it, a subclass reaching
     * that constructor gets its own override run.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RegistUnivListItem createFromParcel(Parcel in) {
            return new RegistUnivListItem(in);
        }

        @Override
        public RegistUnivListItem[] newArray(int size) {
            return new RegistUnivListItem[size];
        }
    };


}
