/*
 * Shows a bar with an emergency-call button and a team button. Their labels are TextSwitchers that
 * either hold a fixed text or cycle through parts taken from the config. A Handler drives each
 * cycle: a message per switcher picks the next part, shows it and re-posts itself after that
 * part's duration, with the position kept in the switcher's tag. onResume registers for config
 * notifications and calls prepareContent, which restarts both cycles, shows or hides the team
 * label and reapplies colours; config and org-unit changes go through the same method. onPause
 * stops the cycles and unregisters, and clicks are handed to the host activity as
 * EmergencyBarListener.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import ch.calrerix.notfall.android.config.AnimatedText;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.OrgUnit;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;

import javax.inject.Inject;

public class EmergencyBarFragment extends Fragment implements ConfigAwareFragment
{
    /**
     * Each code selects a switcher and is also the what of that switcher's re-posted tick, so the
     * two cycles can be removed separately.
     */
    private static final int MESSAGE_KEY_EMERGENCY_CALL = 0;
    private static final int MESSAGE_KEY_EMERGENCY_TEAM = 1;

    private ConfigChangeNotifier configChangeNotifier;
    @Inject         public ConfigManager configManager;
    /**
     * These four views are assigned by ButterKnife.bind in onViewCreated and are null before it.
     */
    public View emergencyCallButton;
    public TextSwitcher emergencyCallTextSwitcher;
    public View emergencyTeamTextSwitcherContainer;
    public TextSwitcher emergencyTeamTextSwitcher;

    private EmergencyBarListener listener;

    /**
     * Both switchers share this factory; a TextSwitcher asks its factory for two views, and each
     * is inflated from the bottom bar layout, centred and coloured from the current scheme, so
     * configManager must already be injected when setFactory runs.
     */
    private ViewSwitcher.ViewFactory textViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            ColorSchemeApplier colorSchemeApplier = new ColorSchemeApplier(configManager.getConfig().getColorScheme());
            TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.bottom_bar_text_view, null);
            textView.setGravity(Gravity.CENTER);
            colorSchemeApplier.apply(textView);
            return textView;
        }
    };

    /**
     * Bound to the looper of the thread that creates the fragment, so ticks run on that thread and
     * may touch the views.
     */
    private Handler emergencyTextUpdateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            AnimatedText animatedText;
            String animatedTextKey;
            TextSwitcher textSwitcher;

            if (message.what == MESSAGE_KEY_EMERGENCY_CALL) {
                animatedTextKey = "EmergencyButton";
                textSwitcher = emergencyCallTextSwitcher;
            } else if (message.what == MESSAGE_KEY_EMERGENCY_TEAM) {
                animatedTextKey = "TeamsButton";
                textSwitcher = emergencyTeamTextSwitcher;
            } else {
                // Unknown codes are reported as not handled.
                return false;
            }

            // The animated text is looked up again on every tick, so a changed config takes effect
            // at the next part.
            animatedText = configManager.getConfig().getAnimatedTexts().getAnimatedText(animatedTextKey);

            // A static text is set once and no next tick is posted, which ends the cycle for that
            // switcher.
            if (animatedText.isStatic()) {
                textSwitcher.setText(animatedText.getStaticText());
                return true;
            } else {

                // The tag holds the index of the next part and is reduced modulo the part count
                // only when read, so it may grow past the end; with 3 parts and a tag of 5 the
                // index is 2, parts[2] is shown and the tag becomes 3, which the next tick maps to
                // 0. A missing tag starts at 0.
                Object animationIndexObject = textSwitcher.getTag();
                int animationIndex = 0;
                if (animationIndexObject != null && animationIndexObject instanceof Integer) {
                    animationIndex = (Integer)animationIndexObject % animatedText.getParts().length;
                }

                textSwitcher.setText(animatedText.getParts()[animationIndex]);
                textSwitcher.setTag(++animationIndex);

                // Re-posts the same code after the part's duration; the handler's result is
                // whether that post was queued.
                return emergencyTextUpdateHandler.sendEmptyMessageDelayed(message.what, animatedText.getDurationMillis());
            }
        }
    });

    /**
     * Injects configManager from the application's container; the host must be a MainActivity
     * whose application is a NotfallApplication, or the casts throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((NotfallApplication)((MainActivity)getActivity()).getApplication()).DiContainer().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both EmergencyBarListener and ConfigChangeNotifier, or
        // these casts throw ClassCastException.
        this.listener = (EmergencyBarListener)activity;
        this.configChangeNotifier = (ConfigChangeNotifier)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emergency_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Factories are set here, after ButterKnife has bound the switchers in onViewCreated and
        // after injection, because makeView reads the config.
        emergencyCallTextSwitcher.setFactory(textViewFactory);
        emergencyTeamTextSwitcher.setFactory(textViewFactory);

        emergencyCallButton.setOnClickListener(emergencyButtonClickListener);
        emergencyTeamTextSwitcherContainer.setOnClickListener(teamButtonClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        configChangeNotifier.registerForConfigChangeNotifications(this);
        prepareContent();
    }

    @Override
    public void onPause() {
        // Pending ticks are removed so the cycles stop while the fragment is paused; onResume
        // restarts them through prepareContent.
        emergencyTextUpdateHandler.removeMessages(MESSAGE_KEY_EMERGENCY_CALL);
        emergencyTextUpdateHandler.removeMessages(MESSAGE_KEY_EMERGENCY_TEAM);
        configChangeNotifier.unregisterForConfigChangeNotifications(this);
        super.onPause();
    }

    @Override
    public void onDetach() {
        this.listener = null;
        configChangeNotifier = null;
        super.onDetach();
    }

    private void prepareContent() {

        // INVISIBLE keeps the label's space in the bar; only the switcher is hidden while its
        // container stays clickable, so the team click listener makes its own check for teams.
        if(configManager.getAvailableTeamsForSelectedOrgUnit().size() == 0)
        {
            emergencyTeamTextSwitcher.setVisibility(View.INVISIBLE);
        }
        else
        {
            emergencyTeamTextSwitcher.setVisibility(View.VISIBLE);
        }

        // A pending tick of the running cycles is dropped, so each cycle runs once.
        emergencyTextUpdateHandler.removeMessages(MESSAGE_KEY_EMERGENCY_CALL);
        emergencyTextUpdateHandler.removeMessages(MESSAGE_KEY_EMERGENCY_TEAM);
        // The new ticks run as soon as the handler reaches them and continue from the index each
        // switcher's tag already holds.
        emergencyTextUpdateHandler.sendEmptyMessage(MESSAGE_KEY_EMERGENCY_CALL);
        emergencyTextUpdateHandler.sendEmptyMessage(MESSAGE_KEY_EMERGENCY_TEAM);

        // Colours are reapplied to the whole view because a config change can bring a new scheme.
        ColorSchemeApplier colorSchemeApplier = new ColorSchemeApplier(configManager.getConfig().getColorScheme());
        colorSchemeApplier.apply(getView());
    }

    @Override
    public void onResourcesDownloaded() {
        // Nothing to do
    }

    @Override
    public void onConfigChanged() {
        prepareContent();
    }

    @Override
    public void onSelectedOrgUnitChanged() {
        prepareContent();
    }

    @Override
    public void onSelectedTeamChanged() {
        // Nothing to do
    }

    View.OnClickListener emergencyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onEmergencyButtonClicked();
        }
    };

    View.OnClickListener teamButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The click is ignored when no org unit is selected or when the config's teams,
            // filtered by that unit's filter, are empty, so the listener is told only when there
            // are teams to choose from.
            OrgUnit selectedOrgUnit = configManager.getSelectedOrgUnit();

            if(selectedOrgUnit == null)
                return;

            if(configManager.getConfig().getTeams().getTeamsFiltered(selectedOrgUnit.getTeamsFilter()).isEmpty())
            {
                return; // Only respond if the filtered team list is not empty
            }

            listener.onTeamButtonClicked();
        }
    };

    /**
     * Implemented by the host activity, which receives both clicks.
     */
    public interface EmergencyBarListener
    {
        void onEmergencyButtonClicked();
        void onTeamButtonClicked();
    }
}
