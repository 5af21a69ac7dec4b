/*
 * Builds a title, action and icon triple from a JSON object, localizing each value through
 * I18NHelper, and carries the three strings across a Parcel. The JSON constructor and
 * writeToParcel use the field order title, action, icon, and the parcel constructor must read them
 * back in that same order.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

public class CrisisScenarioUrl implements Parcelable {

    private String title;
    private String action;
    private String icon;

    public static final Creator<CrisisScenarioUrl> CREATOR = new Creator<CrisisScenarioUrl>() {

        @Override
        public CrisisScenarioUrl createFromParcel(Parcel source) {
            return new CrisisScenarioUrl(source);
        }

        @Override
        public CrisisScenarioUrl[] newArray(int size) {
            return new CrisisScenarioUrl[size];
        }
    };

    public CrisisScenarioUrl(JsonNode node, I18NHelper i18nHelper) {

        // A missing helper fails at construction rather than leaving all three fields unset.
        if (i18nHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        // Each key is optional: when node.get returns null for an absent key, the field stays
        // null.
        JsonNode propertyURL;
        if ((propertyURL = node.get("Titel")) != null) {
            this.title = i18nHelper.getLocalizedString(propertyURL);
        }

        if ((propertyURL = node.get("Action")) != null) {
            this.action = i18nHelper.getLocalizedString(propertyURL);
        }

        if ((propertyURL = node.get("Icon")) != null) {
            this.icon = i18nHelper.getLocalizedString(propertyURL);
        }

    }

    /**
     * Creates a new instance from a {@link Parcel}.
     *
     * @param parcel Parcel
     */
    private CrisisScenarioUrl(Parcel parcel) {
        // A Parcel has no field names, so reading in any order other than the one writeToParcel
        // uses would swap the values.
        this.title = parcel.readString();
        this.action = parcel.readString();
        this.icon = parcel.readString();
    }

    public String getTitle() {
        return title;
    }
    public String getAction() { return action; }
    public String getIcon() { return icon; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(action);
        parcel.writeString(icon);
    }
}
