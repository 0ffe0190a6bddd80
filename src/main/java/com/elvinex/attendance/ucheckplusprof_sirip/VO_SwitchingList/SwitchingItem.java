/*
 * Base item holding only an int type, parceled as a single int. Subclasses write that int first
 * and append their own fields after it, and their own CREATOR rebuilds the subclass.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList;

import android.os.Parcel;
import android.os.Parcelable;

public class SwitchingItem implements Parcelable {


    /**
     * Stays -1 unless a caller assigns it or readFromParcel replaces it.
     */
    public int type = -1;

    public SwitchingItem() {}

    public SwitchingItem(Parcel in) {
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
     * ProfSwitchingItem overrides this, so the Parcel constructor here would run the subclass
     * version before that subclass's field initializers.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SwitchingItem createFromParcel(Parcel in) {
            return new SwitchingItem(in);
        }

        @Override
        public SwitchingItem[] newArray(int size) {
            return new SwitchingItem[size];
        }
    };
}
