/*
 * Carries one switchable account entry: the inherited int type plus fifteen string fields for
 * user, customer and feature flags. It round-trips through an Android Parcel. writeToParcel emits
 * type first and then the strings in declaration order, and readFromParcel consumes that same
 * sequence. The Parcel constructor and CREATOR rebuild a full item from it. Any field added,
 * removed or reordered must change both methods together, or every later value shifts into the
 * wrong field.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfSwitchingItem extends SwitchingItem implements Parcelable {

    public String token;
    public String user_name;
    public String role;
    public String user_no;
    public String customer_code;
    public String customer_name;
    public String customer_ename;
    public String customer_url;
    public String home_url;
    public String user_id;
    public String kakao_pf_yn;
    public String kakao_pf_url;
    public String fingerprint_use_yn;
    public String authcode_use_yn;
    public String disable_virtual_beacon_mode_yn;

    public ProfSwitchingItem() {
        super();
    }

    /**
     * Calls the no-arg super() instead of SwitchingItem(Parcel): that constructor would already
     * dispatch to this class's readFromParcel, and the call below would then read the parcel a
     * second time.
     */
    public ProfSwitchingItem(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Returns the base value, 0, so no special contents such as file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Writes the base class's single int first, then the strings. This keeps the base layout
        // as a prefix, and readFromParcel below must consume exactly this sequence.
        dest.writeInt(type);
        dest.writeString(token);
        dest.writeString(user_name);
        dest.writeString(role);
        dest.writeString(user_no);
        dest.writeString(customer_code);
        dest.writeString(customer_name);
        dest.writeString(customer_ename);
        dest.writeString(customer_url);
        dest.writeString(home_url);
        dest.writeString(user_id);
        dest.writeString(kakao_pf_yn);
        dest.writeString(kakao_pf_url);
        dest.writeString(fingerprint_use_yn);
        dest.writeString(authcode_use_yn);
        dest.writeString(disable_virtual_beacon_mode_yn);
    }

    /**
     * Replaces the base reader entirely rather than chaining to it, so type is read here directly
     * to keep the int-then-strings order.
     */
    @Override
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        token = in.readString();
        user_name = in.readString();
        role = in.readString();
        user_no = in.readString();
        customer_code = in.readString();
        customer_name = in.readString();
        customer_ename = in.readString();
        customer_url = in.readString();
        home_url = in.readString();
        user_id = in.readString();
        kakao_pf_yn = in.readString();
        kakao_pf_url = in.readString();
        fingerprint_use_yn = in.readString();
        authcode_use_yn = in.readString();
        disable_virtual_beacon_mode_yn = in.readString();
    }

    /**
     * Declared again here so a parcel unpacked through this class yields a ProfSwitchingItem with
     * every field; the inherited CREATOR would build a SwitchingItem and read only type.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ProfSwitchingItem createFromParcel(Parcel in) {
            return new ProfSwitchingItem(in);
        }

        @Override
        public ProfSwitchingItem[] newArray(int size) {
            return new ProfSwitchingItem[size];
        }
    };

}
