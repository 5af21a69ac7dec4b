/*
 * Connects SettingsFragment's four view fields to views in an inflated layout and clears them
 * later. The constructor looks up each required id in source and casts the view to the field's
 * type; unbind nulls the same fields and drops the target reference.
 */
package ch.calrerix.notfall.android;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
    private SettingsFragment target;

    public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or has the wrong
        // type, naming the field in the message.
        target.settingsFragmentLayout = Utils.findRequiredViewAsType(source, R.id.settings_fragment_layout, "field 'settingsFragmentLayout'", ViewGroup.class);
        target.navigationUserInformationOuterContainer = Utils.findRequiredViewAsType(source, R.id.navigation_user_information_outer_container, "field 'navigationUserInformationOuterContainer'", ViewGroup.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        target.webViewLoader = Utils.findRequiredViewAsType(source, R.id.web_view_loader, "field 'webViewLoader'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settingsFragmentLayout = null;
        target.navigationUserInformationOuterContainer = null;
        target.webView = null;
        target.webViewLoader = null;
    }
}
