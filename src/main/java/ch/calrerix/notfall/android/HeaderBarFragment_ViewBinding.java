/*
 * ButterKnife binding for HeaderBarFragment. The constructor, reached through ButterKnife.bind,
 * finds each annotated view in the inflated layout by id and assigns it to the matching fragment
 * field. unbind sets all of those fields back to null. Both run on the UI thread, and every id
 * must exist in the layout passed as source.
 */
package ch.calrerix.notfall.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HeaderBarFragment_ViewBinding implements Unbinder {
  private HeaderBarFragment target;

  @UiThread
  public HeaderBarFragment_ViewBinding(HeaderBarFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has a
    // different type, so a layout change fails at bind time rather than as a later null access.
    target.headerBarLogo = Utils.findRequiredViewAsType(source, R.id.header_bar_logo, "field 'headerBarLogo'", ImageView.class);
    // The back button is bound as a plain View, so any view type can serve as it in the layout.
    target.headerBarBackButton = Utils.findRequiredView(source, R.id.header_bar_back_button, "field 'headerBarBackButton'");
    target.headerBarTitle = Utils.findRequiredViewAsType(source, R.id.header_bar_title, "field 'headerBarTitle'", TextView.class);
    target.headerBarMenuButton = Utils.findRequiredViewAsType(source, R.id.header_bar_menu_button, "field 'headerBarMenuButton'", ImageButton.class);
    target.headerBarScenarioButton = Utils.findRequiredViewAsType(source, R.id.header_bar_scenario_button, "field 'headerBarScenarioButton'", ImageButton.class);
    target.headerBarCloseButton = Utils.findRequiredViewAsType(source, R.id.header_bar_close_button, "field 'headerBarCloseButton'", ImageButton.class);
    target.headerProgressbar = Utils.findRequiredViewAsType(source, R.id.header_progressbar, "field 'headerProgressbar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderBarFragment target = this.target;
    // A second unbind is rejected. target is cleared before the fields, so the check holds for
    // every later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerBarLogo = null;
    target.headerBarBackButton = null;
    target.headerBarTitle = null;
    target.headerBarMenuButton = null;
    target.headerBarScenarioButton = null;
    target.headerBarCloseButton = null;
    target.headerProgressbar = null;
  }
}
