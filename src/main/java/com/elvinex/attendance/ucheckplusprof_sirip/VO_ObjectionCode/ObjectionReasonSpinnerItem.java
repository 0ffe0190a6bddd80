/*
 * Holds one objection reason as a code plus its display string and flattens both into an Android
 * Parcel as two strings, code first. The Parcel constructor and CREATOR rebuild the item by
 * reading them back in that same order.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_ObjectionCode;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectionReasonSpinnerItem implements Parcelable {

    public String objectionReasonCode;
    public String objectionReasonString;

    public ObjectionReasonSpinnerItem(){}

    public ObjectionReasonSpinnerItem(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag){
        dest.writeString(objectionReasonCode);
        dest.writeString(objectionReasonString);
    }

    /**
     * Reads must mirror writeToParcel exactly; swapping these two lines would put the code into
     * the display string and the display string into the code.
     */
    public void readFromParcel(Parcel in) {
        objectionReasonCode = in.readString();
        objectionReasonString = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ObjectionReasonSpinnerItem createFromParcel(Parcel in) {
            return new ObjectionReasonSpinnerItem(in);
        }

        @Override
        public ObjectionReasonSpinnerItem[] newArray(int size) {
            return new ObjectionReasonSpinnerItem[size];
        }
    };
}
