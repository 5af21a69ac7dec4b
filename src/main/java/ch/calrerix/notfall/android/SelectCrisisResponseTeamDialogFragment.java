/*
 * Shows a list dialog of the crisis response teams allowed for the selected org unit and reports
 * the tapped team to the host activity. ConfigManager is injected in onAttach(Context), and the
 * host is cast to the listener in onAttach(Activity); both happen before onCreateDialog runs. The
 * dialog closes itself after a choice.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.Team;

import java.util.List;

import javax.inject.Inject;

public class SelectCrisisResponseTeamDialogFragment extends DialogFragment {

    @Inject public ConfigManager configManager;

    private SelectCrisisResponseTeamDialogFragmentListener listener;

    public interface SelectCrisisResponseTeamDialogFragmentListener {
        /**
         * multipleTeams tells the host whether the list offered more than one team.
         */
        void onCrisisResponseTeamSelected(Team selectedTeam, Boolean multipleTeams);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires a selected org unit, because its team filter is read with no null check.
        final List<Team> teams = configManager.getConfig().getTeams().getTeamsFiltered(
                configManager.getSelectedOrgUnit().getTeamsFilter());
        // Labels are built in the same order as teams, so the index the dialog reports selects the
        // matching Team.
        String[] datasource = new String[teams.size()];
        for (int i = 0; i < teams.size(); i++) {
            datasource[i] = teams.get(i).getDescription();
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title comes from the config's text table under the key "SelectKrisenteam".
        builder.setTitle(configManager.getConfig().getTexts().getText("SelectKrisenteam"))
                .setItems(datasource, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with 3 filtered teams, tapping the second sends teams.get(1)
                        // and true; with a single team the flag is false.
                        listener.onCrisisResponseTeamSelected(teams.get(which), teams.size() > 1);
                        dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity; injection uses the container held by its
        // application.
        MainActivity activity = (MainActivity) getActivity();
        ((NotfallApplication) activity.getApplication()).DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the listener.
        listener = (SelectCrisisResponseTeamDialogFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
