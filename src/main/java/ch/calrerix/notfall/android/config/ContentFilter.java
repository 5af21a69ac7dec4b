/*
 * Wraps a JSON array of filter strings as an unmodifiable list and carries it across a Parcel,
 * writing and reading it as one string list so that both constructors end with the same contents.
 */
package ch.calrerix.notfall.android.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContentFilter implements Parcelable {

    private List<String> filters;

    public static final Creator<ContentFilter> CREATOR = new Creator<ContentFilter>() {

        @Override
        public ContentFilter createFromParcel(Parcel source) {
            return new ContentFilter(source);            }

        @Override
        public ContentFilter[] newArray(int size) {
            return new ContentFilter[size];
        }
    };

    public ContentFilter(JsonNode node) {
        List<String> filters = new ArrayList<String>();
        // Each array element is read with textValue(), which yields null for numbers or other
        // non-text values, so such entries are kept as null.
        for (Iterator<JsonNode> iter = node.elements(); iter.hasNext();) {
            JsonNode filter = iter.next();
            filters.add(filter.textValue());
        }
        this.filters = Collections.unmodifiableList(filters);
    }

    private ContentFilter(Parcel source) {
        List<String> filters = new ArrayList<String>();
        // Fills the list in the order writeStringList stored it.
        source.readStringList(filters);
        this.filters = Collections.unmodifiableList(filters);
    }

    public List<String> getFilters() {
        return filters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(filters);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
