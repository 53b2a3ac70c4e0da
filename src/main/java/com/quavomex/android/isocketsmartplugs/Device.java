package com.quavomex.android.isocketsmartplugs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for a device / or dongle
 */
public class Device implements Parcelable {

    private String device_name;
    private String device_code;

    /** key value for passing / storing a list of devices */
    public static final String SUPPORTED_DEVICES = "supported_devices";

    /** Class constructor */
    public Device() {
        // Do nothing here
    }

    /** Class constructor */
    public Device(String device_name, String device_code) {
        this.device_name = device_name;
        this.device_code = device_code;
    }

    /** Class constructor */
    public Device(Parcel parcel) {
        device_name = parcel.readString();
        device_code = parcel.readString();
    }

    /** Accessor for a device's name */
    public String getDeviceName() {
        return device_name;
    }

    /** Accessor for a device's name */
    public void setDeviceName(String device_name) {
        this.device_name = device_name;
    }

    /** Accessor for a device's code */
    public String getDeviceCode() {
        return device_code;
    }

    /** Accessor for a device's code */
    public void setDeviceCode(String device_code) {
        this.device_code = device_code;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash uses the same two fields as equals, so equal devices hash alike; null fields count
        // as 0.
        result = prime * result + ((device_code == null) ? 0 : device_code.hashCode());
        result = prime * result + ((device_name == null) ? 0 : device_name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain Device.
        if (getClass() != obj.getClass())
            return false;
        Device other = (Device) obj;
        if (device_code == null) {
            if (other.device_code != null)
                return false;
        } else if (!device_code.equals(other.device_code))
            return false;
        if (device_name == null) {
            if (other.device_name != null)
                return false;
        } else if (!device_name.equals(other.device_name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Device [device_name=" + device_name + ", device_code=" + device_code + "]";
    }

    // / CLASS CREATOR
    /** The CREATOR object creates a device from its parcel state */
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    // PARCELABLE METHODS

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the Parcel constructor: name first, then code.
        out.writeString(device_name);
        out.writeString(device_code);
    }

    // Parcelable Interface
    @Override
    public int describeContents() {
        return 0;
    }
}
