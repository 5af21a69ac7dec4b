/*
 * Draws the header bar at the top of the host activity. It shows a logo or a back button, a title,
 * and either a settings menu with an optional scenario switcher or a close button, plus a progress
 * spinner. All display state lives in the fragment's arguments bundle: the setters and updateState
 * write it, and prepareContent redraws the bound views from it on every resume and after every
 * updateState. Taps go to the host through HeaderBarListener. Any code can toggle the spinner with
 * the static SetLoadingIndicator, which sends a local "progress" broadcast that each instance
 * between onCreate and onDestroy receives and counts per key.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.ColorScheme;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;
import ch.calrerix.notfall.android.util.FluentBundleBuilder;
import ch.calrerix.notfall.android.util.PreferenceHelper;

import java.util.ArrayList;

import javax.inject.Inject;

import timber.log.Timber;

public class HeaderBarFragment extends Fragment {
    /**
     * Keys under which the display state is stored in the arguments bundle; the getters and
     * setters below read and write these same keys.
     */
    private static final String ARG_LOGO_RESOURCE_NAME = "logoResourceName";
    private static final String ARG_COLOR_SCHEME = "colorScheme";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SCENARIO_SWITCHER = "scenarioSwitcherIcon";
    private static final String ARG_CAN_CLOSE = "canClose";
    private static final String ARG_CAN_GO_BACK = "canGoBack";
    private HeaderBarListener headerBarListener;
    /**
     * Counts logo taps; the third tap opens the settings validation and resets the count to zero.
     * The field outlives each prepareContent call, so taps add up even though the logo listener is
     * replaced on every redraw.
     */
    private int ShowDebugInfoCount = 0;

    /**
     * Keys callers pass to SetLoadingIndicator; each one names a task the spinner waits for.
     */
    public static final String LOADING_INDICATOR_ACTION_KRISENSZENARIEN = "App.Krisenszenarien";
    public static final String LOADING_INDICATOR_ACTION_CONFIGUPDATE = "App.Config";
    public static final String LOADING_INDICATOR_ACTION_SETTINGS = "App.Settings";
    public static final String LOADING_INDICATOR_ACTION_CONTENT = "App.Content";
    /**
     * Registered in onCreate and unregistered in onDestroy, so the fragment hears "progress"
     * broadcasts for its whole lifetime, also while its view is not visible.
     */
    private ProgressBroadcasRequestReceiver receiver;

    /**
     * Keys of the tasks still loading; each key is held at most once, and the spinner is hidden
     * only when this list is empty.
     */
    private ArrayList<String> runningTasks = new ArrayList<>();

    @Inject
    public ConfigManager configManager;
    @Inject
    public FileResourceManager fileResourceManager;

    /**
     * These click handlers forward to the host listener, which is set while the fragment is
     * attached and is null after onDetach.
     */
    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            headerBarListener.onReturnToPreviousClicked();
        }
    };

    private View.OnClickListener menuButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            headerBarListener.onSettingsClicked();
        }
    };

    private View.OnClickListener closeButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            headerBarListener.onCloseClicked();
        }
    };

    private View.OnClickListener scenarioSwitcherButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            headerBarListener.onSwitchScenariosClicked();
        }
    };

    @BindView(R.id.header_bar_logo)
    public ImageView headerBarLogo;

    @BindView(R.id.header_bar_back_button)
    public View headerBarBackButton;

    @BindView(R.id.header_bar_title)
    public TextView headerBarTitle;

    @BindView(R.id.header_bar_menu_button)
    public ImageButton headerBarMenuButton;

    @BindView(R.id.header_bar_scenario_button)
    public ImageButton headerBarScenarioButton;

    @BindView(R.id.header_bar_close_button)
    public ImageButton headerBarCloseButton;

    @BindView(R.id.header_progressbar)
    public ProgressBar headerProgressbar;

    /**
     * Looked up on each call rather than bound, so it needs the fragment's view to exist already.
     */
    private View getScenarioMenuComboLayout() {
        return getView().findViewById(R.id.header_bar_scenario_menu_combo);
    }

    /**
     * @param title Header bar title
     * @param logoResourceName Name of logo image resource
     * @param scenarioSwitcherResourceName Name of scenario switcher logo image resource
     * @param canClose If to show close button instead of menu
     * @param colorScheme Color scheme to use or null for default
     * @param canGoBack True to show back button instead of logo, otherwise false
     * @return A new instance of fragment HeaderBarFragment
     */
    public static HeaderBarFragment newInstance(String title, String logoResourceName, String scenarioSwitcherResourceName, boolean canClose, ColorScheme colorScheme, boolean canGoBack) {
        // Replaces the default arguments set by the constructor with the given values. A null
        // colorScheme leaves the current view colors as they are.
        HeaderBarFragment fragment = new HeaderBarFragment();
        Bundle args = new FluentBundleBuilder()
                .setString(ARG_TITLE, title)
                .setString(ARG_LOGO_RESOURCE_NAME, logoResourceName)
                .setString(ARG_SCENARIO_SWITCHER, scenarioSwitcherResourceName)
                .setBoolean(ARG_CAN_CLOSE, canClose)
                .setParcelable(ARG_COLOR_SCHEME, colorScheme)
                .setBoolean(ARG_CAN_GO_BACK, canGoBack)
                .bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HeaderBarFragment() {
        // Every key gets a default, so the getters return null or false even when the fragment is
        // built without newInstance.
        Bundle args = new FluentBundleBuilder()
                .setString(ARG_TITLE, null)
                .setString(ARG_LOGO_RESOURCE_NAME, null)
                .setString(ARG_SCENARIO_SWITCHER, null)
                .setBoolean(ARG_CAN_CLOSE, false)
                .setParcelable(ARG_COLOR_SCHEME, null)
                .setBoolean(ARG_CAN_GO_BACK, false)
                .bundle();
        this.setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The back button's listener is set once here; prepareContent only switches its
        // visibility.
        headerBarBackButton.setOnClickListener(backButtonOnClickListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Dependencies are injected on attach, before onResume, whose prepareContent needs
        // fileResourceManager.
        NotfallApplication application = (NotfallApplication)((MainActivity)(this.getActivity())).getApplication();
        application.DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host that does not implement HeaderBarListener fails here with a
            // ClassCastException that names the host.
            headerBarListener = (HeaderBarListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement HeaderBarListener");
        }
    }

    @Override
    public void onDetach() {
        headerBarListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        receiver = new ProgressBroadcasRequestReceiver();
        // The filter admits only the "progress" action that SetLoadingIndicator sends.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("progress"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fills the annotated view fields. They stay null until this runs, so prepareContent and
        // updateState must not run before onViewCreated.
        ButterKnife.bind(this, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_header_bar, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the arguments, so changes stored through the setters while the fragment was
        // paused appear when it comes back.
        prepareContent();
    }

    public String getLogoResourceName() {
        return getArguments().getString(ARG_LOGO_RESOURCE_NAME);
    }

    /**
     * Each setter only stores its value; the views change on the next prepareContent, through
     * updateState or onResume.
     */
    public void setLogoResourceName(String value) {
        getArguments().putString(ARG_LOGO_RESOURCE_NAME, value);
    }

    public String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    public void setTitle(String value) {
        getArguments().putString(ARG_TITLE, value);
    }

    public ColorScheme getColorScheme() {
        return getArguments().getParcelable(ARG_COLOR_SCHEME);
    }

    public void setColorScheme(ColorScheme value) {
        getArguments().putParcelable(ARG_COLOR_SCHEME, value);
    }

    public boolean getCanClose() {
        return getArguments().getBoolean(ARG_CAN_CLOSE);
    }

    public void setCanClose(boolean value) {
        getArguments().putBoolean(ARG_CAN_CLOSE, value);
    }

    public boolean getCanGoBack() {
        return getArguments().getBoolean(ARG_CAN_GO_BACK);
    }

    public void setCanGoBack(boolean value) {
        getArguments().putBoolean(ARG_CAN_GO_BACK, value);
    }

    public String getScenarioSwitcherIcon() {
        return getArguments().getString(ARG_SCENARIO_SWITCHER);
    }

    public void setScenarioSwitcherIcon(String value) {
        getArguments().putString(ARG_SCENARIO_SWITCHER, value);
    }

    /**
     * Stores all six values and then redraws at once; the views must already be bound and the
     * managers injected.
     */
    public void updateState(String title, String logoSpecifier, String scenarioSwitcherIcon, ColorScheme colorScheme, boolean canClose, boolean canGoBack) {
        setTitle(title);
        setLogoResourceName(logoSpecifier);
        setScenarioSwitcherIcon(scenarioSwitcherIcon);
        setColorScheme(colorScheme);
        setCanClose(canClose);
        setCanGoBack(canGoBack);

        prepareContent();
    }

    private void prepareContent() {
        // A null name clears the logo image instead of keeping the previous one.
        if (getLogoResourceName() != null) {
            Drawable logoDrawable = fileResourceManager.getDrawableResourceForName(getLogoResourceName());
            headerBarLogo.setImageDrawable(logoDrawable);
        }
        else {
            headerBarLogo.setImageDrawable(null);
        }

        headerBarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDebugInfoCount++;
                if (ShowDebugInfoCount==3){
                    new PreferenceHelper(v.getContext()).showSettingsValidation();
                    ShowDebugInfoCount = 0;
                }
            }
        });

        // INVISIBLE rather than GONE keeps the hidden view's space in the layout, so the other
        // views do not shift between the two modes.
        if (getCanGoBack()) {
            // Display back button instead of logo
            headerBarLogo.setVisibility(View.INVISIBLE);
            headerBarBackButton.setVisibility(View.VISIBLE);
        }
        else {
            headerBarLogo.setVisibility(View.VISIBLE);
            headerBarBackButton.setVisibility(View.INVISIBLE);
        }

        headerBarTitle.setText(getTitle());

        View scenarioMenuComboLayout = getScenarioMenuComboLayout();
        // Close mode hides the whole menu-and-scenario group. Otherwise the group is shown, and
        // the scenario button appears only when an icon name is set.
        if (getCanClose()) {
            headerBarCloseButton.setVisibility(View.VISIBLE);
            headerBarCloseButton.setOnClickListener(closeButtonOnClickListener);
            scenarioMenuComboLayout.setVisibility(View.INVISIBLE);
        }
        else {
            scenarioMenuComboLayout.setVisibility(View.VISIBLE);
            headerBarMenuButton.setOnClickListener(menuButtonOnClickListener);
            headerBarCloseButton.setVisibility(View.INVISIBLE);

            String scenarioSwitcherResourceName = getScenarioSwitcherIcon();
            if (scenarioSwitcherResourceName != null) {
                Drawable scenarioSwitcherDrawable = fileResourceManager.getDrawableResourceForName(scenarioSwitcherResourceName);
                headerBarScenarioButton.setImageDrawable(scenarioSwitcherDrawable);
                headerBarScenarioButton.setOnClickListener(scenarioSwitcherButtonOnClickListener);
                headerBarScenarioButton.setVisibility(View.VISIBLE);
            }
            else {
                headerBarScenarioButton.setVisibility(View.INVISIBLE);
            }
        }

        // With no scheme, colors applied by an earlier call stay in place, since nothing here
        // resets them.
        if (getColorScheme() != null) {
            ColorSchemeApplier applier = new ColorSchemeApplier(getColorScheme());
            applier.apply(getView());

            // Color progress bar
            Drawable drawable = headerProgressbar.getIndeterminateDrawable();
            // SRC_IN paints the spinner's indeterminate drawable fully in the scheme's
            // getColorBgNotfall color while keeping the drawable's shape.
            drawable.setColorFilter(getColorScheme().getColorBgNotfall(), PorterDuff.Mode.SRC_IN);
            headerProgressbar.setIndeterminateDrawable(drawable);
        }
    }

    /**
     * Callable from any code that has a Context. LocalBroadcastManager delivers the intent on the
     * main thread after this returns, so the spinner changes later, not inside this call. Pair
     * each show=true with a later show=false using the same key.
     */
    public static void SetLoadingIndicator(Context context, boolean show, String key) {
        Intent intent = new Intent("progress");
        intent.putExtra("enabled", show);
        intent.putExtra("key", key);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void updateLoadingIndicator(boolean show, String key) {
        // Example: show for App.Config, then show for App.Content, records two tasks. Hiding
        // App.Config leaves one, so the spinner stays. Hiding App.Content empties the list and
        // hides it. Showing the same key twice is recorded once, so a single hide clears it.
        if (show) {
            headerProgressbar.setVisibility(View.VISIBLE);

            if (!runningTasks.contains(key)) {
                Timber.d("Add Task with key " + key);
                runningTasks.add(key);
            }
        }
        else {
            // A hide for an unknown key removes nothing, but it still hides the spinner when no
            // tasks remain.
            if (runningTasks.contains(key)) {
                Timber.d("Remove Task with key " + key);
                runningTasks.remove(key);
            }

            Timber.d("Count Running Tasks " + runningTasks.size());
            for (String taskKey : runningTasks) {
                Timber.d("Running Tasks: " + taskKey);
            }

            if (runningTasks.size() == 0) {
                headerProgressbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Turns each "progress" broadcast into an updateLoadingIndicator call on the fragment that
     * registered it.
     */
    private class ProgressBroadcasRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("progress")) {
                // A broadcast without the "enabled" extra counts as a hide.
                boolean show = intent.getBooleanExtra("enabled", false);

                if (show) {
                    Timber.d("Show Progressbar");
                    updateLoadingIndicator(true, intent.getStringExtra("key"));
                }
                else {
                    Timber.d("Hide Progressbar");
                    updateLoadingIndicator(false, intent.getStringExtra("key"));
                }
            }
        }
    }

    /**
     * Activities hosting this fragment implement this interface to respond to header bar actions.
     */
    public interface HeaderBarListener extends NavigationManager
    {
        /**
         * Called from the back, menu and scenario buttons. Close taps go to onCloseClicked, which
         * this interface inherits.
         */
        void onReturnToPreviousClicked();
        void onSettingsClicked();
        void onSwitchScenariosClicked();
    }
}
