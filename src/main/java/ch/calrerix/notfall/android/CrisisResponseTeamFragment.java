/*
 * Shows the crisis response team that ConfigManager selects for the current org unit, as a list of
 * people with action buttons whose URIs are passed to the host activity. refresh reads the
 * available teams and the selected team, shows the team picker header only when there is more than
 * one team, fills a PersonListAdapter with the team's entries and applies the configured colour
 * scheme to the whole view. The host activity is cast to ActionUrlHandler,
 * CrisisResponseTeamFragmentListener and ConfigChangeNotifier in onAttach and released in
 * onDetach. Change notifications arrive only between onResume and onPause. Config and org unit
 * changes refresh with the auto-open check, while team changes skip it.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.Action;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.Entry;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.config.Team;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;

import java.util.List;

import javax.inject.Inject;

public class CrisisResponseTeamFragment extends ListFragment implements ConfigAwareFragment {
    /**
     * Alpha given to action buttons whose URI is null or empty; those buttons also lose their
     * click listener and tag.
     */
    private static final float ALPHA_DISABLED_ITEM = 0.6f;

    /**
     * These three fields hold the same host activity under different interfaces, set by casts in
     * onAttach(Activity) and set to null in onDetach.
     */
    private CrisisResponseTeamFragmentListener listener;

    private ActionUrlHandler actionUrlHandler;

    private ConfigChangeNotifier configChangeNotifier;

    /**
     * Written by refreshSelectedTeam and read by the rest of refresh; null hides the people list
     * entirely.
     */
    private Team selectedCrisisResponseTeam;

    @BindView(R.id.crisis_response_team_selected_team_container)
    public ViewGroup selectedTeamContainer;

    @BindView(R.id.crisis_reponse_team_name)
    public TextView crisisResponseTeamName;

    @BindView(R.id.crisis_response_team_arrow_down_indicator)
    public ImageView crisisResponseTeamArrowDownIndicator;

    @BindView(R.id.crisis_response_teams_container)
    public ViewGroup crisisResponseTeamsContainer;

    @BindView(R.id.crisis_response_team_close_button)
    public ImageButton closeButton;

    /**
     * Injected in onAttach(Context), which runs before onViewCreated, so refresh can rely on both
     * managers.
     */
    @Inject
    public ConfigManager configManager;

    @Inject
    public FileResourceManager fileResourceManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_crisis_response_team, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The child fragment goes into navigation_user_information_container, which is looked up
        // in this fragment's view, so that id must exist in fragment_crisis_response_team. A
        // recreated fragment gets its child back from the saved state.
        if (savedInstanceState == null) {
            Fragment userInformationFragment = new UserInformationFragment();
            getChildFragmentManager()
                .beginTransaction()
                .add(R.id.navigation_user_information_container, userInformationFragment)
                .commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the listener setup and refresh, which both dereference the
        // bound views.
        ButterKnife.bind(this, view);

        closeButton.setOnClickListener(closeButtonClickListener);

        // Runs on every view creation, so a fragment whose view is rebuilt can open the team
        // picker again through the auto-open check.
        refresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from notifications happen only while resumed, when the view and list exist.
        configChangeNotifier.registerForConfigChangeNotifications(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors onResume, so the notifier drops this fragment
        // for as long as it is paused.
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        // In the support library this super call invokes onAttach(Activity) when there is a host
        // activity, so the interface casts run before the injection below.
        super.onAttach(context);

        // The host must be MainActivity and its application a NotfallApplication, or these casts
        // throw ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        NotfallApplication notfallApplication = (NotfallApplication) mainActivity.getApplication();
        notfallApplication.DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that lacks any one of these interfaces makes attaching throw ClassCastException.
        this.actionUrlHandler = (ActionUrlHandler) activity;
        this.listener = (CrisisResponseTeamFragmentListener) activity;
        this.configChangeNotifier = (ConfigChangeNotifier) activity;
    }

    @Override
    public void onDetach() {
        this.actionUrlHandler = null;
        this.listener = null;
        this.configChangeNotifier = null;

        super.onDetach();
    }

    @Override
    public void onConfigChanged() {
        // Config and org unit changes pass true, so a new config or org unit with several teams
        // can open the picker automatically.
        refresh(true);
    }

    @Override
    public void onSelectedOrgUnitChanged() {
        refresh(true);
    }

    @Override
    public void onSelectedTeamChanged() {
        // Passes false so that choosing a team does not immediately reopen the picker it was
        // chosen from.
        refresh(false);
    }

    /**
     * Caches the selected team and opens the picker only when all four conditions hold. Example:
     * with 3 teams, a selected team, auto-open enabled in the config and checkForAutoOpen true,
     * onSelectCrisisResponseTeamClicked fires. With a single team, or when called from
     * onSelectedTeamChanged, it does not.
     */
    private void refreshSelectedTeam(boolean checkForAutoOpen) {
        List<Team> availableTeams = configManager.getAvailableTeamsForSelectedOrgUnit();
        int numberOfTeams = availableTeams.size();
        selectedCrisisResponseTeam = configManager.getSelectedTeamForCurrentContext();

        NotfallConfig config = configManager.getConfig();
        final boolean autoOpenEnabled = config.isCrisisTeamAutoOpenEnabled();
        if (checkForAutoOpen && autoOpenEnabled && (selectedCrisisResponseTeam != null) && numberOfTeams > 1) {
            listener.onSelectCrisisResponseTeamClicked();
        }
    }

    /**
     * Boxed Boolean that is unboxed when passed on, so a null argument would throw
     * NullPointerException. Must run only while the view exists, because it uses the bound views
     * and getListView.
     */
    private void refresh(final Boolean checkForAutoOpen) {
        refreshSelectedTeam(checkForAutoOpen);

        NotfallConfig config = configManager.getConfig();
        List<Team> availableTeams = configManager.getAvailableTeamsForSelectedOrgUnit();

        // The picker header is visible and clickable only with two or more teams. With zero or one
        // team, the container is GONE and its click listener is removed.
        if(availableTeams.size() > 1) {
            crisisResponseTeamArrowDownIndicator.setVisibility(View.VISIBLE);
            selectedTeamContainer.setVisibility(View.VISIBLE);
            selectedTeamContainer.setOnClickListener(selectTeamClickListener);
        } else {
            crisisResponseTeamArrowDownIndicator.setVisibility(View.INVISIBLE);
            selectedTeamContainer.setOnClickListener(null);
            selectedTeamContainer.setVisibility(View.GONE);
        }

        // Show selected team
        if (selectedCrisisResponseTeam != null) {
            crisisResponseTeamsContainer.setVisibility(View.VISIBLE);
            crisisResponseTeamName.setText(selectedCrisisResponseTeam.getDescription());
            // A new adapter is created on every refresh, so rows are rebuilt from the team's
            // current entries.
            setListAdapter(new PersonListAdapter(getActivity(), selectedCrisisResponseTeam.getEntries()));

            // The divider is coloured with the scheme's light font colour, and its height is set
            // here because replacing the divider drawable is done in code.
            getListView().setDivider(new ColorDrawable(config.getColorScheme().getColorFontLight()));
            getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_size));
        } else {
            crisisResponseTeamsContainer.setVisibility(View.GONE);
        }

        // The scheme is applied last to the whole fragment view, after visibility and content are
        // set.
        new ColorSchemeApplier(config.getColorScheme()).apply(getView());
    }

    /**
     * Sets up one action button and makes it visible again, which undoes the INVISIBLE state a
     * recycled right button may carry from an odd-sized entry. The URI stored as the tag is what
     * actionClickListener later reads, so enabled buttons need both the listener and the tag.
     */
    private void setUpActionButton(View buttonView, Action action, ColorSchemeApplier parentColorSchemeApplier) {
        ImageView iconView;
        TextView textView;
        buttonView.setVisibility(View.VISIBLE);
        iconView = (ImageView) buttonView.findViewById(R.id.call_person_button_icon);
        iconView.setImageDrawable(fileResourceManager.getDrawableResourceForName(action.getIcon()));
        textView = (TextView) buttonView.findViewById(R.id.call_person_button_text);
        textView.setText(action.getDescription());
        textView.setTextColor(parentColorSchemeApplier.getColorScheme().getColorFontDark());
        Uri actionUri = action.getAction();

        // Gray out items with no URL at all
        if ((actionUri == null) || Uri.EMPTY.equals(actionUri)) {
            buttonView.setAlpha(ALPHA_DISABLED_ITEM);
            buttonView.setOnClickListener(null);
            buttonView.setTag(null);
        } else {
            buttonView.setAlpha(1.0f);
            buttonView.setOnClickListener(actionClickListener);
            buttonView.setTag(action.getAction());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Intentionally empty, list items have no click behavior
    }

    @Override
    public void onResourcesDownloaded() {
        // Empty interface method
    }

    /**
     * A single listener is shared by all action buttons, and the tag tells it which URI to open.
     * Clicks do nothing after detach, when the handler is null, or when the tag is not a Uri, as
     * on disabled buttons whose tag is cleared.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionUrlHandler != null) {
                Object tag = v.getTag();
                if (tag instanceof Uri) {
                    Uri uri = (Uri) tag;
                    actionUrlHandler.handleActionUrl(uri);
                }
            }
        }
    };

    private View.OnClickListener selectTeamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The host opens the team picker, the same call the auto-open path in
            // refreshSelectedTeam makes.
            listener.onSelectCrisisResponseTeamClicked();
        }
    };

    private View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onCloseClicked is not declared in the interface below, so it comes from
            // NavigationManager.
            listener.onCloseClicked();
        }
    };

    /**
     * The host gets onCloseClicked from NavigationManager and adds the picker request declared
     * here.
     */
    public interface CrisisResponseTeamFragmentListener extends NavigationManager {
        void onSelectCrisisResponseTeamClicked();
    }

    /**
     * Inner class that reads configManager from the fragment. The resource id 0 passed to super is
     * unused, because getView inflates list_item_person itself.
     */
    private class PersonListAdapter extends ArrayAdapter<Entry> {
        /**
         * The colour scheme is read once, when the adapter is created; each refresh builds a new
         * adapter and so picks up config changes.
         */
        private ColorSchemeApplier colorSchemeApplier = new ColorSchemeApplier(configManager.getConfig().getColorScheme());

        private PersonListAdapter(Context context, List<Entry> entries) {
            super(context, 0, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their inflated action rows, which the loop below reuses and
            // trims.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_person, parent, false);
            }

            Entry entry = getItem(position);

            TextView personDisplayNameView = (TextView) convertView.findViewById(R.id.person_display_name);
            String entryFunction = entry.getFunction();

            //Add a space between name and function only if there is a function
            String entryName = entry.getDescription() + ((entryFunction != null && entryFunction.length() > 0) ? " " : "");
            SpannableString spannableEntryName = new SpannableString(entryName);
            // The name takes the extra-large size over its whole length. Example: description
            // "Name" with function "Role" shows "Name " in extra-large text followed by "Role" in
            // the default size.
            spannableEntryName.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.xlarge_text_size)), 0, entryName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // A null function becomes an empty string, which adds nothing to the concatenated
            // text.
            String functionText = entryFunction != null ? entryFunction : "";
            SpannableString spannableEntryFunction = new SpannableString(functionText);
            spannableEntryFunction.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.default_text_size)), 0, functionText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            personDisplayNameView.setText(TextUtils.concat(spannableEntryName, spannableEntryFunction));

            List<Action> entryActions = entry.getActions();
            // Entries must supply a non-null actions list, or size() throws NullPointerException.
            int numberOfActions = entryActions.size();

            ViewGroup actionsContainer = (ViewGroup) convertView.findViewById(R.id.entry_actions);

            // Each row holds two actions; rows are reused and extra ones removed afterwards
            for (int i = 0; i < numberOfActions; i++) {
                // The loop body handles actions i and i + 1, then the loop adds one more, so i
                // takes the values 0, 2, 4 and i / 2 is the row index. Example with 3 actions: row
                // 0 gets actions 0 and 1, and row 1 gets action 2 with its right button hidden.
                View actionsRowContainer = actionsContainer.getChildAt(i / 2);
                // Rows are filled in order, so a missing child at i / 2 is always the next one to
                // append.
                if (actionsRowContainer == null) {
                    actionsRowContainer = LayoutInflater.from(getContext()).inflate(R.layout.layout_action_row_container, actionsContainer, false);
                    actionsContainer.addView(actionsRowContainer);
                }

                actionsRowContainer.setVisibility(View.VISIBLE);

                Action action = entryActions.get(i);
                View buttonView = actionsRowContainer.findViewById(R.id.person_left_button);
                setUpActionButton(buttonView, action, colorSchemeApplier);
                i++;

                if (i < entryActions.size()) {
                    action = entryActions.get(i);
                    buttonView = actionsRowContainer.findViewById(R.id.person_right_button);
                    setUpActionButton(buttonView, action, colorSchemeApplier);
                } else {
                    buttonView = actionsRowContainer.findViewById(R.id.person_right_button);
                    buttonView.setVisibility(View.INVISIBLE);
                }
            }

            // Number of rows needed, rounded up: 3 actions give (3 + 1) / 2 = 2, 4 give 2, and 0
            // give 0, which removes every row.
            int actionRowContainers = (numberOfActions + (numberOfActions % 2)) / 2;

            // Drops rows left over from a recycled view that belonged to an entry with more
            // actions.
            if (actionsContainer.getChildCount() > actionRowContainers) {
                actionsContainer.removeViews(actionRowContainers, actionsContainer.getChildCount() - actionRowContainers);
            }

            // Runs after all buttons are set up, so the whole row, including newly added action
            // rows, gets the scheme.
            colorSchemeApplier.apply(convertView);

            return convertView;
        }

    }
}
