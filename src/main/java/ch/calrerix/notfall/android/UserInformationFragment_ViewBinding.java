/*
 * Connects a UserInformationFragment to its layout: the constructor looks up three views by id in
 * the given root view and stores them in the fragment's fields. unbind later clears those fields
 * and the kept target, so the fragment no longer holds the views.
 */
package ch.calrerix.notfall.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserInformationFragment_ViewBinding implements Unbinder {
  private UserInformationFragment target;

  public UserInformationFragment_ViewBinding(UserInformationFragment target, View source) {
    this.target = target;

    // Each lookup is a required one, so a layout without the id fails at once with the quoted
    // field description instead of leaving the field null.
    target.userInformationContextContainer = Utils.findRequiredView(source, R.id.user_information_context_container, "field 'userInformationContextContainer'");
    target.userInformationText = Utils.findRequiredViewAsType(source, R.id.user_information_text, "field 'userInformationText'", TextView.class);
    target.userInformationArrowDownIndicator = Utils.findRequiredViewAsType(source, R.id.user_information_arrow_down_indicator, "field 'userInformationArrowDownIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserInformationFragment target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind finds null here and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userInformationContextContainer = null;
    target.userInformationText = null;
    target.userInformationArrowDownIndicator = null;
  }
}
