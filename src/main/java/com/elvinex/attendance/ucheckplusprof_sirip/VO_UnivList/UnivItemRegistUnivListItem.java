/*
 * Represents one selectable customer entry in a list and adds an int isSelect and twelve strings
 * to the inherited type. Parceling writes two ints, type then isSelect, followed by the strings in
 * declaration order. readFromParcel reads back that exact sequence, which the Parcel constructor
 * and CREATOR rely on. Both methods must change together, because any mismatch shifts every later
 * field.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList;

import android.os.Parcel;
import android.os.Parcelable;

public class UnivItemRegistUnivListItem extends RegistUnivListItem implements Parcelable {

    /**
     * Parceled as an int directly after type; it stays 0 unless set.
     */
    public int isSelect;
    public String customer_code;
    public String customer_name;
    public String customer_ename;
    public String customer_url;
    public String mobile_open_yn;
    public String customer_contacts;
    public String home_url;
    public String kakao_pf_yn;
    public String kakao_pf_url;
    public String fingerprint_use_yn;
    public String authcode_use_yn;
    public String disable_virtual_beacon_mode_yn;

    public UnivItemRegistUnivListItem(){
        super();
    }

    /**
     * Uses the no-arg super() because RegistUnivListItem(Parcel) would already invoke the
     * readFromParcel override, and the call below would read the parcel twice.
     */
    public UnivItemRegistUnivListItem(Parcel in){
        super();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Two ints lead the layout. Example: type 1 and isSelect 0 occupy the first two int slots,
        // and customer_code is the first string after them.
        dest.writeInt(type);
        dest.writeInt(isSelect);
        dest.writeString(customer_code);
        dest.writeString(customer_name);
        dest.writeString(customer_ename);
        dest.writeString(customer_url);
        dest.writeString(mobile_open_yn);
        dest.writeString(customer_contacts);
        dest.writeString(home_url);
        dest.writeString(kakao_pf_yn);
        dest.writeString(kakao_pf_url);
        dest.writeString(fingerprint_use_yn);
        dest.writeString(authcode_use_yn);
        dest.writeString(disable_virtual_beacon_mode_yn);
    }

    /**
     * Overrides the base method even without the annotation, so base code calling readFromParcel
     * reaches this version.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        isSelect = in.readInt();
        customer_code = in.readString();
        customer_name = in.readString();
        customer_ename = in.readString();
        customer_url = in.readString();
        mobile_open_yn = in.readString();
        customer_contacts = in.readString();
        home_url = in.readString();
        kakao_pf_yn = in.readString();
        kakao_pf_url = in.readString();
        fingerprint_use_yn = in.readString();
        authcode_use_yn = in.readString();
        disable_virtual_beacon_mode_yn = in.readString();
    }

    /**
     * Returns 0 directly, matching the base; no file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shadows the base CREATOR so that unpacking through this class restores all thirteen fields
     * rather than only type.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public UnivItemRegistUnivListItem createFromParcel(Parcel in) {
            return new UnivItemRegistUnivListItem(in);
        }

        @Override
        public UnivItemRegistUnivListItem[] newArray(int size) {
            return new UnivItemRegistUnivListItem[size];
        }
    };
}
