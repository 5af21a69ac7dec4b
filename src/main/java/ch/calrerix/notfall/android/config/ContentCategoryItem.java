/*
 * Holds an immutable list of category strings read from a JSON array and lets it travel through a
 * Parcel. The JSON constructor and the parcel constructor both wrap their list as unmodifiable,
 * and writeToParcel writes the same list that the parcel constructor reads back.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContentCategoryItem implements Parcelable {

    private List<String> categories;

    public static final Creator<ContentCategoryItem> CREATOR = new Creator<ContentCategoryItem>() {

        @Override
        public ContentCategoryItem createFromParcel(Parcel source) {
            return new ContentCategoryItem(source);
        }

        @Override
        public ContentCategoryItem[] newArray(int size) {
            return new ContentCategoryItem[size];
        }
    };

    public ContentCategoryItem(JsonNode node) {
        List<String> categories = new ArrayList<String>();
        // elements() yields each array element in order; textValue() gives null for a non-text
        // element, so the list may hold nulls.
        for (Iterator<JsonNode> iter = node.elements(); iter.hasNext();) {
            JsonNode category = iter.next();
            categories.add(category.textValue());
        }
        this.categories = Collections.unmodifiableList(categories);
    }

    private ContentCategoryItem(Parcel source) {
        List<String> categories = new ArrayList<String>();
        // Reads the strings in the order writeToParcel wrote them.
        source.readStringList(categories);
        this.categories = Collections.unmodifiableList(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(categories);
    }

    public List<String> getCategories() {
        return categories;
    }
}
