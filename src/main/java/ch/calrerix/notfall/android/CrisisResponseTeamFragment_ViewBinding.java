/*
 * Looks up the five views named by CrisisResponseTeamFragment's @BindView fields inside a source
 * view and assigns them to the fragment. findRequiredViewAsType throws when an id is missing from
 * the layout or the view has the wrong type, and the quoted field name appears only in that error
 * message. unbind nulls the same five fields and works once: it clears its own target first, so a
 * second call throws IllegalStateException.
 */
package ch.calrerix.notfall.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CrisisResponseTeamFragment_ViewBinding implements Unbinder {
  private CrisisResponseTeamFragment target;

  @UiThread
  public CrisisResponseTeamFragment_ViewBinding(CrisisResponseTeamFragment target, View source) {
    this.target = target;

    // The id spellings must match the fragment's annotations and layout exactly, since the lookup
    // is by id.
    target.selectedTeamContainer = Utils.findRequiredViewAsType(source, R.id.crisis_response_team_selected_team_container, "field 'selectedTeamContainer'", ViewGroup.class);
    target.crisisResponseTeamName = Utils.findRequiredViewAsType(source, R.id.crisis_reponse_team_name, "field 'crisisResponseTeamName'", TextView.class);
    target.crisisResponseTeamArrowDownIndicator = Utils.findRequiredViewAsType(source, R.id.crisis_response_team_arrow_down_indicator, "field 'crisisResponseTeamArrowDownIndicator'", ImageView.class);
    target.crisisResponseTeamsContainer = Utils.findRequiredViewAsType(source, R.id.crisis_response_teams_container, "field 'crisisResponseTeamsContainer'", ViewGroup.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.crisis_response_team_close_button, "field 'closeButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrisisResponseTeamFragment target = this.target;
    // Guards against a double unbind: the target is cleared before the fields, so any later call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedTeamContainer = null;
    target.crisisResponseTeamName = null;
    target.crisisResponseTeamArrowDownIndicator = null;
    target.crisisResponseTeamsContainer = null;
    target.closeButton = null;
  }
}
