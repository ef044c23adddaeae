/*
 * Holds one gold-coin price option and implements Parcelable so it can be passed in a Bundle or
 * Intent. writeToParcel and the Parcel constructor must read and write the same fields in the same
 * order. Adding a field means changing both methods together.
 */
package com.leaf.catchdolls.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoldCoinPriceBean implements Parcelable {

    public int id;
    public int duration;
    public String price;
    public String name;
    public int givecount;
    public int givepercent;
    public int type;
    public int status;
    public int totalcount;
    public int createtime;
    public int createuser;
    public int updatetime;
    public int updateuser;
    public String lockmessage;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is id, type, name, totalcount, givecount, givepercent, duration, price,
     * status, createtime, createuser, updatetime, updateuser and lockmessage. This differs from
     * the declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.totalcount);
        dest.writeInt(this.givecount);
        dest.writeInt(this.givepercent);
        dest.writeInt(this.duration);
        dest.writeString(this.price);
        dest.writeInt(this.status);
        dest.writeInt(this.createtime);
        dest.writeInt(this.createuser);
        dest.writeInt(this.updatetime);
        dest.writeInt(this.updateuser);
        dest.writeString(this.lockmessage);
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GoldCoinPriceBean> CREATOR = new Parcelable.Creator<GoldCoinPriceBean>() {
        @Override
        public GoldCoinPriceBean createFromParcel(Parcel source) {
            return new GoldCoinPriceBean(source);
        }

        @Override
        public GoldCoinPriceBean[] newArray(int size) {
            return new GoldCoinPriceBean[size];
        }
    };

    /**
     * Reads in the exact order that writeToParcel wrote. Swapping two int reads would silently put
     * values in the wrong fields.
     */
    public GoldCoinPriceBean(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.totalcount = in.readInt();
        this.givecount = in.readInt();
        this.givepercent = in.readInt();
        this.duration = in.readInt();
        this.price = in.readString();
        this.status = in.readInt();
        this.createtime = in.readInt();
        this.createuser = in.readInt();
        this.updatetime = in.readInt();
        this.updateuser = in.readInt();
        this.lockmessage = in.readString();
    }
}
