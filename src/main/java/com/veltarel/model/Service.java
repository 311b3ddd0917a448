/*
 * Holds one service reminder and passes it between screens as a Parcelable. The parcel carries the
 * six ints first and then the six strings, in declaration order, and the Parcel constructor reads
 * them back in that same order. Flags such as is_active and is_due are ints rather than booleans,
 * so callers compare them to numbers.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service reminder of one vehicle from api/device/services (device_services[]).
 */
public class Service implements Parcelable {

    private int id, device_id, interval, trigger_margin, is_active, is_due;
    /**
     * Dates and time_left are kept as strings and never parsed here.
     */
    private String name, interval_type, interval_unit, last_service_at, next_service_at, time_left;

    public Service() {
    }

    /**
     * Must match writeToParcel slot for slot: six readInt calls, then six readString calls;
     * swapping two ints would not fail but would exchange their values.
     */
    protected Service(Parcel in) {
        id = in.readInt();
        device_id = in.readInt();
        interval = in.readInt();
        trigger_margin = in.readInt();
        is_active = in.readInt();
        is_due = in.readInt();
        name = in.readString();
        interval_type = in.readString();
        interval_unit = in.readString();
        last_service_at = in.readString();
        next_service_at = in.readString();
        time_left = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(device_id);
        dest.writeInt(interval);
        dest.writeInt(trigger_margin);
        dest.writeInt(is_active);
        dest.writeInt(is_due);
        dest.writeString(name);
        dest.writeString(interval_type);
        dest.writeString(interval_unit);
        dest.writeString(last_service_at);
        dest.writeString(next_service_at);
        dest.writeString(time_left);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild Service objects and arrays from a parcel.
     */
    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDevice_id() {
        return device_id;
    }

    public int getInterval() {
        return interval;
    }

    public String getInterval_type() {
        return interval_type;
    }

    public String getInterval_unit() {
        return interval_unit;
    }

    public String getLast_service_at() {
        return last_service_at;
    }

    public int getTrigger_margin() {
        return trigger_margin;
    }

    public int getIs_active() {
        return is_active;
    }

    public int getIs_due() {
        return is_due;
    }

    public String getNext_service_at() {
        return next_service_at;
    }

    public String getTime_left() {
        return time_left;
    }
}
