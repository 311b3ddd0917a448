/*
 * Holds one vehicle's state and moves it between screens as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same fields in the same order (id, the strings with angle after
 * longitude, six ints, then the two nested blocks), so a field added to one must be added at the
 * same position in the other. The nested Sensors and Properties objects travel through Java
 * serialization, which is why they implement Serializable. Apart from device_icon_id and defence,
 * which have setters, the class never changes a field once it is filled.
 */
package com.veltarel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A vehicle as the server sends it (api/devices, api/track); the field names are the JSON keys.
 */
public class Device implements Parcelable {

    private int id;
    private String name, state, status, address, latitude, longitude;
    private double angle;
    private String speed, unit_of_speed, unit_of_distance, odometer, dt_tracker, info, title;
    private String icon, icon_file, sim_number, overspeed_at;
    /**
     * Read as plain codes by the sensor tiles: ignition_status 1 shows On, connection 2 Good and 1
     * Weak.
     */
    private int ignition_status, connection, fine_address, fuel_cut, device_icon_id, defence;
    private Sensors sensors;
    private Properties properties;

    /**
     * Written with writeSerializable, so it and each of its fields must stay serializable; all
     * seven are strings.
     */
    public static class Sensors implements Serializable {
        private String ac, temperature, fuel, parking, door, charging, battery;

        public String getAc() {
            return ac;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getFuel() {
            return fuel;
        }

        public String getParking() {
            return parking;
        }

        public String getDoor() {
            return door;
        }

        public String getCharging() {
            return charging;
        }

        public String getBattery() {
            return battery;
        }
    }

    public static class Properties implements Serializable {
        private int locateable;

        public int getLocateable() {
            return locateable;
        }
    }

    public Device() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later slot and
     * misread the values that follow.
     */
    protected Device(Parcel in) {
        id = in.readInt();
        name = in.readString();
        state = in.readString();
        status = in.readString();
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        // angle is the only double, so readDouble must sit at the same slot where writeDouble
        // writes it.
        angle = in.readDouble();
        speed = in.readString();
        unit_of_speed = in.readString();
        unit_of_distance = in.readString();
        odometer = in.readString();
        dt_tracker = in.readString();
        info = in.readString();
        title = in.readString();
        icon = in.readString();
        icon_file = in.readString();
        sim_number = in.readString();
        overspeed_at = in.readString();
        ignition_status = in.readInt();
        connection = in.readInt();
        fine_address = in.readInt();
        fuel_cut = in.readInt();
        device_icon_id = in.readInt();
        defence = in.readInt();
        // A null block written on the other side comes back as null, so readers must still check
        // getSensors() for null.
        sensors = (Sensors) in.readSerializable();
        properties = (Properties) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeString(status);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeDouble(angle);
        dest.writeString(speed);
        dest.writeString(unit_of_speed);
        dest.writeString(unit_of_distance);
        dest.writeString(odometer);
        dest.writeString(dt_tracker);
        dest.writeString(info);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(icon_file);
        dest.writeString(sim_number);
        dest.writeString(overspeed_at);
        dest.writeInt(ignition_status);
        dest.writeInt(connection);
        dest.writeInt(fine_address);
        dest.writeInt(fuel_cut);
        dest.writeInt(device_icon_id);
        dest.writeInt(defence);
        dest.writeSerializable(sensors);
        dest.writeSerializable(properties);
    }

    /**
     * Zero, as the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so Android can rebuild a Device, or an array of them, from a parcel.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public double getAngle() {
        return angle;
    }

    public String getSpeed() {
        return speed;
    }

    public String getUnit_of_speed() {
        return unit_of_speed;
    }

    public String getUnit_of_distance() {
        return unit_of_distance;
    }

    public String getOdometer() {
        return odometer;
    }

    public String getDt_tracker() {
        return dt_tracker;
    }

    public String getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_file() {
        return icon_file;
    }

    public String getSim_number() {
        return sim_number;
    }

    public String getOverspeed_at() {
        return overspeed_at;
    }

    public int getIgnition_status() {
        return ignition_status;
    }

    public int getConnection() {
        return connection;
    }

    public int getFine_address() {
        return fine_address;
    }

    public int getFuel_cut() {
        return fuel_cut;
    }

    public int getDevice_icon_id() {
        return device_icon_id;
    }

    /**
     * Changes only this instance, not any copy already written to a parcel.
     */
    public void setDevice_icon_id(int device_icon_id) {
        this.device_icon_id = device_icon_id;
    }

    public int getDefence() {
        return defence;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public Sensors getSensors() {
        return sensors;
    }

    public Properties getProperties() {
        return properties;
    }
}
