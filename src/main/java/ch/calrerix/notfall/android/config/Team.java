/*
 * Builds a team from a JSON object and passes it between Android components as a Parcelable. The
 * team has a numeric id, a localized description, a list of entries and an integer filter. The id
 * and the "Eintraege" array are required, and the constructor throws IllegalArgumentException when
 * either is missing or of the wrong type. Teams uses the filter to select teams and the id to look
 * one up.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a Krisenteam with a list of entries.
 */
public class Team implements Parcelable {

    private long id;
    private String description;
    private List<Entry> entries;
    private int filter;


    public Team(final JsonNode jsonNode, final I18NHelper i18NHelper) {
        if (i18NHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        final JsonNode teamIdNode = jsonNode.get("Id");
        // isNumber also accepts floating values, and longValue truncates them, so an id of 3.7
        // becomes 3.
        if (teamIdNode == null || !teamIdNode.isNumber()) {
            throw new IllegalArgumentException("JSON Team node is missing required field: Id");
        }
        this.id = teamIdNode.longValue();

        final JsonNode descriptionNode = jsonNode.get("Bezeichnung");
        // Unlike OrgUnit, the description node is passed to the helper whatever its type; only a
        // missing key gives an empty string.
        if (descriptionNode != null) {
            this.description = i18NHelper.getLocalizedString(descriptionNode);
        } else {
            this.description = "";
        }

        final JsonNode entriesNode = jsonNode.get("Eintraege");
        // An empty array is accepted and gives a team with no entries.
        if (entriesNode == null || !entriesNode.isArray()) {
            throw new IllegalArgumentException("No 'Eintraege' array found");
        }
        // 32 is only the starting capacity of the list.
        final List<Entry> newEntries = new ArrayList<>(32);
        for (final JsonNode entryNode : entriesNode) {
            newEntries.add(new Entry(entryNode, i18NHelper));
        }
        this.entries = Collections.unmodifiableList(newEntries);

        // The "Filter" key must be present. A non-numeric value gives 0.
        this.filter = jsonNode.get("Filter").intValue();
    }


    /**
     * Reads id, description, entries and filter in the order writeToParcel writes them. Keep both
     * sides in step.
     */
    private Team(final Parcel input) {
        this.id = input.readLong();
        this.description = input.readString();
        // Entries restored from a Parcel are kept in a plain list, not in the unmodifiable wrapper
        // that the JSON constructor uses.
        this.entries = new ArrayList<>();
        input.readTypedList(this.entries, Entry.CREATOR);
        this.filter = input.readInt();
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeString(this.description);
        // writeTypedList writes each Entry through its own writeToParcel. readTypedList with
        // Entry.CREATOR reverses this on the reading side.
        dest.writeTypedList(this.entries);
        dest.writeInt(this.filter);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public long getId() {
        return this.id;
    }


    public String getDescription() {
        return this.description;
    }


    public List<Entry> getEntries() {
        return this.entries;
    }


    public int getFilter() {
        return this.filter;
    }


    @Override
    public String toString() {
        return "Team{" +
                "id=" + this.id +
                ", description='" + this.description + '\'' +
                ", entries=" + this.entries +
                ", filter=" + this.filter +
                '}';
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(final Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(final int size) {
            return new Team[size];
        }
    };
}
