/*
 * Parcelable entry for one scanned beacon, adding rssi, localName, macAddress, major, minor, uuid
 * and txPower to the inherited type. CREATOR and the Parcel constructor rebuild it by reading the
 * fields in the order writeToParcel writes them.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_BeaconScan;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconScanListItem extends BeaconScanItem implements Parcelable {

    public String rssi;
    public String localName;
    public String macAddress;
    public int major;
    public int minor;
    public String uuid;
    public int txPower;

    /**
     * Creator
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BeaconScanListItem createFromParcel(Parcel in) {
            return new BeaconScanListItem(in);
        }


        @Override
        public BeaconScanListItem[] newArray(int size) {
            return new BeaconScanListItem[size];
        }
    };

    /**
     * Default Constructor
     */
    public BeaconScanListItem() {
        super();
    }

    public BeaconScanListItem(final Parcel in) {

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
        dest.writeString(this.rssi);
        dest.writeString(this.localName);
        dest.writeString(this.macAddress);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeString(this.uuid);
        dest.writeInt(this.txPower);
    }

    @Override
    public void readFromParcel(final Parcel in) {
        this.type = in.readInt();
        this.rssi = in.readString();
        this.localName = in.readString();
        this.macAddress = in.readString();
        this.major = in.readInt();
        this.minor = in.readInt();
        this.uuid = in.readString();
        this.txPower = in.readInt();
    }
}
