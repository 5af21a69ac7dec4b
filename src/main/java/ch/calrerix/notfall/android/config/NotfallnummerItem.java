/*
 * Holds one emergency number entry parsed from JSON: a translated label and icon name, plus the
 * raw number and action strings. It travels between Android components as a Parcelable.
 * NotfallConfig creates one entry for each element of Blaulichtnummern and of Notfallnummern.
 * Every field is optional and stays null when its key is missing.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

public class NotfallnummerItem implements Parcelable {
    public static final Creator<NotfallnummerItem> CREATOR = new Creator<NotfallnummerItem>() {
        @Override
        public NotfallnummerItem createFromParcel(Parcel source) {
            return new NotfallnummerItem(source);
        }

        @Override
        public NotfallnummerItem[] newArray(int size) {
            return new NotfallnummerItem[size];
        }
    };
    private String bezeichnung;
    private String iconResourceName;
    private String nummer;
    private String action;

    /**
     * Reads the four strings in the order writeToParcel writes them: label, icon, number, action.
     */
    private NotfallnummerItem(Parcel in) {
        this.bezeichnung = in.readString();
        this.iconResourceName = in.readString();
        this.nummer = in.readString();
        this.action = in.readString();
    }

    public NotfallnummerItem(JsonNode node, I18NHelper translator) {
        if (translator == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }
        // Bezeichnung and Icon are passed to the translator whenever the key is present, with no
        // check on the node type.
        JsonNode bz = node.get("Bezeichnung");
        if (bz != null) {
            bezeichnung = translator.getLocalizedString(bz);
        }
        JsonNode ic = node.get("Icon");
        if (ic != null) {
            iconResourceName = translator.getLocalizedString(ic);
        }
        JsonNode nu = node.get("Nummer");
        // Nummer and Action are kept only when they are JSON strings, and they are not translated;
        // a numeric Nummer such as 112 is dropped, leaving null.
        if (nu != null && nu.isTextual()) {
            nummer = nu.asText();
        }
        JsonNode ac = node.get("Action");
        if (ac != null && ac.isTextual()) {
            action = ac.asText();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bezeichnung);
        dest.writeString(this.iconResourceName);
        dest.writeString(this.nummer);
        dest.writeString(this.action);
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public String getIconResourceName() {
        return iconResourceName;
    }

    public String getNummer() {
        return nummer;
    }

    public String getAction() {
        return action;
    }
}
