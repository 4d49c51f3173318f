/*
 * Carries three strings across an Android Parcel. writeToParcel writes uuid, password and distance
 * in that order, and CREATOR rebuilds the object through the Parcel constructor, which reads them
 * back in the same order.
 */
package com.talralin.revotrack.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothParceleable implements Parcelable {

    private final String uuid;
    private final String password;
    private final String distance;

    public BluetoothParceleable(String uuid, String password, String distance) {
        this.uuid = uuid;
        this.password = password;
        this.distance = distance;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uuid);
        parcel.writeString(password);
        parcel.writeString(distance);
    }

    /**
     * Android finds this static field by name when it recreates instances from a Parcel.
     */
    public static final Parcelable.Creator<BluetoothParceleable> CREATOR
            = new Parcelable.Creator<BluetoothParceleable>() {
        public BluetoothParceleable createFromParcel(Parcel in) {
            return new BluetoothParceleable(in);
        }

        public BluetoothParceleable[] newArray(int size) {
            return new BluetoothParceleable[size];
        }
    };

    /**
     * The reads must follow writeToParcel's order exactly. Swapping the order on either side would
     * silently exchange values, since all three are strings.
     */
    protected BluetoothParceleable(Parcel in) {
        this.uuid = in.readString();
        this.password = in.readString();
        this.distance = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
