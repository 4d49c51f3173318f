/*
 * Lets a Vehicle travel in an Android Parcel. Parceler's IdentityCollection writes each Vehicle
 * instance once per parcel; repeats become back-references. write emits an identity number and
 * then, for a first occurrence, every field in a fixed order. read consumes the same sequence to
 * rebuild the object. writeToParcel and CREATOR each start with a fresh IdentityCollection, so
 * identities are shared only within one top-level write or read.
 */
package com.talralin.revotrack.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Vehicle$$Parcelable implements Parcelable, ParcelWrapper<Vehicle> {

  private Vehicle vehicle$$0;
  public static final Creator<Vehicle$$Parcelable> CREATOR = new Creator<Vehicle$$Parcelable>() {
    @Override
    public Vehicle$$Parcelable createFromParcel(Parcel parcel) {
      return new Vehicle$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Vehicle$$Parcelable[] newArray(int size) {
      return new Vehicle$$Parcelable[size];
    }
  };

  public Vehicle$$Parcelable(Vehicle vehicle) {
    vehicle$$0 = vehicle;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(vehicle$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Vehicle vehicle, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey returns -1 for an instance not yet written. Otherwise only its identity number goes
    // out, and the reader resolves it from its own map.
    int identity = identityMap.getKey(vehicle);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      identity = identityMap.put(vehicle);
      parcel.writeInt(identity);
      parcel.writeString(vehicle.simcard);
      // A nullable Integer is written as a flag int first: -1 for null, or 1 followed by the
      // value. For example, bleRSSI 42 writes 1 then 42, while null writes only -1.
      if (vehicle.bleRSSI == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(vehicle.bleRSSI);
      }
      if (vehicle.bleMargin == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(vehicle.bleMargin);
      }
      parcel.writeString(vehicle.vehicleName);
      parcel.writeString(vehicle.vehicleImage);
      parcel.writeString(vehicle.smsPassword);
      // The primitive boolean is written as 1 or 0, and read compares against 1.
      parcel.writeInt(vehicle.bleProximity ? 1 : 0);
      parcel.writeString(vehicle.blePassword);
      parcel.writeString(vehicle.serverVehicleId);
      parcel.writeString(vehicle.numberPlate);
      parcel.writeString(vehicle.bleMacAddress);
      parcel.writeString(vehicle.bleDeviceName);
    }
  }

  @Override
  public Vehicle getParcel() {
    return vehicle$$0;
  }

  public static Vehicle read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A key already in the map is a back-reference. A key that is reserved but not yet filled
    // means the object is still being built, and that is reported as an instance loop.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Vehicle) identityMap.get(identity);
    } else {
      // The key is reserved and the empty Vehicle registered under it before any field is read, so
      // the object is in the map while its fields are filled.
      int reservedKey = identityMap.reserve();
      Vehicle vehicle = new Vehicle();
      identityMap.put(reservedKey, vehicle);
      vehicle.simcard = parcel.readString();
      // The flag is read first. Only when it is non-negative is a second int read as the value,
      // matching write's -1 or 1-plus-value layout.
      vehicle.bleRSSI = parcel.readInt() < 0 ? null : parcel.readInt();
      vehicle.bleMargin = parcel.readInt() < 0 ? null : parcel.readInt();
      vehicle.vehicleName = parcel.readString();
      vehicle.vehicleImage = parcel.readString();
      vehicle.smsPassword = parcel.readString();
      vehicle.bleProximity = parcel.readInt() == 1;
      vehicle.blePassword = parcel.readString();
      vehicle.serverVehicleId = parcel.readString();
      vehicle.numberPlate = parcel.readString();
      vehicle.bleMacAddress = parcel.readString();
      vehicle.bleDeviceName = parcel.readString();
      // Also registered under the identity number read from the stream, so later back-references
      // in the same parcel resolve to this instance.
      identityMap.put(identity, vehicle);
      return vehicle;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
