/*
 * Builds a person's contact record from a JSON object and passes it between Android components as
 * a Parcelable. Each of the seven fields is set only when its JSON key is present and not JSON
 * null, so any of them can remain null. The two phone "Action" values are parsed into Uri objects,
 * and "Funktion" is localized through I18NHelper. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package ch.calrerix.notfall.android.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Represents a single person and its contact information.
 */
public class Person implements Parcelable {

    private String firstName;
    private String lastName;
    private String landlinePhoneNumber;
    /**
     * Parsed from "TelefonFestnetzAction". It is stored apart from the displayed number, and the
     * two are not checked against each other.
     */
    private Uri landlinePhoneNumberAction;
    private String mobilePhoneNumber;
    private Uri mobilePhoneNumberAction;
    private String function;


    /**
     * The helper is required even when there is no "Funktion" key to localize.
     */
    public Person(final JsonNode jsonNode, final I18NHelper i18NHelper) {
        if (i18NHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        if (jsonNode.hasNonNull("Vorname")) {
            // textValue returns null when the node is not a JSON string (a number, for example),
            // so the field can still be null after this branch.
            this.firstName = jsonNode.get("Vorname").textValue();
        }

        if (jsonNode.hasNonNull("Nachname")) {
            this.lastName = jsonNode.get("Nachname").textValue();
        }

        if (jsonNode.hasNonNull("TelefonFestnetz")) {
            this.landlinePhoneNumber = jsonNode.get("TelefonFestnetz").textValue();
        }

        if (jsonNode.hasNonNull("TelefonMobil")) {
            this.mobilePhoneNumber = jsonNode.get("TelefonMobil").textValue();
        }

        if (jsonNode.hasNonNull("TelefonFestnetzAction")) {
            // Uri.parse keeps the text as a Uri for callers that act on it. The number string for
            // display comes from a separate key.
            this.landlinePhoneNumberAction = Uri.parse(jsonNode.get("TelefonFestnetzAction").textValue());
        }

        if (jsonNode.hasNonNull("TelefonMobilAction")) {
            this.mobilePhoneNumberAction = Uri.parse(jsonNode.get("TelefonMobilAction").textValue());
        }

        if (jsonNode.hasNonNull("Funktion")) {
            this.function = i18NHelper.getLocalizedString(jsonNode.get("Funktion"));
        }
    }


    /**
     * Strings and Uri values alternate: first name, last name, landline number, landline Uri,
     * mobile number, mobile Uri, function. This must mirror writeToParcel field for field, or
     * every later value is read from the wrong position.
     */
    private Person(final Parcel input) {
        this.firstName = input.readString();
        this.lastName = input.readString();
        this.landlinePhoneNumber = input.readString();
        // A null Uri written by writeParcelable is read back as null, so absent actions survive
        // the round trip.
        this.landlinePhoneNumberAction = input.readParcelable(Uri.class.getClassLoader());
        this.mobilePhoneNumber = input.readString();
        this.mobilePhoneNumberAction = input.readParcelable(Uri.class.getClassLoader());
        this.function = input.readString();
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.landlinePhoneNumber);
        dest.writeParcelable(this.landlinePhoneNumberAction, 0);
        dest.writeString(this.mobilePhoneNumber);
        dest.writeParcelable(this.mobilePhoneNumberAction, 0);
        dest.writeString(this.function);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Joins both names with a space when both are set, falls back to the last name alone, and
     * otherwise returns an empty string. A person with only a first name therefore shows an empty
     * name. Example: first "A" and last "B" give "A B"; a null first name and last "B" give "B".
     */
    public String getDisplayName() {
        if (this.firstName != null && this.lastName != null) {
            return this.firstName + " " + this.lastName;
        }

        if (this.lastName != null) {
            return this.lastName;
        }

        return "";
    }


    public String getFirstName() {
        return this.firstName;
    }


    public String getLastName() {
        return this.lastName;
    }


    public String getLandlinePhoneNumber() {
        return this.landlinePhoneNumber;
    }


    public Uri getLandlinePhoneNumberAction() {
        return this.landlinePhoneNumberAction;
    }


    public String getMobilePhoneNumber() {
        return this.mobilePhoneNumber;
    }


    public Uri getMobilePhoneNumberAction() {
        return this.mobilePhoneNumberAction;
    }


    public String getFunction() {
        return this.function;
    }


    @Override
    public String toString() {
        return "Person{" +
                "firstName='" + this.firstName + '\'' +
                ", lastName='" + this.lastName + '\'' +
                ", landlinePhoneNumber='" + this.landlinePhoneNumber + '\'' +
                ", landlinePhoneNumberAction='" + this.landlinePhoneNumberAction + '\'' +
                ", mobilePhoneNumber='" + this.mobilePhoneNumber + '\'' +
                ", mobilePhoneNumberAction='" + this.mobilePhoneNumberAction + '\'' +
                ", function='" + this.function + '\'' +
                '}';
    }


    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(final Parcel source) {
            return new Person(source);
        }


        @Override
        public Person[] newArray(final int size) {
            return new Person[size];
        }
    };
}
