/*
 * Plays the device in Robolectric tests. A run goes through start: StartActivity is built, the
 * activity it launched is built as MainActivity, then queued ConfigUpdateService intents are run
 * and the main looper idles. Reading and tapping both walk the shown view tree, window first and
 * then open dialogs, and tap reruns services and looper afterwards so the screen reflects the tap.
 * mainController holds the current MainActivity for tap.
 */
package ch.calrerix.notfall.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.calrerix.notfall.android.config.ConfigUpdateService;
import ch.calrerix.notfall.android.util.PreferenceHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the device's part for the tests and the launcher example: starts StartActivity, then the
 * activities and services that the app asks for, and reads what the screen shows.
 */
public class AppDriver {

    /**
     * Set by startWithoutServices; tap needs it, so tap works only after a start.
     */
    public ActivityController<MainActivity> mainController;

    /** A device with its own id, whose app reaches the backend at the given config URL (or its own). */
    public AppDriver(String configUrl) {
        // A fixed ANDROID_ID gives each run the same device id.
        Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // With null the stored config URL is left as it was.
        if (configUrl != null) {
            new PreferenceHelper(application()).setPrefConfigUrl(android.net.Uri.parse(configUrl));
        }
    }

    public AppDriver() {
        this(null);
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
    }

    /** Starts StartActivity with the intent and the MainActivity it asks for. */
    public MainActivity start(Intent intent) {
        // Services are run only after the activities are set up, since the activities queue them.
        MainActivity main = startWithoutServices(intent);
        runServicesAndLooper();
        return main;
    }

    public MainActivity startWithoutServices(Intent intent) {
        Robolectric.buildActivity(StartActivity.class, intent).setup();
        // Takes the intent StartActivity sent; that is the one MainActivity is built with.
        Intent next = shadowOf(application()).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    /** Runs the config update services the app started, then the main looper. */
    public void runServicesAndLooper() {
        Intent service;
        // Drains the started-service queue; services started while another runs are picked up too,
        // and any service other than ConfigUpdateService is dropped unrun.
        while ((service = shadowOf(application()).getNextStartedService()) != null) {
            if (ConfigUpdateService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildIntentService(ConfigUpdateService.class, service).create().handleIntent().destroy();
            }
        }
        // Advances the looper clock by one second, running posted tasks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The visible texts of the activity's window, top to bottom, then those of the open dialogs. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : visibleTextViews(activity)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Taps the last visible view that shows the text, as a user would, and runs the looper. */
    public void tap(String text) {
        // Keeps the last match, so of equal texts the one lowest on screen wins, and a dialog's
        // text wins over the window's.
        TextView target = null;
        for (TextView view : visibleTextViews(mainController.get())) {
            if (view.getText().toString().equals(text)) {
                target = view;
            }
        }
        if (target == null) {
            throw new AssertionError("no visible '" + text + "' in " + visibleTexts(mainController.get()));
        }
        View clickable = target;
        // Climbs to the first clickable ancestor, stopping at a list row, since list rows take
        // item clicks rather than view clicks.
        while (!clickable.isClickable() && clickable.getParent() instanceof View
                && !(clickable.getParent() instanceof android.widget.AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        // Example: a title inside a ListView row ends on the row view, whose parent is the list,
        // so the list's item click runs at that row's position.
        if (clickable.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            // If nothing up the tree was clickable, the walk ends on the root view and clicks
            // that.
            clickable.performClick();
        }
        runServicesAndLooper();
    }

    private static List<TextView> visibleTextViews(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // List.sort is stable, so views with the same top keep their tree order.
        views.sort((a, b) -> Integer.compare(top(a), top(b)));
        // Dialog texts are added after the sort, so they always follow all window texts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), views);
            }
        }
        List<TextView> result = new ArrayList<>();
        for (View view : views) {
            CharSequence text = ((TextView) view).getText();
            // Text views with null or empty text are left out.
            if (text != null && text.length() > 0) {
                result.add((TextView) view);
            }
        }
        return result;
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Index 1 is the y coordinate of the view's top on screen.
        return location[1];
    }

    private static void collect(View view, List<View> into) {
        // A view that is not shown is skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
