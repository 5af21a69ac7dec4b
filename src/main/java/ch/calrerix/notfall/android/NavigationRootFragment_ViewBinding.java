/*
 * Connects NavigationRootFragment's @BindView fields to the views in an inflated layout. The
 * constructor looks up each id in the given root view and assigns it, with the expected type, to
 * the target's field. unbind clears those fields and may be called once.
 */
package ch.calrerix.notfall.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NavigationRootFragment_ViewBinding implements Unbinder {

  private NavigationRootFragment target;

  public NavigationRootFragment_ViewBinding(NavigationRootFragment target, View source) {
    this.target = target;

    // The string argument names the field in the error reported when a required view is absent or
    // of another type.
    target.authContextContainer = Utils.findRequiredViewAsType(source, R.id.auth_context_container, "field 'authContextContainer'", ViewGroup.class);
    target.authContextLabel = Utils.findRequiredViewAsType(source, R.id.auth_context_label, "field 'authContextLabel'", TextView.class);
    target.authContextArrowDownIndicator = Utils.findRequiredViewAsType(source, R.id.auth_context_arrow_down_indicator, "field 'authContextArrowDownIndicator'", ImageView.class);
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.settings_button, "field 'settingsButton'", ImageButton.class);
    target.mainMenuContainer = Utils.findRequiredViewAsType(source, R.id.main_menu_container, "field 'mainMenuContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NavigationRootFragment target = this.target;
    // A second unbind throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment no longer references views from the old layout.
    target.authContextContainer = null;
    target.authContextLabel = null;
    target.authContextArrowDownIndicator = null;
    target.settingsButton = null;
    target.mainMenuContainer = null;
  }
}
