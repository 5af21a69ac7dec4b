/*
 * Runs the app's main screen. It builds the root menu and emergency bar fragments and routes every
 * action URI to its handler: calls, alarms, content pages, submenus, mailbox, login, registration
 * and browser links. Most handlers end in a fragment transaction on the main container with a
 * back-stack entry. Each action URI is built from the injected ConfigManager and
 * AuthenticationContext by combining the selected token, content filter and org unit id. Local
 * broadcast receivers are active only between onResume and onPause, and they pass config, org
 * unit, team and resource events on to registered fragments. onStart starts a config update,
 * creates notification channels, asks for permissions and registration, and starts geofencing.
 * Intents may carry a login token, a new host or an initial action.
 */
package ch.calrerix.notfall.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.calrerix.notfall.android.alarm.AlarmService;
import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.Action;
import ch.calrerix.notfall.android.config.Button;
import ch.calrerix.notfall.android.config.ColorScheme;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdateReceiver;
import ch.calrerix.notfall.android.config.ConfigUpdateService;
import ch.calrerix.notfall.android.config.Entry;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.Menu;
import ch.calrerix.notfall.android.config.MenuItem;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.config.OrgUnit;
import ch.calrerix.notfall.android.config.Register;
import ch.calrerix.notfall.android.config.ResourceDownloadReceiver;
import ch.calrerix.notfall.android.config.Team;
import ch.calrerix.notfall.android.location.GeofenceLocation;
import ch.calrerix.notfall.android.location.LocationProvider;
import ch.calrerix.notfall.android.messaging.MailboxService;
import ch.calrerix.notfall.android.playservices.PlayServiceDetection;
import ch.calrerix.notfall.android.tasks.LogPhoneCallTask;
import ch.calrerix.notfall.android.tasks.SendAlarmToTeamTask;
import ch.calrerix.notfall.android.ui.AlertDialogUtil;
import ch.calrerix.notfall.android.ui.ColorSchemeApplier;
import ch.calrerix.notfall.android.ui.ToastHelper;
import ch.calrerix.notfall.android.util.CallHelper;
import ch.calrerix.notfall.android.util.PreferenceHelper;
import ch.calrerix.notfall.android.util.RegistrationQuestionStatus;
import ch.calrerix.notfall.android.util.UriHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import timber.log.Timber;

/**
 * Implements the listener interfaces of its child fragments and dialogs, so fragment callbacks
 * arrive here and are turned into handleActionUrl calls, config manager changes or fragment
 * transactions.
 */
public class MainActivity extends FragmentActivity implements
        EmergencyCallFragment.EmergencyCallDialogFragmentListener,
        CrisisResponseTeamFragment.CrisisResponseTeamFragmentListener,
        NavigationRootFragment.MainMenuFragmentListener,
        NavigationFragment.NavigationFragmentListener,
        NavigationBoxFragment.NavigationBoxFragmentListener,
        SelectOrgUnitDialogFragment.SelectOrgUnitDialogFragmentListener,
        SelectCrisisResponseTeamDialogFragment.SelectCrisisResponseTeamDialogFragmentListener, ActionUrlHandler,
        HeaderBarFragment.HeaderBarListener, UserInformationFragment.UserInformationListener, ConfigChangeNotifier,
        EmergencyBarFragment.EmergencyBarListener, OnNavigationChangedListener {

    static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Result code 1 is only logged in onRequestPermissionsResult; the location requests made in
     * this class use PERMISSION_REQUEST_LOCATION instead.
     */
    static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    /**
     * Bundle key under which onRestoreInstanceState looks for a LocationProvider.
     */
    static final String SIMPLE_LOCATION_PROVIDER_KEY = "simpleLocationProvider";
    /**
     * Shared by the combined location request and by the later separate background-location
     * request, so one switch case handles both results.
     */
    static final int PERMISSION_REQUEST_LOCATION = 1432;
    /**
     * onRequestPermissionsResult has no case for this code, so the notification result goes to the
     * default branch.
     */
    static final int PERMISSION_REQUEST_NOTIFICATION = 1433;

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Action of the local broadcast that carries a new message text. It is built from the package
     * name, so a sender must use exactly this string and put the text under EXTRA_MESSAGE, or
     * newMessagesReceiver drops the broadcast.
     */
    public static final String BROADCAST_NEW_MESSAGE_RECEIVED = MainActivity.class.getPackage().getName() + ".NEW_MESSAGES_RECEIVED_EVENT";

    private static final String PREFIX = MainActivity.class.getName();

    /**
     * Holds an action URI string that onResumeFragments handles once and then removes; both extras
     * are prefixed with the full class name.
     */
    public static final String EXTRA_INITIAL_ACTION = PREFIX + ".INITIAL_ACTION";
    public static final String EXTRA_MESSAGE = PREFIX + ".MESSAGE";

    /**
     * Static, so it lasts as long as the process. Once onStart has shown the registration prompt,
     * a recreated activity does not show it again until the process restarts.
     */
    public static boolean didAskForRegister = false;

    @Inject
    public AuthenticationContext authenticationContext;

    @Inject
    public ConfigManager configManager;

    @Inject
    public FileResourceManager fileResourceManager;

    @Inject
    public MailboxService mailboxService;

    /**
     * Restored from saved state or created lazily in onResume; the alarm and call-log paths read
     * coordinates from it, and onPause and onStop call stopUpdates on it without a null check.
     */
    private LocationProvider locationProvider;
    /**
     * Set by onTokenChanged; the next dismissPopupFragments or onCloseClicked pops to the root
     * menu and clears it.
     */
    private boolean mustGoToRootView;
    /**
     * Last login token handed to ConfigUpdateService. onStart compares the intent's token with it,
     * so one token forces only one update even when onNewIntent and onStart both see it.
     */
    private String newlyReceivedLoginToken = null;
    /**
     * Fragments registered through registerForConfigChangeNotifications; because it is a set,
     * registering the same fragment twice still gives it one notification per event.
     */
    private HashSet<ConfigAwareFragment> configAwareFragments = new HashSet<>();

    /**
     * Asks the manager on every call instead of keeping a copy, so callers see config replaced by
     * the update service.
     */
    private NotfallConfig getConfig() {
        return configManager.getConfig();
    }
    /**
     * Moment the version check last passed its six-hour gate; null until the first check.
     */
    private Date askedForUpgrade = null;
    public ViewGroup emergencyBar;


    /**
     * Shows the text of a new-message broadcast in an info dialog. Intents without EXTRA_MESSAGE
     * are ignored, so an empty broadcast opens nothing.
     */
    private BroadcastReceiver newMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (message == null) {
                return;
            }

            // The dialog is created through runOnUiThread, which runs the task at once when
            // already on the UI thread and posts it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlarmMessage(message);
                }
            });
        }
    };

    /**
     * Unlike the config events, resource downloads reach only the fragment currently in
     * fragment_container, and only if it implements ConfigAwareFragment.
     */
    private ResourceDownloadReceiver resourceDownloadReceiver = new ResourceDownloadReceiver() {
        @Override
        public void onResourcesDownloaded() {
            ConfigAwareFragment fragment = getConfigAwareFragment();
            if (fragment != null) {
                fragment.onResourcesDownloaded();
            }
        }
    };

    /**
     * Sends config events out: config, org unit and team changes go to every registered fragment.
     * A token change only marks the root view as pending, and version checks and failed
     * registrations open dialogs here.
     */
    private ConfigUpdateReceiver configUpdateReceiver = new ConfigUpdateReceiver() {
        @Override
        public void onConfigUpdated() {
            for (ConfigAwareFragment fragment : configAwareFragments) {
                fragment.onConfigChanged();
            }
        }

        @Override
        public void onTokenChanged() {
            // Marks the change instead of popping at once; the pop happens on the next popup
            // dismissal or close click.
            mustGoToRootView = true;
        }

        @Override
        public void onOrgUnitChanged() {
            for (ConfigAwareFragment fragment : configAwareFragments) {
                fragment.onSelectedOrgUnitChanged();
            }
        }

        @Override
        public void onTeamChanged() {
            for (ConfigAwareFragment fragment : configAwareFragments) {
                fragment.onSelectedTeamChanged();
            }
        }

        @Override
        public void onVersionCheckRequired() {
            checkVersion();
        }

        @Override
        public void onRegistrationFailed() {
            showRegistrationFailedDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((NotfallApplication)getApplication()).DiContainer().inject(this);

        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores these fragments from saved state, so adding
        // them again would create duplicates.
        if (savedInstanceState == null) {
            // The root menu is added without a back-stack entry, so popToRoot, which pops every
            // entry, always returns to it. It is tagged with NavigationRootFragment's class name
            // although it is a NavigationBoxFragment.
            NavigationBoxFragment mainMenu = NavigationBoxFragment.newInstance(getConfig().getMainMenu(), null, true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mainMenu, NavigationRootFragment.class.getName())
                    .commit();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.emergency_bar_container, new EmergencyBarFragment())
                    .commit();
        }

        // Missing Play services only shows a message; startup continues either way.
        if (!PlayServiceDetection.isServiceAvailable(this)) {
            PlayServiceDetection.showPlayRequiredMessage(this);
        }


        // Runs the commits above synchronously so the fragments exist before onStart and onResume
        // look them up.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore LocationProvider
        locationProvider = savedInstanceState.getParcelable(SIMPLE_LOCATION_PROVIDER_KEY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A login extra on a new intent forces a config update with that token at once; the token
        // is kept so onStart does not send it again.
        newlyReceivedLoginToken = getLoginTokenFromIntent(intent);
        if (newlyReceivedLoginToken != null) {
            Timber.i("onNewIntent: Login token received, forcing configuration update with new token");
            ToastHelper.makeToast(this, configManager.getConfig().getTexts().getText("LoginTokenUpdated"), Toast.LENGTH_LONG).show();
            startService(ConfigUpdateService.buildConfigUpdateIntent(getApplicationContext(), newlyReceivedLoginToken));
        }

        // Handled after the token so a host extra on the same intent still switches the config
        // URL.
        checkAndChangeMasterhost(intent);

        // Storing the new intent makes onStart and onResumeFragments read its extras (token, host,
        // initial action) instead of the launch intent's.
        setIntent(intent);
    }

    /**
     * Points the config at another host. It keeps the scheme, encoded path and query of the
     * config_url resource and replaces only the host. Example: with host h and a config_url of
     * scheme https, path /c and query v=2, the result is https with host h, path /c and query v=2.
     * It then clears the auth context and config and stores the new URL. Any exception is logged
     * and swallowed.
     */
    private void checkAndChangeMasterhost(Intent intent) {
        String newHost = getMasterhostFromIntent(intent);
        if (newHost != null) {
            try {
                PreferenceHelper prefHelper = new PreferenceHelper(this.getApplicationContext());
                Uri prevUri = Uri.parse(this.getString(R.string.config_url));
                Uri newUri = Uri.parse(prevUri.getScheme() + "://" + newHost).buildUpon()
                        .encodedPath(prevUri.getEncodedPath())
                        .build();

                // Parameters are copied one by one with getQueryParameter, which returns the first
                // value, so a name repeated in config_url is copied only once.
                for (String name : prevUri.getQueryParameterNames()) {
                    newUri = newUri.buildUpon().appendQueryParameter(name, prevUri.getQueryParameter(name)).build();
                }

                // Clearing happens before the new URL is saved, so no token or config from the old
                // host stays next to the new URL.
                authenticationContext.clear();
                configManager.clear();

                prefHelper.setPrefConfigUrl(newUri);
                // handled once: a later onStart with the same intent keeps the login
                intent.removeExtra("masterhost");
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    private void requestPermissions() {
        // Nothing is shown when the geofence check reports its permissions as present.
        boolean hasPermissionRequest = GeofenceLocation.INSTANCE().checkRequiredPermission();
        if (!hasPermissionRequest) {
            boolean shouldRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(

                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // The "location" flag records that the explanation was shown once. After that, the
            // dialog appears again only while the system says a rationale should be shown.
            if (hasPermissionRequested("location") && !shouldRequestRationale) {
                return;
            }
            // The flag is set before the dialog appears, so closing the dialog any way still
            // counts as asked.
            setPermissionRequested("location");
            final NotfallConfig config = configManager.getConfig();

            String infoText = config.getTexts().getText("Ortungsinformation");
            String buttonText = config.getTexts().getText("Ok");


            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(infoText);
            alertBuilder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<String> permissionList = new ArrayList<String>();

                        // Up to API 29, background and fine location go into one request,
                        // background first. On later versions only fine location is asked here,
                        // and background location is requested from onRequestPermissionsResult.
                        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                            }
                        }
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        // When everything is already granted no request is made and the dialog
                        // only closes.
                        if (!permissionList.isEmpty()) {
                            ActivityCompat.requestPermissions(MainActivity.this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_LOCATION);
                        }
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alertBuilder.create();
            dialog.show();

        }
    }

    /**
     * Both helpers use the private "preference" file keyed by feature name; a feature never set
     * reads as false.
     */
    private Boolean hasPermissionRequested(String feature) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(feature, false);
    }

    private void setPermissionRequested(String feature) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "preference", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(feature, true).apply();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.i(MainActivity.class.getSimpleName(),
                "onRequestPermissionResult called with requestCode = " + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_FINE_LOCATION:
                Timber.i("Permission for ACCESS_FINE_LOCATION requested.");
                break;
            case PERMISSION_REQUEST_LOCATION:
                // an interrupted request returns empty arrays
                if (permissions.length == 0) {
                    break;
                }
                // On API 30 and later the first result is for fine location, so background
                // location is then asked in a second request with the same code. That request's
                // result comes back with background as permissions[0], which skips this branch.
                // Geofencing loads whenever the last grant result is a grant.
                if (permissions[0].equals(Manifest.permission
                        .ACCESS_FINE_LOCATION)) {
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_LOCATION);
                        }
                    }
                }
                // fine location is requested last, after background location up to API 29
                if (grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                    Timber.i("Permission for ACCESS_FINE_LOCATION granted. Load Genfence");
                    // loadGeofencing asks again through requestPermissions, but its check passes
                    // once the permissions are granted.
                    loadGeofencing();
                }
                break;


            default:
                // handle all other permission request results with the base behaviour
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates a channel with lights, red light colour, vibration, badge and do-not-disturb bypass
     * at the given importance; the API level annotation matches NotificationChannel, which exists
     * from Android O.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, String channelName, int importance) {

        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setBypassDnd(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLightColor(Color.RED);
        notificationManager.createNotificationChannel(notificationChannel);


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both the default and the alarm channel use high importance and take their id and
            // name from string resources. They are created on every start; creating an existing id
            // again keeps the user's settings for it.
            String message = getString(R.string.default_notification_channel_id);
            String description = getString(R.string.default_notification_channel_name);
            createChannel(message, description, NotificationManager.IMPORTANCE_HIGH);
            String channelId = getString(R.string.alarm_notification_channel_id);
            String channelDescription = getString(R.string.alarm_notification_channel_name);
            createChannel(channelId, channelDescription, NotificationManager.IMPORTANCE_HIGH);
        }

        promptForPushPermission();

        // The launch intent's token is sent only if it differs from the last token sent; otherwise
        // a plain update request built with false is started.
        String newLoginToken = getLoginTokenFromIntent(getIntent());
        if (newLoginToken != null && !newLoginToken.equals(newlyReceivedLoginToken)) {
            Timber.i("onStart: Login token received, forcing configuration update with new token");
            ToastHelper.makeToast(this, configManager.getConfig().getTexts().getText("LoginTokenUpdated"), Toast.LENGTH_LONG).show();
            startService(ConfigUpdateService.buildConfigUpdateIntent(getApplicationContext(), newLoginToken));
            newlyReceivedLoginToken = newLoginToken;
        } else {
            startService(ConfigUpdateService.buildConfigUpdateIntent(getApplicationContext(), false));
        }

        checkAndChangeMasterhost(getIntent());

        // The registration prompt appears only when no token arrives and none is stored, and at
        // most once per process.
        if (!MainActivity.didAskForRegister) {
            if (newLoginToken == null && authenticationContext.getSelectedToken() == null) {
                promptForRegistration();
                MainActivity.didAskForRegister = true;
            }
        }

        // Runs on every start, so the location explanation and tracking are checked each time the
        // screen becomes visible.
        loadGeofencing();
    }

    private void promptForPushPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU); older
        // versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            boolean needRequest = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.POST_NOTIFICATIONS);
            Log.i("MAIN", "Push Status is: " + needRequest);

            if(!needRequest) {
                Log.i("MAIN", "Request for Permission");
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_NOTIFICATION);
            }

        }
    }

    private void loadGeofencing() {
        // Initialize runs before requestPermissions and the check. Tracking starts only when the
        // check passes after the prompt; otherwise it waits for onRequestPermissionsResult to call
        // this method again.
        GeofenceLocation.INSTANCE().initialize(this);
        requestPermissions();
        boolean hasPermissionRequest = GeofenceLocation.INSTANCE().checkRequiredPermission();
        if (!hasPermissionRequest) {
            Log.d("MainActivity", "Missing permission for Geofence. Cancel Start Service");
            return;
        }
        GeofenceLocation.INSTANCE().startTacking();
    }

    /**
     * Chooses the alert from the stored status: NEVER_ASKED shows the first-time register alert,
     * ASK_LATER shows the reminder alert, and any other status shows nothing.
     */
    private void promptForRegistration() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
        RegistrationQuestionStatus status = preferenceHelper.getRegistrationQuestionStatus();

        NotfallConfig config = getConfig();

        final Register register;

        if (status == RegistrationQuestionStatus.NEVER_ASKED) {
            register = config.getAlerts().getRegisterFirst();
        } else if (status == RegistrationQuestionStatus.ASK_LATER) {
            register = config.getAlerts().getRegister();
        } else {
            return;
        }

        // The status is written before the dialog is shown. Only a register action (which resets
        // it to NEVER_ASKED) or a reminder action (ASK_LATER) lets a later prompt appear.
        preferenceHelper.setRegistrationQuestionStatus(RegistrationQuestionStatus.DO_NOT_ASK_AGAIN);

        // Buttons are mapped by position: 0 negative, 1 positive, 2 neutral; entries beyond three
        // are ignored, and a button without an action just closes the dialog.
        final List<Button> buttons = register.getButtons();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(register.getTitel());
        builder.setMessage(register.getText());

        if (buttons.size() > 0) {
            final Button button = buttons.get(0);
            builder.setNegativeButton(button.getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String buttonAction = button.getAction();
                    if (buttonAction != null) {
                        handleActionUrl(Uri.parse(buttonAction));
                    }
                }
            });
        }

        if (buttons.size() > 1) {
            final Button button = buttons.get(1);
            builder.setPositiveButton(button.getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String buttonAction = button.getAction();
                    if (buttonAction != null) {
                        handleActionUrl(Uri.parse(buttonAction));
                    }
                }
            });
        }

        if (buttons.size() > 2) {
            final Button button = buttons.get(2);
            builder.setNeutralButton(button.getText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String buttonAction = button.getAction();
                    if (buttonAction != null) {
                        handleActionUrl(Uri.parse(buttonAction));
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void stopAlarmService() {
        stopService(new Intent(this, AlarmService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bringing the screen to the foreground stops AlarmService every time.
        stopAlarmService();

        if (locationProvider == null) {
            locationProvider = new LocationProvider(getApplicationContext());
        }

        // Creating the provider here covers the first start and a restore that found none in the
        // bundle.
        locationProvider.startUpdates(this);

        // The receivers are registered here and removed in onPause, so config, resource and
        // message events reach the activity only while it is resumed.
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
        resourceDownloadReceiver.registerReceiver(localBroadcast);
        configUpdateReceiver.registerReceiver(localBroadcast);
        localBroadcast.registerReceiver(newMessagesReceiver, new IntentFilter(BROADCAST_NEW_MESSAGE_RECEIVED));

        ColorScheme colorScheme = getConfig().getColorScheme();
        if (colorScheme != null) {
            // The scheme is applied to the whole view tree by starting at the root view of the
            // emergency bar container.
            new ColorSchemeApplier(colorScheme).apply(findViewById(R.id.emergency_bar_container).getRootView());
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Handled here rather than in onResume so that the fragments are resumed when popToRoot
        // and the action's transactions run.
        if (getIntent().hasExtra(EXTRA_INITIAL_ACTION)) {
            String action = getIntent().getStringExtra(EXTRA_INITIAL_ACTION);
            // The extra is removed before handling, so a later resume with the same intent does
            // not repeat the action; popping to root first makes the action open on top of the
            // root menu.
            getIntent().removeExtra(EXTRA_INITIAL_ACTION);
            Timber.d("Processing initial action received in intent: " + action);

            popToRoot();
            handleActionUrl(Uri.parse(action));
        }
    }

    @Override
    protected void onPause() {
        // Undoes the registrations from onResume; receiver pairs must stay matched between the two
        // methods.
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
        resourceDownloadReceiver.unregisterReceiver(localBroadcast);
        configUpdateReceiver.unregisterReceiver(localBroadcast);
        localBroadcast.unregisterReceiver(newMessagesReceiver);

        // Assumes onResume has set locationProvider before any pause.
        locationProvider.stopUpdates();
        super.onPause();
    }

    @Override
    protected void onStop() {
        locationProvider.stopUpdates();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The checks run in order and the first match wins, so telephone URIs win over every action
     * type. An unrecognised URI returns false with nothing done, which lets the caller fall back.
     */
    @Override
    public boolean handleActionUrl(Uri actionUri) {
        // login actions carry the token as query parameter, keep it out of the log
        Timber.i("Handle action Uri: " + (UriHelper.isLoginAction(actionUri) ? actionUri.buildUpon().clearQuery().build() : actionUri));
        if (CallHelper.isTelUri(actionUri)) {
            handlePhoneAction(actionUri);
        } else if (UriHelper.isEmergencyAction(actionUri)) {
            showEmergencyCallPopupFragment(false);
        } else if (UriHelper.isCallFirstAction(actionUri)) {
            showCrisisResponseTeamsFragment(false);
        } else if (UriHelper.isAlarmAction(actionUri)) {
            handleAlarmAction(actionUri);
        } else if (UriHelper.isViewAction(actionUri)) {
            handleViewAction(actionUri);
        } else if (UriHelper.isViewOnlineAction(actionUri)) {
            handleViewActionOnline(actionUri);
        } else if (UriHelper.isMenuAction(actionUri)) {
            handleMenuAction(actionUri);
        } else if (UriHelper.isSubmenuAction(actionUri)) {
            handleSubmenuAction(actionUri);
        } else if (UriHelper.isActionList(actionUri)) {
            handleActionListAction(actionUri);
        } else if (UriHelper.isMailboxAction(actionUri)) {
            handleMailboxAction(actionUri);
        } else if (UriHelper.isLoginAction(actionUri)) {
            handleLoginAction(actionUri);
        } else if (UriHelper.isRegisterAction(actionUri)) {
            handleRegisterAction(actionUri);
        } else if (UriHelper.isRegisterReminderAction(actionUri)) {
            handleRegisterReminderAction(actionUri);
        } else if (UriHelper.isBrowserAction(actionUri)) {
            handleBrowserAction(actionUri);
        } else if (UriHelper.isVoidAction(actionUri)) {
            handleVoidAction();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleActionPath(List<Uri> actionPath) {
        NotfallConfig config = getConfig();
        // An empty path resets navigation to the root menu and counts as handled.
        if (actionPath.size() == 0) {
            popToRoot();
            return true;
        }

        // The walk starts from the root menu, so the path is resolved against the main menu no
        // matter where the user was.
        popToRoot();
        Menu currentMenu = config.getMainMenu();
        MenuItem lastFoundMenuItem = null;

        for (Uri actionUri: actionPath) {
            if (UriHelper.isSubmenuAction(actionUri)) {
                // Menu items are looked up with the current token, content filter and org unit id,
                // the same values used to build the URIs shown in menus.
                MenuItem menuItem = currentMenu.getMenuItemForAction(actionUri, authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), configManager.getSelectOrgUnitIdAsString());
                if (menuItem == null) {
                    Timber.w("Invalid path specification, action uri not found in menu: " + actionUri);
                    // An invalid step ends the walk but keeps the screens already pushed, and the
                    // method still returns true.
                    break;
                }

                displayMenuItemFromMenu(menuItem, lastFoundMenuItem, false);

                // After a submenu step the next lookup searches that submenu. A view step leaves
                // the menu unchanged, so a step after it searches the same menu; other action
                // types in the path are skipped.
                currentMenu = config.getSubMenus().getSubMenu(actionUri);
                lastFoundMenuItem = menuItem;
            }
            else if (UriHelper.isViewAction(actionUri) || UriHelper.isViewOnlineAction(actionUri)) {
                MenuItem menuItem = currentMenu.getMenuItemForAction(actionUri, authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), configManager.getSelectOrgUnitIdAsString());
                if (menuItem == null) {
                    Timber.w("Invalid path specification, action uri not found in menu: " + actionUri);
                    break;
                }
                displayMenuItemFromMenu(menuItem, lastFoundMenuItem, false);
            }
        }

        return true;
    }

    /**
     * The number is dialled first, then the call is logged in the background with the current
     * location.
     */
    private void handlePhoneAction(Uri actionUri) {
        CallHelper.dialNumber(this, actionUri);
        doLogPhoneCallAsync(actionUri);
    }

    private void handleAlarmAction(Uri actionUri) {
        // Missing team or org unit become empty ids, which make the placeholder check below fail
        // when a parameter needs them.
        Team selectedTeam = configManager.getSelectedTeamForCurrentContext();
        String selectedTeamId = selectedTeam == null ? "" : String.valueOf(selectedTeam.getId());

        OrgUnit selectedOrgUnit = configManager.getSelectedOrgUnit();
        String selectedOrgUnitId = selectedOrgUnit == null ? "" : String.valueOf(selectedOrgUnit.getId());

        Location location = locationProvider.getCurrentLocation();
        // Location is sent as latitude;longitude;accuracy, for example 47.1;8.5;12.0, or as an
        // empty string when no fix is known.
        String sLocation = location == null ? "" :
                String.valueOf(location.getLatitude()) + ";" +
                String.valueOf(location.getLongitude()) + ";" +
                String.valueOf(location.getAccuracy());

        // Each query value gets its placeholders replaced. Example: with team id 7 and org unit id
        // 3, a parameter "__KRISENTEAM__-__STANDORT__" becomes "7-3"; String.replace changes every
        // occurrence.
        Map<String, String> parameterMap = new HashMap<>(8);
        for (String key : actionUri.getQueryParameterNames()) {
            String value = actionUri.getQueryParameter(key);

            // One parameter that needs a missing team or org unit aborts the whole action with an
            // error dialog, so no partial alarm is sent.
            if ((value.indexOf("__KRISENTEAM__") >= 0 && selectedTeamId == "") ||
                    (value.indexOf("__STANDORT__") >= 0 && selectedOrgUnitId == "")) {
                Timber.w("Alarm action requested from content, but no selected org unit");
                NotfallConfig config = configManager.getConfig();
                AlertDialogUtil.showErrorMessage(
                        this,
                        config.getTexts().getText("MissingOrganisation"),
                        config.getTexts().getText("Ok"));
                return;
            }

            value = value.replace("__KRISENTEAM__", selectedTeamId);
            value = value.replace("__STANDORT__", selectedOrgUnitId);
            value = value.replace("__LOCATION__", sLocation);

            parameterMap.put(key, value);
        }

        // A "dialogtitel" parameter makes the user confirm or write a text before sending; without
        // it the alarm goes out at once.
        if (parameterMap.containsKey("dialogtitel")) {
            promptUserForAlarmMessage(parameterMap);
        } else {
            doSendAlarmToTeamsAsync(parameterMap);
        }
    }

    private void handleLoginAction(Uri actionUri) {
        String token = actionUri.getQueryParameter("token");
        // A missing or empty token is ignored without feedback.
        if (token != null && token.length() > 0) {
            Timber.i("onStart: Login token received, forcing configuration update with new token");
            ToastHelper.makeToast(this, configManager.getConfig().getTexts().getText("LoginTokenUpdated"), Toast.LENGTH_LONG).show();
            startService(ConfigUpdateService.buildConfigUpdateIntent(getApplicationContext(), token));
            // Remembered so onStart does not send the same token again if the current intent
            // carries it.
            newlyReceivedLoginToken = token;
        }
    }

    private void handleRegisterAction(Uri actionUri) {
        // Reset to NEVER_ASKED so a later registration prompt shows the first-time alert again,
        // then the register page opens in the settings fragment.
        new PreferenceHelper(getApplicationContext())
                .setRegistrationQuestionStatus(RegistrationQuestionStatus.NEVER_ASKED);
        openSettingsFragement(SettingsFragment.newInstance(Uri.parse(getConfig().getRegisterUrl().getAction())));
    }

    private void handleRegisterReminderAction(Uri actionUri) {
        // Only changes the stored status to ASK_LATER, which makes the next prompt use the
        // reminder alert; no screen changes.
        new PreferenceHelper(getApplicationContext())
                .setRegistrationQuestionStatus(RegistrationQuestionStatus.ASK_LATER);
    }

    private void handleVoidAction() {
        popToRoot();
    }

    private void handleActionListAction(Uri actionUri) {
        // The action name is the URI path without its leading slash, for example path "/info"
        // looks up "info" in the config's action list.
        String actionName = actionUri.getPath();
        if (actionName != null && actionName.startsWith("/")) {
            actionName = actionName.substring(1);
        }

        String action = configManager.getConfig().getActionList().getAction(actionName);
        if (action != null) {
            String selectedToken = authenticationContext.getSelectedToken();
            Set<String> currentFilter = configManager.getCurrentContentFilter();
            OrgUnit selectedOrgUnit = configManager.getSelectedOrgUnit();
            String selectedOrgUnitId = selectedOrgUnit == null ? "" : String.valueOf(selectedOrgUnit.getId());

            // The listed action is expanded with token, filter and org unit id and then handled
            // recursively; unknown names or unbuildable URIs do nothing.
            Uri listedActionUri = UriHelper.getActionUri(action, selectedToken, currentFilter, selectedOrgUnitId);
            if (listedActionUri != null) {
                handleActionUrl(listedActionUri);
            }
        }
    }

    private void handleMailboxAction(Uri actionUri) {
        // A teams filter in the URI switches the org unit first, so the mailbox URL below is built
        // for the new org unit. A non-numeric filter logs an error and opens nothing.
        String teamsFilter = UriHelper.getTeamsFilterFromMailboxAction(actionUri);
        if (teamsFilter != null) {
            try {
                int newTeamsFilter = Integer.parseInt(teamsFilter);
                configManager.switchToOrgUnit(newTeamsFilter);
            } catch (NumberFormatException ex) {
                Timber.e(ex,"Failed to parse teamsFilter from incoming action: " + actionUri);
                return;
            }
        }

        NotfallConfig config = configManager.getConfig();
        String mailboxUrl = config.getMailboxUrl(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), configManager.getSelectOrgUnitIdAsString());

        if (mailboxUrl == null) {
            Timber.e("Mailbox Url is not set in current configuration");
        }

        MailboxFragment fragment = MailboxFragment.newInstance(mailboxUrl, config.getMailboxTitle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        // The mailbox replaces the main container with a slide animation and an unnamed back-stack
        // entry, so back returns to the previous screen.
        transaction.replace(R.id.fragment_container, fragment, MailboxFragment.class.getName());
        transaction.addToBackStack(null).commit();
    }

    private void handleViewAction(Uri actionUri) {
        displayContent(actionUri, true);
    }

    private void handleViewActionOnline(Uri actionUri) {
        displayContentOnline(actionUri, true);
    }

    private void handleMenuAction(Uri actionUri) {
        openSettingsFragement(SettingsFragment.newInstance(actionUri));
    }

    private void handleSubmenuAction(Uri actionUri) {
        displaySubmenu(actionUri, true);
    }

    private void handleBrowserAction(Uri actionUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The action is converted by UriHelper and opened with ACTION_VIEW, leaving the choice of
        // app to the system.
        intent.setData(Uri.parse(UriHelper.convertBrowserAction(actionUri)));

        startActivity(intent);
    }


    /**
     * Joins the team descriptions with ", " and replaces every "{0}" in the message. Example:
     * teams "Nord" and "Süd" turn "Alarm an {0}" into "Alarm an Nord, Süd".
     */
    private String substituteTeamNames(List<Team> teams, String message) {
        List<String> teamNames = new ArrayList<>(teams.size());
        for (Team team : teams) {
            teamNames.add(team.getDescription());
        }

        String joinedTeamNames = StringUtils.join(teamNames, ", ");
        return message.replace("{0}", joinedTeamNames);
    }

    private void callPerson(Entry personEntry) {
        // Only the first "tel" action of the entry is dialled; an entry without one is logged and
        // nothing happens.
        List<Action> actions = personEntry.getActionsForActionType("tel");

        if (actions.isEmpty()) {
            Timber.w("Entry has no associated phone numbers: " + personEntry);
        } else {
            CallHelper.dialNumber(this, actions.get(0).getAction());
        }
    }

    private String getLoginTokenFromIntent(Intent intent) {
        return intent.getStringExtra("login");
    }

    private String getMasterhostFromIntent(Intent intent) {
        return intent.getStringExtra("masterhost");
    }

    /**
     * Pops the first back-stack entry inclusively, which removes every entry above it too and
     * leaves the root fragments added without back stack in onCreate.
     */
    private void popToRoot() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int id = getSupportFragmentManager().getBackStackEntryAt(0).getId();
            getSupportFragmentManager().popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void dismissPopupFragments() {
        // Each named popup state is popped together with everything above it;
        // popBackStackImmediate returns false when the name is not on the stack.
        if (getSupportFragmentManager().popBackStackImmediate("EmergencyCall", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            Timber.d("Popped EmergencyCall state from Fragment stack");
        }

        if (getSupportFragmentManager().popBackStackImmediate("CrisisResponseTeam", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            Timber.d("Popped CrisisResponseTeam state from Fragment stack");
        }

        if (getSupportFragmentManager().popBackStackImmediate("CrisisResponseTeams", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            Timber.d("Popped CrisisResponseTeams state from Fragment stack");
        }

        // A pending token change also pops everything to the root menu here and clears the pending
        // flag.
        if (mustGoToRootView) {
            popToRoot();
            mustGoToRootView = false;
        }
    }

    private void showEmergencyCallPopupFragment(boolean toggle) {
        // if user pressed the emergency button again while the emergency call UI is displayed,
        // close the emergency call UI
        if (toggle && getSupportFragmentManager().findFragmentByTag(EmergencyCallFragment.class.getName()) != null) {
            dismissPopupFragments();
        } else {
            dismissPopupFragments();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.fade_to_inactive, 0, R.anim.slide_out_to_bottom);
            // Added over the current screen in emergency_container rather than replacing it, with
            // the "EmergencyCall" name that dismissPopupFragments pops.
            transaction.add(R.id.emergency_container, new EmergencyCallFragment(), EmergencyCallFragment.class.getName())
                    .addToBackStack("EmergencyCall")
                    .commit();
        }
    }

    private void showCrisisResponseTeamsFragment(boolean toggle) {
        // if user pressed the team button again while the crisis response team UI is displayed,
        // close the crisis response team UI
        if (toggle && getSupportFragmentManager().findFragmentByTag(CrisisResponseTeamFragment.class.getName()) != null) {
            // Same toggle rule as the emergency popup, using the team fragment's tag.
            dismissPopupFragments();
        } else {
            dismissPopupFragments();

            OrgUnit selectedOrgUnit = configManager.getSelectedOrgUnit();
            // Without a selected org unit or with no teams for its filter, nothing is shown,
            // though open popups have already been dismissed.
            if (selectedOrgUnit == null) {
                return;
            }

            List<Team> filteredTeams = configManager.getConfig().getTeams().getTeamsFiltered(selectedOrgUnit.getTeamsFilter());
            if (filteredTeams.size() == 0) {
                return;
            } else if (filteredTeams.size() == 1) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.fade_to_inactive, 0, R.anim.slide_out_to_bottom);
                transaction.add(R.id.emergency_container, new CrisisResponseTeamFragment(), CrisisResponseTeamFragment.class.getName())
                        .addToBackStack("CrisisResponseTeam")
                        .commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.fade_to_inactive, 0, R.anim.slide_out_to_bottom);
                transaction.add(R.id.emergency_container, new CrisisResponseTeamFragment(), CrisisResponseTeamFragment.class.getName())
                        .addToBackStack("CrisisResponseTeam")
                        .commit();
            }
        }
    }

    @Override
    public void onMainMenuItemClicked(NavigationRootFragment fragment, Menu parentMenu, MenuItem clickedMenuItem) {
        // Root menu clicks have no parent item and always animate.
        displayMenuItemFromMenu(clickedMenuItem, null, true);
    }

    @Override
    public void onSettingsClicked() {
        SettingsFragment settingsFragment = SettingsFragment.newInstance(null);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        // Remove Emergency bar if it exists
        Fragment emergencyBar = getSupportFragmentManager().findFragmentById(R.id.emergency_bar_container);
        if (emergencyBar != null) {
            transaction.remove(emergencyBar);
        }

        transaction.replace(R.id.fragment_container, settingsFragment, SettingsFragment.class.getName());
        transaction.addToBackStack("SettingsMenu")
                .commit();
    }

    /**
     * Shared by menu and register actions: same animation, bar removal and "SettingsMenu"
     * back-stack name as onSettingsClicked, with a caller-built fragment.
     */
    private void openSettingsFragement(SettingsFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        // Remove EmergencyBar if it exists
        Fragment emergencyBar = getSupportFragmentManager().findFragmentById(R.id.emergency_bar_container);
        if (emergencyBar != null) {
            transaction.remove(emergencyBar);
        }

        transaction.replace(R.id.fragment_container, fragment, SettingsFragment.class.getName());
        transaction.addToBackStack("SettingsMenu")
                .commit();
    }

    @Override
    public void onAuthContextClicked() {
        // The picker reports back through onSelectOrgUnit.
        new SelectOrgUnitDialogFragment().show(getSupportFragmentManager(), "SelectOrgUnit");
    }

    @Override
    public void onSelectOrgUnit(String token, OrgUnit orgUnit) {
        // The org unit is switched by token and description; the config manager then raises the
        // org unit change that reaches registered fragments.
        configManager.switchOrgUnit(token, orgUnit.getDescription());
    }

    @Override
    public void onSubMenuItemClicked(NavigationFragment fragment, Menu fragmentMenu, MenuItem item) {
        displayMenuItemFromMenu(item, fragment.getParentMenuItem(), true);
    }

    @Override
    public void onSubMenuItemClicked(NavigationBoxFragment fragment, Menu fragmentMenu, MenuItem item) {
        displayMenuItemFromMenu(item, fragment.getParentMenuItem(), true);
    }

    @Override
    public void onDialNumberRequested(String number) {
        // The number string is parsed as a URI and goes through the same dial-and-log path as tel
        // actions.
        handlePhoneAction(Uri.parse(number));
    }

    @Override
    public void onSelectCrisisResponseTeamClicked() {
        new SelectCrisisResponseTeamDialogFragment().show(getSupportFragmentManager(), "SelectCrisisResponseTeam");
    }

    @Override
    public void onCrisisResponseTeamSelected(Team team, Boolean multipleTeams) {
        // Stores the selection; the multipleTeams flag is not read here.
        configManager.setSelectedTeam(team);
    }

    /**
     * Resolves the submenu from config; an unknown URI is logged and ignored. NAVIGATION and
     * NAVIGATION_THEMA both use NavigationFragment, NAVIGATION_BOX uses NavigationBoxFragment, and
     * any other layout throws IllegalArgumentException.
     */
    private void displaySubmenu(Uri menuUri, boolean animate) {
        NotfallConfig config = getConfig();

        Menu menu = config.getSubMenus().getSubMenu(menuUri);

        if (menu == null) {
            Timber.w("Submenu could not be resolved from config: %s", menuUri);
            return;
        }

        Fragment fragment;

        switch (menu.getLayout()) {
            case NAVIGATION:
            case NAVIGATION_THEMA:
                fragment = NavigationFragment.newInstance(menu, null);
                break;
            case NAVIGATION_BOX:
                fragment = NavigationBoxFragment.newInstance(menu, null, false);
                break;
            default:
                throw new IllegalArgumentException("Can not display a menu with layout: " + menu.getLayout());
        }


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        // Both fragment kinds share the NavigationFragment tag, and each submenu adds an unnamed
        // back-stack entry.
        transaction.replace(R.id.fragment_container, fragment, NavigationFragment.class.getName());
        transaction.addToBackStack(null).commit();
    }

    /**
     * The item's action URI is built from the current token, filter and org unit, then dispatched
     * in the order submenu, view, online view; other actions are only logged.
     */
    private void displayMenuItemFromMenu(MenuItem menuItem, MenuItem parentMenuItem, boolean animate) {
        String currentOrgUnitId = configManager.getSelectOrgUnitIdAsString();
        if (UriHelper.isSubmenuAction(menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId))) {
            displayNavigation(menuItem, parentMenuItem, animate);
        }
        else if (UriHelper.isViewAction(menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId))) {
            displayContentFromMenu(menuItem, parentMenuItem, animate);
        }
        else if (UriHelper.isViewOnlineAction(menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId))) {
            displayContentFromMenuOnline(menuItem, parentMenuItem, animate);
        }
        else {
            Timber.w("Unhandled menu item: " + menuItem);
        }
    }

    /**
     * Like displaySubmenu but passes the clicked item to the new fragment and resolves the submenu
     * from the item's built action URI.
     */
    private void displayNavigation(MenuItem menuItem, MenuItem parentMenuItem, boolean animate) {
        String currentOrgUnitId = configManager.getSelectOrgUnitIdAsString();
        NotfallConfig config = getConfig();
        Menu menu = config.getSubMenus().getSubMenu(menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId));

        if (menu == null) {
            Timber.w("Menu item could not be resolved from main menu: %s", menuItem);
            return;
        }

        Fragment fragment;

        switch (menu.getLayout()) {
            case NAVIGATION:
            case NAVIGATION_THEMA:
                fragment = NavigationFragment.newInstance(menu, menuItem);
                break;
            case NAVIGATION_BOX:
                fragment = NavigationBoxFragment.newInstance(menu, menuItem, false);
                break;
            default:
                throw new IllegalArgumentException("Can not display a menu with layout: " + menu.getLayout());
        }


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        transaction.replace(R.id.fragment_container, fragment, NavigationFragment.class.getName());
        transaction.addToBackStack(null).commit();
    }

    private void displayContentFromMenu(MenuItem menuItem, MenuItem parentMenuItem, boolean animate) {
        String currentOrgUnitId = configManager.getSelectOrgUnitIdAsString();
        // An icon named in the view action wins; otherwise the menu item's own icon resource name
        // is used.
        String iconName = UriHelper.getIconFromViewAction(menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId));

        ContentFragment contentFragment = ContentFragment.newInstance(
                menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId),
                iconName != null ? iconName : menuItem.getIconResourceName());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        transaction.replace(R.id.fragment_container, contentFragment, ContentFragment.class.getName());
        transaction.addToBackStack(null).commit();
    }

    private void displayContentFromMenuOnline(MenuItem menuItem, MenuItem parentMenuItem, boolean animate) {
        String currentOrgUnitId = configManager.getSelectOrgUnitIdAsString();
        String iconName = UriHelper.getIconFromViewAction(menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId));

        ContentOnlineFragment contentFragment = ContentOnlineFragment.newInstance(
                menuItem.getActionUri(authenticationContext.getSelectedToken(), configManager.getCurrentContentFilter(), currentOrgUnitId),
                iconName != null ? iconName : menuItem.getIconResourceName());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        // The online fragment is tagged with ContentFragment's class name here, while
        // displayContentOnline uses ContentOnlineFragment's.
        transaction.replace(R.id.fragment_container, contentFragment, ContentFragment.class.getName());
        transaction.addToBackStack(null).commit();
    }

    private void displayContent(Uri actionUri, boolean animate) {
        // Content opened from an action URI takes its icon only from the URI, which may yield
        // null.
        ContentFragment contentFragment = ContentFragment.newInstance(actionUri, UriHelper.getIconFromViewAction(actionUri));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        transaction.replace(R.id.fragment_container, contentFragment, ContentFragment.class.getName());
        transaction.addToBackStack(null).commit();
    }

    private void displayContentOnline(Uri actionUri, boolean animate) {
        ContentOnlineFragment contentFragment = ContentOnlineFragment.newInstance(actionUri, UriHelper.getIconFromViewAction(actionUri));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        transaction.replace(R.id.fragment_container, contentFragment, ContentOnlineFragment.class.getName());
        transaction.addToBackStack(null).commit();
    }

    /**
     * Returns the title of the navigation-aware fragment in the main container, or an empty string
     * when there is none.
     */
    private String getActionBarTitle() {
        NavigationAwareFragment fragment = getNavigationAwareFragment();

        return fragment != null
                ? fragment.getNavigationTitle()
                : "";
    }

    /**
     * Looks only at fragment_container, so popups in emergency_container are never returned.
     */
    private NavigationAwareFragment getNavigationAwareFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment != null && (fragment instanceof NavigationAwareFragment)
                ? (NavigationAwareFragment)fragment
                : null;
    }

    private ConfigAwareFragment getConfigAwareFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment != null && (fragment instanceof ConfigAwareFragment)
                ? (ConfigAwareFragment)fragment
                : null;
    }

    @Override
    public void onBackPressed() {
        // The current navigation fragment gets the first chance; when it returns false, or there
        // is none, the default back behaviour pops the stack or closes the activity.
        NavigationAwareFragment navFragment = getNavigationAwareFragment();

        if (navFragment != null) {
            if (! navFragment.handleBack(false)) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showAlarmMessage(String message) {
        AlertDialogUtil.showInfoMessage(
                this,
                getConfig().getTexts().getText("Message_Titel"),
                message,
                getConfig().getTexts().getText("Ok"));
    }

    /**
     * Synchronized because askedForUpgrade is read and written without other guards.
     */
    private synchronized void checkVersion() {
        // Example: after asking at 10:00, a check at 14:00 has a limit of 08:00, so it returns; at
        // 16:30 the limit is 10:30, 10:00 is before it, and the check runs again.
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.HOUR, -6);
        // ask at most once every six hours
        if (askedForUpgrade != null && !askedForUpgrade.before(limit.getTime())) {
            return;
        }
        // The timestamp is set before comparing versions, so a passing check also waits six hours.
        askedForUpgrade = Calendar.getInstance().getTime();
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry for the app itself is treated as impossible and rethrown
            // unchecked.
            throw new IllegalStateException("Unable to determine version code", e);
        }
        int versionCode = pInfo.versionCode;
        // A prompt appears only when the configured minimum version code is strictly above the
        // installed one.
        if (getConfig().getAppUpdates().getMinimalAppVersion() > versionCode) {
            promptUserForUpgrade();
        }
    }

    private void promptUserForUpgrade() {
        final NotfallConfig config = getConfig();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button opens the configured update action with ACTION_VIEW; cancel only
        // closes.
        builder.setMessage(config.getTexts().getText("UpdateText"));

        builder.setPositiveButton(config.getTexts().getText("Update"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // open the configured update action
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(config.getAppUpdates().getUpdateAction()));
                startActivity(intent);
            }
        });

        builder.setNegativeButton(config.getTexts().getText("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void showRegistrationFailedDialog() {

        // Error dialog with configured texts, shown when the config update reports a failed
        // registration.
        AlertDialogUtil.showErrorMessage(
                this,
                configManager.getConfig().getTexts().getText("RegistrierungUngueltig"),
                configManager.getConfig().getTexts().getText("Ok"));
    }

    private void promptUserForAlarmMessage(final Map<String, String> parameterMap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true);

        // The dialog title parameter becomes the dialog message. Without "dialogtext" the user
        // writes a message; with it, that fixed text is shown and the parameters are sent
        // unchanged.
        builder.setMessage(parameterMap.get("dialogtitel"));

        String dialogText = parameterMap.get("dialogtext");
        if (dialogText == null) {
            View messageView = getLayoutInflater().inflate(R.layout.dialog_alarm_message_prompt, null);

            EditText messageTextBox = (EditText)messageView.findViewById(R.id.alarm_message_edit_text);
            messageTextBox.setHint(configManager.getConfig().getTexts().getText("Message_TextBoxPlaceholder"));

            builder.setView(messageView);

            builder.setPositiveButton(configManager.getConfig().getTexts().getText("Send"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AlertDialog dlg = (AlertDialog)dialog;
                    EditText txtMessage = (EditText)dlg.findViewById(R.id.alarm_message_edit_text);
                    // An empty text sends nothing; the dialog still closes, since AlertDialog
                    // buttons dismiss by default.
                    if (txtMessage.length() > 0) {
                        String message = txtMessage.getText().toString();

                        // Every value containing "__TEXT__" gets the typed message, for example
                        // "Notfall: __TEXT__" with "Feuer" becomes "Notfall: Feuer". Putting a
                        // value for an existing key does not change the key set during iteration.
                        for (String key : parameterMap.keySet()) {
                            String value = parameterMap.get(key);
                            if (value.contains("__TEXT__")) {
                                value = value.replace("__TEXT__", message);
                                parameterMap.put(key, value);
                            }
                        }

                        doSendAlarmToTeamsAsync(parameterMap);
                        dialog.dismiss();
                    }
                }
            });

        } else {
            View messageView = getLayoutInflater().inflate(R.layout.dialog_alarm_message_predefined_text, null);

            TextView messageTextBox = (TextView)messageView.findViewById(R.id.alarm_message_text_view);
            messageTextBox.setText(dialogText);

            builder.setView(messageView);

            builder.setPositiveButton(configManager.getConfig().getTexts().getText("Send"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // With predefined text, any "__TEXT__" placeholder is left as it is.
                    doSendAlarmToTeamsAsync(parameterMap);
                    dialog.dismiss();
                }
            });
        }

        // Cancel closes the dialog without sending; the dialog is also cancelable by back.
        builder.setNegativeButton(configManager.getConfig().getTexts().getText("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private void doSendAlarmToTeamsAsync(Map<String, String> parameterMap) {
        // An indeterminate progress dialog is created here and handed to the task together with
        // the mailbox service and config manager.
        ProgressDialog progressDialog = ProgressDialog.show(
                this,
                getConfig().getTexts().getText("InProgress"),
                configManager.getConfig().getTexts().getText("Message_Sending"),
                true);

        SendAlarmToTeamTask task = new SendAlarmToTeamTask(mailboxService, progressDialog, configManager, this);
        task.execute(parameterMap);
    }

    /**
     * Logs a call in the background as type "3" with the dialled URI, the selected token and a UTC
     * ISO timestamp from Joda-Time.
     */
    private void doLogPhoneCallAsync(Uri actionUri) {
        Location location = locationProvider.getCurrentLocation();

        Map<String, String> parameterMap = new HashMap<>(8);
        parameterMap.put("Timestamp", DateTime.now(DateTimeZone.UTC).toString());
        parameterMap.put("Token", authenticationContext.getSelectedToken());
        parameterMap.put("Type", "3");
        parameterMap.put("Action", actionUri.toString());
        // Absent values are stored as null entries instead of being left out; without a location
        // fix, all three coordinates are null.
        parameterMap.put("JsonMetadata", null);
        parameterMap.put("Latitude", location != null ? String.valueOf(location.getLatitude()) : null);
        parameterMap.put("Longitude", location != null ? String.valueOf(location.getLongitude()) : null);
        parameterMap.put("Accuracy", location != null ? String.valueOf(location.getAccuracy()) : null);

        LogPhoneCallTask task = new LogPhoneCallTask(configManager);
        task.execute(parameterMap);
    }

    @Override
    public void onReturnToPreviousClicked() {
        NavigationAwareFragment navFragment = getNavigationAwareFragment();

        // The navigation fragment handles the back step first (true marks the header back button);
        // if it declines and the stack has entries, one entry is popped immediately. Without such
        // a fragment the pop is queued asynchronously.
        if (navFragment != null && !navFragment.handleBack(true)) {
            FragmentManager fragMan = getSupportFragmentManager();
            if (fragMan.getBackStackEntryCount() > 0) {
                fragMan.popBackStackImmediate();
            }
        } else if (navFragment == null) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSwitchScenariosClicked() {
        Log.d(this.getClass().getName(), "Scenario Switch Event received");
        NavigationAwareFragment navFragment = getNavigationAwareFragment();

        // Acts as a toggle: when the scenarios screen is open, or no navigation fragment is shown,
        // the click pops one entry instead of opening the screen.
        if (navFragment == null || navFragment instanceof  CrisisScenarioFragment){
            getSupportFragmentManager().popBackStack();
        } else {
            // The header shows its loading indicator before the scenarios URL is built.
            HeaderBarFragment.SetLoadingIndicator(
                    getApplicationContext(),
                    true,
                    "App.Krisenszenarien");
            NotfallConfig config = configManager.getConfig();

            String selectedToken = authenticationContext.getSelectedToken();
            Set<String> currentFilter = configManager.getCurrentContentFilter();
            OrgUnit selectedOrgUnit = configManager.getSelectedOrgUnit();
            String selectedOrgUnitId = selectedOrgUnit == null ? "" : String.valueOf(selectedOrgUnit.getId());

            // The URL is built from token, filter and org unit id; a missing config entry is only
            // logged.
            Uri scenariosUri = config.getKrisenszenarienUrl(selectedToken, currentFilter, selectedOrgUnitId);
            if (scenariosUri == null) {
                Log.w("Crisis Scenarios", "Tried to show crisis scenarios but element in config was null.");
            } else {
                CrisisScenarioFragment fragment = CrisisScenarioFragment.newInstance(scenariosUri, config.getKrisenszenarienTitel());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_to_bottom,
                        R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                transaction.replace(R.id.fragment_container, fragment, CrisisScenarioFragment.class.getName());
                // Scenarios slide in from the top under the "CrisisScenariosLoad" back-stack name.
                transaction.addToBackStack("CrisisScenariosLoad").commit();
            }
        }
    }

    @Override
    public void onCloseClicked() {
        // A pending token change makes close return to the root menu instead of popping one entry.
        if (mustGoToRootView) {
            popToRoot();
            mustGoToRootView = false;
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void registerForConfigChangeNotifications(ConfigAwareFragment fragment) {
        // Fragments call this to join configAwareFragments and receive config, org unit and team
        // change callbacks.
        configAwareFragments.add(fragment);
    }

    @Override
    public void unregisterForConfigChangeNotifications(ConfigAwareFragment fragment) {
        // Removing a fragment that was never registered does nothing.
        configAwareFragments.remove(fragment);
    }

    @Override
    public void onEmergencyButtonClicked() {
        // Passes toggle true so a second press closes the open emergency popup.
        showEmergencyCallPopupFragment(true);
    }

    @Override
    public void onTeamButtonClicked() {
        showCrisisResponseTeamsFragment(true);
    }

    void dumpFragmentBackStack() {
    }

    @Override
    public void onNavigationChanged(NavigationAwareFragment source, String applicationIconResourceName, String title, String scenarioSwitcherIcon, boolean canClose, boolean showBackButton) {
        // The header may be absent, in which case navigation changes are dropped; otherwise it
        // gets title, icons, close and back flags and the current colour scheme.
        HeaderBarFragment headerBarFrag = (HeaderBarFragment)getSupportFragmentManager().findFragmentById(R.id.header_bar_container);
        if (headerBarFrag != null) {
            headerBarFrag.updateState(title, applicationIconResourceName, scenarioSwitcherIcon, configManager.getConfig().getColorScheme(), canClose, showBackButton);
        }
    }
}
