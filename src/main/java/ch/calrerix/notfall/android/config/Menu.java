/*
 * Builds a navigation menu from a JSON object, translating its title, subtitle and icon through
 * the supplied I18NHelper, and carries it between Android components as a Parcelable. The JSON
 * constructor checks for Items and Layout, then creates one MenuItem per element of Items in
 * document order. getMenuItemForAction and getItemsForCategories later walk the items in that
 * order. Parcel round trips go through writeToParcel and the private Parcel constructor, which
 * must read the fields in the same sequence.
 */
package ch.calrerix.notfall.android.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Menu implements Parcelable {
    /**
     * Android uses this to rebuild a Menu, or an array of them, from a Parcel filled by
     * writeToParcel.
     */
    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
    private String title;
    private String subTitle;
    private List<MenuItem> items;
    private MenuLayout layout;
    private String iconResourceName;

    /**
     * Throws IllegalStateException when no translator is given, and IllegalArgumentException when
     * Items or Layout is absent or JSON null; subtitle and icon stay null unless their nodes are
     * non-empty objects.
     */
    public Menu(JsonNode node, I18NHelper translator) {
        if (translator == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        if (!node.hasNonNull("Items")
                || !node.hasNonNull("Layout")) {
            throw new IllegalArgumentException("items or layout missing in menu object");
        }

        // An unknown key gives a null layout rather than an exception, because fromJsonKey returns
        // null when nothing matches. For example, "navigation-box" gives NAVIGATION_BOX, while a
        // non-text Layout value reads as null and also ends as null.
        layout = MenuLayout.fromJsonKey(node.get("Layout").textValue());
        title = translator.getLocalizedString(node.get("Titel"));
        JsonNode subTitleNode = node.get("SubTitel");
        // Only a non-empty JSON object is translated; a plain string, an empty object {} or an
        // absent node leaves subTitle null.
        if (subTitleNode != null && subTitleNode.isObject() && subTitleNode.size() > 0) {
            subTitle = translator.getLocalizedString(subTitleNode);
        }
        List<MenuItem> items = new ArrayList<>(16);
        for (JsonNode item : node.get("Items")) {
            items.add(new MenuItem(item, translator));
        }
        // Wrapped read-only so callers of the item list cannot add or remove entries; the MenuItem
        // objects themselves are still shared.
        this.items = Collections.unmodifiableList(items);
        JsonNode iconNode = node.get("Icon");
        if (iconNode != null && iconNode.isObject() && iconNode.size() > 0) {
            iconResourceName = translator.getLocalizedString(iconNode);
        } else {
            iconResourceName = null;
        }
    }

    private Menu(Parcel source) {
        // Field order must mirror writeToParcel exactly. The layout travels as the enum constant
        // name, not its JSON key, so valueOf is used here instead of fromJsonKey; an unknown
        // layout travels as null.
        String layoutName = source.readString();
        layout = layoutName == null ? null : MenuLayout.valueOf(layoutName);
        title = source.readString();
        subTitle = source.readString();
        items = new ArrayList<>();
        source.readTypedList(items, MenuItem.CREATOR);
        iconResourceName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes five values in the order layout, title, subtitle, items, icon; any change here
        // needs the matching change in the Parcel constructor.
        dest.writeString(layout == null ? null : layout.name());
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeTypedList(items);
        dest.writeString(iconResourceName);
    }

    /**
     * Compares the fully built URI, so token, filter and org unit id must match those used when
     * the URI was built. The first match wins; null if nothing matches or actionUri is null.
     */
    public MenuItem getMenuItemForAction(Uri actionUri, String selectedToken, Set<String> contentCategoryFilter, String selectedOrgUnitId) {
        if (actionUri == null) {
            return null;
        }
        // Each item rebuilds its URI through UriHelper on every comparison, so the cost grows with
        // the number of items.
        for (MenuItem item : items) {
            if (actionUri.equals(item.getActionUri(selectedToken, contentCategoryFilter, selectedOrgUnitId))) {
                return item;
            }
        }

        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Keeps the original item order and returns a new mutable list on each call. An item is kept
     * when at least one of its content category groups lies fully inside filter, so an item with
     * no content categories is always dropped.
     */
    public List<MenuItem> getItemsForCategories(Set<String> filter) {
        Iterator<MenuItem> it = items.iterator();
        MenuItem item;
        List<MenuItem> filteredItems = new ArrayList<>();
        while (it.hasNext()) {
            item = it.next();
            if (item.isVisibleForCategoryFilter(filter)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    public MenuLayout getLayout() {
        return layout;
    }

    public String getIconResourceName() {
        return iconResourceName;
    }

    @Override
    public String toString() {
        return "Menu{" +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", layout=" + layout +
                ", items=" + items +
                ", iconResourceName='" + iconResourceName + '\'' +
                '}';
    }
}
