/*
 * Base Parcelable beacon-scan entry holding only an integer type, -1 by default, written and read
 * as a single int.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconScanItem implements Parcelable {
    public int type = -1;

    /**
     * Creator
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BeaconScanItem createFromParcel(Parcel in) {
            return new BeaconScanItem(in);
        }


        @Override
        public BeaconScanItem[] newArray(int size) {
            return new BeaconScanItem[size];
        }
    };

    /**
     * Default Constructor
     */
    public BeaconScanItem() {
        super();
    }

    public BeaconScanItem(final Parcel in) {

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
     * Must stay in step with writeToParcel, because the Parcel constructor calls it to rebuild the
     * instance.
     */
    public void readFromParcel(final Parcel in) {
        this.type = in.readInt();
    }
}
