/*
 * Builds one organisational unit from a JSON object and passes it between Android components as a
 * Parcelable. The JSON constructor reads an id, a description localized through I18NHelper, an
 * integer teams filter and an optional ContentFilter. The Parcel constructor and writeToParcel
 * move the same four fields in the same order, so the two must be changed together.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Represents a single organisational unit with its teams filter and content filter.
 */
public class OrgUnit implements Parcelable {

    private long id;
    private String description;
    private int teamsFilter;
    private ContentFilter contentFilter;


    /**
     * A null helper is rejected up front, even when there is no description to localize. "Id" and
     * "TeamsFilter" are read with no presence check, so the JSON is expected to contain both.
     */
    public OrgUnit(final JsonNode jsonNode, final I18NHelper i18NHelper) {
        if (i18NHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected");
        }

        this.id = jsonNode.get("Id").asInt();

        final JsonNode descriptionNode = jsonNode.get("Bezeichnung");
        // A missing description, or one that is not an object (a plain string, for example),
        // becomes an empty string rather than null, so units built from JSON never return a null
        // description.
        if (descriptionNode == null || !descriptionNode.isObject()) {
            this.description = "";
        } else {
            this.description = i18NHelper.getLocalizedString(descriptionNode);
        }

        this.teamsFilter = jsonNode.get("TeamsFilter").intValue();

        final JsonNode contentFilterNode = jsonNode.get("ContentFilter");
        // Without a "ContentFilter" node the field stays null, and getContentFilter returns null.
        if (contentFilterNode != null) {
            this.contentFilter = new ContentFilter(contentFilterNode);
        }
    }


    private OrgUnit(final Parcel input) {
        this.id = input.readLong();
        this.description = input.readString();
        this.teamsFilter = input.readInt();
        // The read order is long, string, int, parcelable, which matches writeToParcel; any
        // difference shifts every later value.
        this.contentFilter = input.readParcelable(ContentFilter.class.getClassLoader());
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.description);
        dest.writeInt(this.teamsFilter);
        // writeParcelable also accepts null, so a unit without a content filter is restored with a
        // null filter.
        dest.writeParcelable(this.contentFilter, 0);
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


    public int getTeamsFilter() {
        return this.teamsFilter;
    }


    public ContentFilter getContentFilter() {
        return this.contentFilter;
    }


    @Override
    public String toString() {
        return "OrgUnit{" +
                "id=" + this.id +
                "description='" + this.description + '\'' +
                ", teamsFilter=" + this.teamsFilter +
                '}';
    }


    public static final Parcelable.Creator<OrgUnit> CREATOR = new Parcelable.Creator<OrgUnit>() {
        @Override
        public OrgUnit createFromParcel(final Parcel source) {
            return new OrgUnit(source);
        }


        @Override
        public OrgUnit[] newArray(final int size) {
            return new OrgUnit[size];
        }
    };
}
