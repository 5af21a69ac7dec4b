/*
 * Binds the close button of an EmergencyCallFragment: the constructor looks it up by id in the
 * given root, throwing if it is missing or not an ImageButton, and unbind sets the field back to
 * null.
 */
package ch.calrerix.notfall.android;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmergencyCallFragment_ViewBinding implements Unbinder {
  private EmergencyCallFragment target;

  public EmergencyCallFragment_ViewBinding(EmergencyCallFragment target, View source) {
    this.target = target;

    target.closeButton = Utils.findRequiredViewAsType(source, R.id.emergency_call_close_button, "field 'closeButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    EmergencyCallFragment target = this.target;
    // A second unbind fails because the first one dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
  }
}
