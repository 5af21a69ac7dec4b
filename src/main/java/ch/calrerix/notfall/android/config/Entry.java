/*
 * Represents one entry with localized description and function texts and a list of Action objects
 * built from the same JSON node, and carries all three across a Parcel. Each Action receives the
 * same I18NHelper, and getActionsForActionType filters the actions by the scheme of each action's
 * target. writeToParcel and the private parcel constructor must keep the same field order.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Entry implements Parcelable {

    private String description;
    private String function;
    private List<Action> actions;

    public static final Creator<Entry> CREATOR = new Creator<Entry>() {

        @Override
        public Entry createFromParcel(Parcel source) {
            return new Entry(source);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };

    public Entry(JsonNode node, I18NHelper i18nHelper) {

        // The helper is required because every text field and every Action is localized through
        // it.
        if (i18nHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        // hasNonNull is false both for a missing key and for an explicit JSON null, so either case
        // leaves the field null.
        if (node.hasNonNull("Bezeichnung")) {
            this.description = i18nHelper.getLocalizedString(node.get("Bezeichnung"));
        }

        if (node.hasNonNull("Funktion")) {
            this.function = i18nHelper.getLocalizedString(node.get("Funktion"));
        }

        List<Action> actions = new ArrayList<Action>(4);
        // Without a non-null "Actions" key, or with a value that is not an array, the list is
        // empty.
        if (node.hasNonNull("Actions")) {
            JsonNode actionsList = node.get("Actions");
            if (actionsList.isArray()) {
                for (JsonNode actionsNode : actionsList) {
                    actions.add(new Action(actionsNode, i18nHelper));
                }
            }
        }
        this.actions = Collections.unmodifiableList(actions);
    }

    public String getDescription() {
        return description;
    }

    public String getFunction() {
        return function;
    }

    public List<Action> getActions() {
        return actions;
    }

    /**
     * Returns a new list, in original order, of the actions whose getAction().getScheme() equals
     * actionType. actionType must not be null because equals is called on it, and no match yields
     * an empty list.
     */
    public List<Action> getActionsForActionType(String actionType) {
        List<Action> result = new ArrayList<Action>(actions.size());

        for (Action action : actions) {
            if (actionType.equals(action.getAction().getScheme())) {
                result.add(action);
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(description);
        parcel.writeString(function);
        parcel.writeTypedList(actions);
    }

    /**
     * Creates a new instance from a {@link Parcel}.
     *
     * @param parcel Parcel
     */
    private Entry(Parcel parcel) {
        this.description = parcel.readString();
        this.function = parcel.readString();
        // readTypedList fills the list it is given, so the list must exist first; Action.CREATOR
        // rebuilds each element that writeTypedList wrote.
        this.actions = new ArrayList<Action>();
        parcel.readTypedList(actions, Action.CREATOR);
    }

    @Override
    public String toString() {
        return "Entry{" +
                "description='" + description + '\'' +
                ", function='" + function + '\'' +
                ", actions=" + actions + '}';
    }
}
