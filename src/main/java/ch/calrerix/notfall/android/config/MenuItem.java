/*
 * Represents one menu entry parsed from JSON: a translated action, a title, an optional icon name,
 * and a list of ContentCategoryItem groups that decide when the entry is shown. Menu builds
 * instances through the JSON constructor. It relies on getActionUri, which hands the action to
 * UriHelper together with the caller's token, category filter and org unit id, and on
 * isVisibleForCategoryFilter for filtering. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package ch.calrerix.notfall.android.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;
import ch.calrerix.notfall.android.util.UriHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MenuItem implements Parcelable {
    public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
        @Override
        public MenuItem createFromParcel(Parcel source) {
            return new MenuItem(source);
        }

        @Override
        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };
    private String action;
    private String title;
    private String iconResourceName;
    private List<ContentCategoryItem> contentCategories;

    /**
     * Reads the fields in the order writeToParcel wrote them; the category list is wrapped
     * read-only, as in the JSON constructor.
     */
    private MenuItem(Parcel source) {
        action = source.readString();
        title = source.readString();
        iconResourceName = source.readString();
        List<ContentCategoryItem> contentCategories = new ArrayList<>();
        source.readTypedList(contentCategories, ContentCategoryItem.CREATOR);
        this.contentCategories = Collections.unmodifiableList(contentCategories);
    }

    /**
     * Throws IllegalStateException when no translator is given, and IllegalArgumentException when
     * Action or Titel is absent or JSON null. Both values pass through the translator, so the
     * action string can differ per language.
     */
    public MenuItem(JsonNode node, I18NHelper translator) {
        if (translator == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        if (!node.hasNonNull("Action")
                || !node.hasNonNull("Titel")) {
            throw new IllegalArgumentException("Menu item node must have Action and Titel fields");
        }

        action = translator.getLocalizedString(node.get("Action"));
        title = translator.getLocalizedString(node.get("Titel"));
        JsonNode iconNode = node.get("Icon");
        // The icon is translated only when it is a non-empty object; otherwise iconResourceName
        // stays null, whereas the no-argument constructor uses an empty string.
        if (iconNode != null && iconNode.isObject() && iconNode.size() > 0) {
            iconResourceName = translator.getLocalizedString(iconNode);
        }
        List<ContentCategoryItem> contentCategories = new ArrayList<>();
        JsonNode cci = node.get("ContentKategorien");
        // ContentKategorien is optional; when it is absent the list stays empty, and
        // isVisibleForCategoryFilter then returns false for any filter.
        if (cci != null) {
            Iterator<JsonNode> it = cci.elements();
            JsonNode childNode;
            while (it.hasNext()) {
                childNode = it.next();
                contentCategories.add(new ContentCategoryItem(childNode));
            }
        }
        this.contentCategories = Collections.unmodifiableList(contentCategories);
    }

    /**
     * Creates a blank entry with empty strings and an empty, modifiable category list; the action
     * can be set later through setAction.
     */
    public MenuItem() {
        action = "";
        title = "";
        iconResourceName = "";
        contentCategories = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(title);
        dest.writeString(iconResourceName);
        dest.writeTypedList(contentCategories);
    }

    public Uri getActionUri(String selectedToken, Set<String> contentCategoryFilter, String selectedOrgUnitId) {
        return UriHelper.getActionUri(action, selectedToken, contentCategoryFilter, selectedOrgUnitId);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public String getIconResourceName() {
        return iconResourceName;
    }

    public List<ContentCategoryItem> getContentCategories() {
        return contentCategories;
    }

    /**
     * Returns true as soon as one category group is fully covered by filter. Example: groups
     * [{A,B}, {C}] with filter {A,C} match through {C}; with filter {A} no group is covered, so
     * the result is false. A group with no categories is covered by any filter.
     */
    public boolean isVisibleForCategoryFilter(Set<String> filter) {
        for (ContentCategoryItem cci : contentCategories) {
            if (filter.containsAll(cci.getCategories())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares action, title and icon name, each allowing null; content categories take no part,
     * so two entries that differ only in categories are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItem menuItem = (MenuItem) o;

        if (action != null ? !action.equals(menuItem.action) : menuItem.action != null)
            return false;
        if (title != null ? !title.equals(menuItem.title) : menuItem.title != null) return false;
        return !(iconResourceName != null ? !iconResourceName.equals(menuItem.iconResourceName) : menuItem.iconResourceName != null);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, counting null as
        // 0, so that hashCode stays consistent with equals.
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (iconResourceName != null ? iconResourceName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "action='" + action + '\'' +
                ", title='" + title + '\'' +
                ", iconResourceName='" + iconResourceName + '\'' +
                '}';
    }
}
