/*
 * Shows a list dialog of every organisational unit known to ConfigManager and reports the tapped
 * one to the host activity. onAttach(Context) injects configManager and onAttach(Activity) takes
 * the host as listener. onCreateDialog reads the injected manager, so injection must have run
 * before the dialog is built, and onDetach drops the listener again.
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
import ch.calrerix.notfall.android.config.OrgUnit;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;

public class SelectOrgUnitDialogFragment extends DialogFragment {

    @Inject
    public ConfigManager configManager;

    private SelectOrgUnitDialogFragmentListener listener;

    public interface SelectOrgUnitDialogFragmentListener {
        void onSelectOrgUnit(String token, OrgUnit orgUnit);
    }

    public SelectOrgUnitDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Pair<String, OrgUnit>> orgUnits = configManager.getAllOrgUnits();
        // names holds the descriptions in the same order as orgUnits, so the clicked index which
        // addresses both lists; with three units, tapping the second row gives which 1 and reports
        // orgUnits.get(1).
        String[] names = new String[orgUnits.size()];
        for (int i = 0; i < orgUnits.size(); i++) {
            names[i] = orgUnits.get(i).getValue().getDescription();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(configManager.getConfig().getTexts().getText("SelectOrganisationTitel"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The pair's key is passed as the token alongside the unit itself.
                            listener.onSelectOrgUnit(orgUnits.get(which).getKey(), orgUnits.get(which).getValue());
                        }
                        dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity whose application is a NotfallApplication, or these
        // casts throw ClassCastException.
        NotfallApplication app = (NotfallApplication)((MainActivity)getActivity()).getApplication(); //TODO: Any better way to access the application from within a subsilo?
        app.DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SelectOrgUnitDialogFragmentListener, or this cast
        // throws.
        listener = (SelectOrgUnitDialogFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

}
