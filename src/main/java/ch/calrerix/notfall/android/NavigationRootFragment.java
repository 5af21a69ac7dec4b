/*
 * Shows the main menu, the signed-in user with the selected org unit, and a settings button, and
 * passes each click on to the host activity. The host must implement the listener, config-change
 * and navigation interfaces, which are cast and stored in onAttach(Activity); the managers are
 * injected in onAttach(Context), and the views are bound in onViewCreated. onResume registers for
 * config notifications and calls refresh. Config changes, finished resource downloads and org-unit
 * changes also call refresh, which rebuilds the screen from the current config and reports the
 * title and icons to the host.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.Menu;
import ch.calrerix.notfall.android.config.MenuItem;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.config.OrgUnit;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;
import ch.calrerix.notfall.android.ui.TouchFeedbackDrawable;

import java.util.List;

import javax.inject.Inject;

public class NavigationRootFragment extends Fragment implements NavigationAwareFragment, ConfigAwareFragment {

    /**
     * These three host references are set in onAttach(Activity) and set to null in onDetach, so
     * they are only usable while the fragment is attached.
     */
    private ConfigChangeNotifier configChangeNotifier;
    private MainMenuFragmentListener listener;
    private OnNavigationChangedListener onNavigationChangedListener;

    @Inject
    public ConfigManager configManager;

    @Inject
    public FileResourceManager fileResourceManager;

    @BindView(R.id.auth_context_container)
    public ViewGroup authContextContainer;
    @BindView(R.id.auth_context_label)
    public TextView authContextLabel;
    @BindView(R.id.auth_context_arrow_down_indicator)
    public ImageView authContextArrowDownIndicator;

    @BindView(R.id.settings_button)
    public ImageButton settingsButton;

    @BindView(R.id.main_menu_container)
    public LinearLayout mainMenuContainer;

    /**
     * Each menu row carries its MenuItem as the view tag (set in refresh), so one handler serves
     * every row and reads the item back from the clicked view. It also sends the current main menu
     * as the defining menu; a click after detach is dropped because the listener is null.
     */
    private View.OnClickListener onMainMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
            {
                listener.onMainMenuItemClicked(NavigationRootFragment.this,
                        configManager.getConfig().getMainMenu(),
                        (MenuItem) v.getTag());
            }
        }
    };

    private View.OnClickListener onSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
            {
                listener.onSettingsClicked();
            }
        }
    };

    private View.OnClickListener onAuthContextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAuthContextClicked();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits config callbacks, and the
        // refresh they trigger, to the time the bound views exist.
        configChangeNotifier.registerForConfigChangeNotifications(this);
        refresh();
    }

    @Override
    public void onPause() {
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        super.onPause();
    }

    /**
     * Rebuilds the whole screen from configManager's current config. It can run again and again
     * because the menu container is emptied first and every label, visibility and listener is set
     * again.
     */
    private void refresh() {

        final NotfallConfig config = configManager.getConfig();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Without this, each refresh would add a second copy of every menu row.
        mainMenuContainer.removeAllViews();
        final List<MenuItem> menuItemList =
                config.getMainMenu().getItemsForCategories(configManager.getCurrentContentFilter());
        for (int i=0; i<menuItemList.size(); i++) {

            final MenuItem item = menuItemList.get(i);
            // Only the first item uses the primary layout and gets an icon. With three items,
            // index 0 is inflated as layout_main_menu_item with its icon set, and indexes 1 and 2
            // use the secondary layout with no icon.
            final View itemView = inflater.inflate(i == 0 ? R.layout.layout_main_menu_item : R.layout.layout_main_menu_secondary_item, mainMenuContainer, false);

            itemView.setTag(item);
            int backgroundColor = getResources().getColor(R.color.bg_default);
            // Each row gets its own TouchFeedbackDrawable built from the default background
            // colour.
            itemView.setBackgroundDrawable(new TouchFeedbackDrawable(backgroundColor));
            itemView.setOnClickListener(onMainMenuItemClickListener);

            final TextView labelView = (TextView) itemView.findViewById(R.id.main_menu_item_title);
            labelView.setText(item.getTitle());
            labelView.setTextColor(config.getColorScheme().getColorFontDark());

            if (i == 0) {
                ImageView iconView = (ImageView) itemView.findViewById(R.id.main_menu_item_icon);
                iconView.setImageDrawable(
                        fileResourceManager.getDrawableResourceForName(item.getIconResourceName()));
            }

            mainMenuContainer.addView(itemView);

        }

        // The label is shown only when the config has a username: the org unit description and a
        // line break if one is selected, then the username.
        if (config.getInformation().getUsername() != null) {
            final StringBuilder authContextLabelTextBuilder = new StringBuilder();
            final OrgUnit selectedOrgUnit = configManager.getSelectedOrgUnit();
            if (selectedOrgUnit != null) {
                authContextLabelTextBuilder
                        .append(selectedOrgUnit.getDescription())
                        .append("\n");
            }
            authContextLabelTextBuilder.append(config.getInformation().getUsername());
            authContextLabel.setText(authContextLabelTextBuilder.toString());

            // The selector opens only when there is a choice. With 2 org units the arrow is
            // visible and a tap calls onAuthContextClicked; with 1 or 0 the arrow is hidden and
            // the tap listener is removed.
            if (configManager.getAllOrgUnits().size() > 1) {
                authContextArrowDownIndicator.setVisibility(View.VISIBLE);
                authContextContainer.setOnClickListener(onAuthContextClickListener);
            } else {
                authContextArrowDownIndicator.setVisibility(View.INVISIBLE);
                authContextContainer.setOnClickListener(null);
            }

        }
        else {
            // Hide authentication context
            authContextLabel.setText("");
            authContextArrowDownIndicator.setVisibility(View.INVISIBLE);
            authContextContainer.setOnClickListener(null);
        }

        new ColorSchemeApplier(config.getColorScheme()).apply(getView());

        // The settings button and the arrow are tinted on their own, multiplied with the scheme's
        // dark font colour.
        settingsButton.setColorFilter(config.getColorScheme().getColorFontDark(),
                android.graphics.PorterDuff.Mode.MULTIPLY);
        authContextArrowDownIndicator.setColorFilter(config.getColorScheme().getColorFontDark(),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        // The host gets the app icon, the main menu title and the scenario icon, with canClose
        // false. showBackButton is !isRootFragment(), which is always false here.
        onNavigationChangedListener.onNavigationChanged(
                this, config.getApplicationIconResourceName(),
                this.getNavigationTitle(),
                config.getKrisenszenarienIcon(),
                false, !this.isRootFragment());

    }

    public static NavigationRootFragment newInstance() {
        return new NavigationRootFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first: settingsButton and the other @BindView fields stay null until
        // ButterKnife.bind runs.
        ButterKnife.bind(this, view);
        settingsButton.setOnClickListener(onSettingsClickListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection goes through the container held by the application. The cast requires the host
        // activity to be MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        ((NotfallApplication) activity.getApplication()).DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast throws ClassCastException if the host activity does not implement that
        // interface.
        listener = (MainMenuFragmentListener) activity;
        configChangeNotifier = (ConfigChangeNotifier) activity;
        onNavigationChangedListener = (OnNavigationChangedListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        configChangeNotifier = null;
        onNavigationChangedListener = null;
        super.onDetach();
    }

    @Override
    public String getNavigationTitle() {
        // Read from the current config on every call, so a config change is picked up without
        // caching.
        return configManager.getConfig().getMainMenu().getTitle();
    }

    @Override
    public void onResourcesDownloaded() {
        refresh();
    }

    @Override
    public void onConfigChanged() {
        refresh();
    }

    @Override
    public void onSelectedOrgUnitChanged() {
        refresh();
    }

    /**
     * No refresh is needed here, because nothing refresh draws depends on the selected team.
     */
    @Override
    public void onSelectedTeamChanged() {
        // ignore
    }

    /**
     * Implemented by the host activity, which decides what each click opens.
     */
    public interface MainMenuFragmentListener {
        void onMainMenuItemClicked(NavigationRootFragment source, Menu definingMenu, MenuItem item);
        void onSettingsClicked();
        void onAuthContextClicked();
    }

    @Override
    public boolean handleBack(boolean fromHeaderBackButton) {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public boolean isRootFragment() {
        return true;
    }
}
