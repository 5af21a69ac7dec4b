/*
 * Reads a geofencing setup from a JSON object and carries it across a Parcel: an on/off flag, an
 * API URL, a latency value and a list of places. The places are written and restored through
 * GeofencingPlaces' own parcel methods.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Geofencing implements Parcelable {

    private boolean enabled;
    private String apiUrl;
    private int latency;
    private List<GeofencingPlaces> places;

    public static final Creator<Geofencing> CREATOR = new Creator<Geofencing>() {
        public Geofencing createFromParcel(Parcel source) {
            return new Geofencing(source);
        }

        public Geofencing[] newArray(int size) {
            return new Geofencing[size];
        }
    };

    public Geofencing(JsonNode node) {

        // Enabled, ApiUrl, Latency and Places must all be present, because get returns null for a
        // missing key and the following call would then throw NullPointerException.
        this.enabled = node.get("Enabled").asBoolean();
        this.apiUrl = node.get("ApiUrl").asText();
        this.latency = node.get("Latency").asInt();

        List<GeofencingPlaces> places = new ArrayList<GeofencingPlaces>();
        // Each element of Places becomes one GeofencingPlaces, in array order.
        for (final JsonNode place : node.get("Places")) {
            places.add(new GeofencingPlaces(place));
        }
        this.places = Collections.unmodifiableList(places);
    }

    protected Geofencing(Parcel in) {
        // The flag travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        enabled = in.readByte() != 0;
        apiUrl = in.readString();
        latency = in.readInt();
        places = new ArrayList<GeofencingPlaces>();
        in.readTypedList(places, GeofencingPlaces.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(apiUrl);
        dest.writeInt(latency);
        dest.writeTypedList(places);
    }

    public boolean getEnabled() { return enabled; }
    public String getApiUrl() { return apiUrl; }
    public int getLatency() { return latency; }
    public List<GeofencingPlaces> getPlaces() { return places; }

    @Override
    public int describeContents() {
        return 0;
    }
}
