/*
 * Connects an EmergencyBarFragment to its layout: the constructor looks up the four views by id in
 * the given root and assigns them to the fragment's public fields, and unbind sets them back to
 * null. Each lookup throws if the id is missing or the view has the wrong type, naming the field
 * in the message.
 */
package ch.calrerix.notfall.android;

import android.view.View;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmergencyBarFragment_ViewBinding implements Unbinder {
  private EmergencyBarFragment target;

  public EmergencyBarFragment_ViewBinding(EmergencyBarFragment target, View source) {
    this.target = target;

    target.emergencyCallButton = Utils.findRequiredView(source, R.id.emergency_bar_call_button, "field 'emergencyCallButton'");
    target.emergencyCallTextSwitcher = Utils.findRequiredViewAsType(source, R.id.emergency_call_text_switcher, "field 'emergencyCallTextSwitcher'", TextSwitcher.class);
    target.emergencyTeamTextSwitcherContainer = Utils.findRequiredView(source, R.id.emergency_team_text_switcher_container, "field 'emergencyTeamTextSwitcherContainer'");
    target.emergencyTeamTextSwitcher = Utils.findRequiredViewAsType(source, R.id.emergency_team_text_switcher, "field 'emergencyTeamTextSwitcher'", TextSwitcher.class);
  }

  @Override
  public void unbind() {
    EmergencyBarFragment target = this.target;
    // The target is dropped on the first unbind, so a second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emergencyCallButton = null;
    target.emergencyCallTextSwitcher = null;
    target.emergencyTeamTextSwitcherContainer = null;
    target.emergencyTeamTextSwitcher = null;
  }
}
