/*
 * Describes one place by numeric id, coordinates and accuracy, read from JSON or a Parcel, plus a
 * distance value that callers set after construction. Identity rests on the id alone, which also
 * forms the place identifier string.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

public class GeofencingPlaces implements Parcelable {

    private int id;
    private double latitude;
    private double longitude;
    private int accuracy;
    /**
     * distance is neither read from JSON nor written to the parcel, so every new or restored
     * instance starts at 0 until setDistance is called.
     */
    private double distance = 0d;

    public static final Creator<GeofencingPlaces> CREATOR = new Creator<GeofencingPlaces>() {
        public GeofencingPlaces createFromParcel(Parcel source) {
            return new GeofencingPlaces(source);
        }

        public GeofencingPlaces[] newArray(int size) {
            return new GeofencingPlaces[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: id, latitude, longitude, accuracy.
     */
    protected GeofencingPlaces(Parcel in) {
        id = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readInt();
    }

    public GeofencingPlaces(JsonNode node) {
        id = node.get("Id").asInt();
        latitude = node.get("Latitude").asDouble();
        longitude = node.get("Longitude").asDouble();
        accuracy = node.get("Accuracy").asInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
        dest.writeInt(getAccuracy());
    }

    public int getId() { return id; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getAccuracy() { return accuracy; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) {this.distance = distance; }

    /**
     * Example: id 7 gives emer_place_7.
     */
    public String getPlaceId() { return "emer_place_" + getId(); }

    /**
     * Two places with the same id are equal even if their coordinates or distance differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        GeofencingPlaces that = (GeofencingPlaces) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Using the id keeps hashCode consistent with equals.
        return id;
    }
}
