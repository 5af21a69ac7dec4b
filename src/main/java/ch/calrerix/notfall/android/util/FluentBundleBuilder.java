/*
 * Builds an Android Bundle through chained setters: each setter writes one key into the single
 * Bundle created by the constructor and returns the builder, and bundle() hands out that same
 * instance. Because the instance is not copied, setter calls made after bundle() still change the
 * Bundle already returned. Setting the same key twice keeps the last value, as Bundle does.
 */
package ch.calrerix.notfall.android.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class FluentBundleBuilder {


    /**
     * Created once per builder and shared by every setter; it is never replaced.
     */
    private Bundle bundle;

    public FluentBundleBuilder() {
        this.bundle = new Bundle();
    }

    public FluentBundleBuilder setParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public FluentBundleBuilder setParcelableArray(String key, Parcelable[] value) {
        bundle.putParcelableArray(key, value);
        return this;
    }

    public FluentBundleBuilder setParcelableArrayList(String key, ArrayList<Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    @Deprecated
    public FluentBundleBuilder setSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public FluentBundleBuilder setString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public FluentBundleBuilder setBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public FluentBundleBuilder setInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public FluentBundleBuilder setLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public FluentBundleBuilder setFloat(String key, float value) {
        bundle.putFloat(key, value);
        return this;
    }

    public FluentBundleBuilder setDouble(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    public FluentBundleBuilder setStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public FluentBundleBuilder setStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    public FluentBundleBuilder setBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
        return this;
    }

    /**
     * Returns the live Bundle rather than a copy, so everyone holding it sees later changes made
     * through this builder.
     */
    public Bundle bundle() {
        return bundle;
    }
}
