/*
 * Builds one action entry from a JSON node, passing its "Bezeichnung", "Icon" and "Action" values
 * through the I18NHelper, and lets it travel between Android components as a Parcelable. Keys that
 * are missing or JSON null leave their field null. The private Parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package ch.calrerix.notfall.android.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

public class Action implements Parcelable {

  private String description;
  private String icon;
  private Uri action;

  /**
   * The helper is checked before any key is read, so a null helper fails fast instead of partway
   * through.
   */
  public Action(final JsonNode actionNode, final I18NHelper i18Helper) {
    if (i18Helper == null) {
      throw new IllegalStateException("I18NHelper instance expected.");
    }

    if (actionNode.hasNonNull("Bezeichnung")) {
      description = i18Helper.getLocalizedString(actionNode.get("Bezeichnung"));
    }

    if (actionNode.hasNonNull("Icon")) {
      icon = i18Helper.getLocalizedString(actionNode.get("Icon"));
    }

    if (actionNode.hasNonNull("Action")) {
      // The localized text is turned into a Uri with Uri.parse.
      action = Uri.parse(i18Helper.getLocalizedString(actionNode.get("Action")));
    }
  }

  /**
   * Reads description, icon, then action, matching writeToParcel; reordering one side without the
   * other swaps the two strings or breaks the Uri read.
   */
  private Action(Parcel in) {
    description = in.readString();
    icon = in.readString();
    action = in.readParcelable(Uri.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(description);
    dest.writeString(icon);
    dest.writeParcelable(action, 0);
  }

  /**
   * Android calls this to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
    public Action createFromParcel(Parcel in) {
      return new Action(in);
    }

    public Action[] newArray(int size) {
      return new Action[size];
    }
  };

  public String getDescription() {
    return description;
  }

  public String getIcon() {
    return icon;
  }

  public Uri getAction() {
    return action;
  }

  @Override
  public String toString() {
    return "Action{" +
        "description='" + description + '\'' +
        ", icon='" + icon + '\'' +
        ", action='" + action + '\'' +
        '}';
  }
}
