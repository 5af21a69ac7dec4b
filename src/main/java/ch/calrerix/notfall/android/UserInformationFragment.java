/*
 * Shows the selected org unit and user name from the current configuration. When several org units
 * exist, a click on the panel reports onAuthContextClicked to the host activity. refresh rebuilds
 * the text, arrow and click handler and applies the color scheme. It runs once the views are
 * bound, and again on config or org-unit changes, which arrive only between onResume and onPause
 * through the host's ConfigChangeNotifier.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.ColorScheme;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.config.OrgUnit;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;

import javax.inject.Inject;

public class UserInformationFragment extends Fragment
        implements ConfigAwareFragment {

    @Inject
    public ConfigManager configManager;


    /**
     * Bound by ButterKnife in onViewCreated; refresh uses them, so it must not run earlier.
     */
    public TextView userInformationText;
    public ImageView userInformationArrowDownIndicator;
    public View userInformationContextContainer;

    private ConfigChangeNotifier configChangeNotifier;
    private UserInformationListener userInformationListener;

    public interface UserInformationListener {
        void onAuthContextClicked();
    }

    public UserInformationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity in a NotfallApplication or these casts throw; injection
        // sets configManager before refresh needs it.
        NotfallApplication app = (NotfallApplication)((MainActivity)getActivity()).getApplication(); //TODO: Any better way to access the application from within a subsilo?
        app.DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement UserInformationListener and ConfigChangeNotifier, or a cast
        // throws.
        userInformationListener = (UserInformationListener) activity;
        configChangeNotifier = (ConfigChangeNotifier) activity;
    }

    @Override
    public void onDetach() {
        userInformationListener = null;
        configChangeNotifier = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        configChangeNotifier.registerForConfigChangeNotifications(this);
    }

    @Override
    public void onPause() {
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        super.onPause();
    }

    @Override
    public void onConfigChanged() {
        refresh();
    }

    /**
     * Resource downloads and team changes do not change this panel, so these callbacks do nothing.
     */
    @Override
    public void onResourcesDownloaded() {

    }

    @Override
    public void onSelectedTeamChanged() {

    }

    @Override
    public void onSelectedOrgUnitChanged() {
        refresh();
    }

    private void refresh() {
        NotfallConfig config = configManager.getConfig();

        // With no user name, the text and the arrow are hidden and clicks are removed.
        if(config.getInformation().getUsername() != null) {
            // The text is the unit description and the user name on separate lines, so unit U and
            // user N give U, a newline, then N; with no selected unit only the name appears.
            StringBuilder builder = new StringBuilder();
            OrgUnit selectedOrgUnit = configManager.getSelectedOrgUnit();
            if (selectedOrgUnit != null) {
                builder.append(selectedOrgUnit.getDescription());
                builder.append("\n");
            }
            builder.append(config.getInformation().getUsername());

            userInformationText.setText(builder.toString());
            userInformationText.setVisibility(View.VISIBLE);

            // A single org unit leaves nothing to choose, so the arrow is hidden and clicks do
            // nothing.
            if (configManager.getAllOrgUnits().size() > 1) {
                userInformationArrowDownIndicator.setVisibility(View.VISIBLE);
                userInformationContextContainer.setOnClickListener(onAuthContextClickListener);
            } else {
                userInformationArrowDownIndicator.setVisibility(View.GONE);
                userInformationContextContainer.setOnClickListener(null);
            }
        } else {
            userInformationText.setVisibility(View.GONE);
            userInformationArrowDownIndicator.setVisibility(View.GONE);
            userInformationContextContainer.setOnClickListener(null);
        }

        // color scheme
        ColorScheme scheme = config.getColorScheme();
        ColorSchemeApplier schemeApplier = new ColorSchemeApplier(scheme);
        schemeApplier.apply(getView());
    }

    /**
     * Initialized at construction, so it is set before onViewCreated calls refresh; it calls the
     * listener set in onAttach(Activity).
     */
    private View.OnClickListener onAuthContextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userInformationListener.onAuthContextClicked();
        }
    };
}
