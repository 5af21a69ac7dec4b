/*
 * Exercises the emergency bar, the number list with dialling and call logging, the crisis team
 * picker, and the alarm dialog with its POST to the backend. Tests start the app (often logged in
 * with the "alpha" token), then drive it by clicking views, tapping texts through `driver`, or
 * passing action URLs to `main.handleActionUrl`. Some tests first edit the backend's config files
 * so the app receives a changed config. Network work runs off the main thread, so the local
 * `received` helper pauses and runs the main looper before toasts are checked.
 */
package ch.calrerix.notfall.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ch.calrerix.notfall.android.util.CallHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Emergency bar, emergency call, crisis team and the alarm to the team. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest extends BackendTestBase {

    /** Waits for the app's background task to reach the stand-in, then runs the looper. */
    private boolean received(String part) throws Exception {
        // The request check is taken first. The pause and the looper run that follow let the app's
        // background task post its UI result, such as a toast, before the caller asserts on it.
        boolean received = backend.received(part);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    @Test
    public void teamPartOfTheBarShowsOnlyWithTeams() throws Exception {
        Path config = backend.dataDir.resolve("configs/alpha.json");
        // Splits the single numbers text into two entries, so that together with the team part the
        // bar has three parts to rotate through.
        Files.writeString(config, Files.readString(config).replace("\"112 / 117 / 118 / 144\"", "\"112 / 117\", \"118 / 144\""));
        launch(null);
        // Without a login the config has no team, so the team part of the bar stays invisible
        // until the "alpha" login.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.emergency_team_text_switcher).getVisibility());

        main.handleActionUrl(Uri.parse("app://login?token=alpha"));
        driver.runServicesAndLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emergency_team_text_switcher).getVisibility());

        // after the config change the bar shows its three parts one after the other, one each 3 s
        View callTexts = main.findViewById(R.id.emergency_call_text_switcher);
        // The switcher's tag holds the index of the part it currently shows, numbered 1 to 3.
        int shown = (Integer) callTexts.getTag();
        int changes = 0;
        // Steps the looper 30 times by 100 ms, 3 s in all, so exactly one change fits the 3 s
        // rhythm.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if ((Integer) callTexts.getTag() != shown) {
                // Each change must move to the next part and wrap around. For example, shown 3
                // gives 3 % 3 + 1 = 1, and shown 1 gives 2.
                assertEquals(shown % 3 + 1, callTexts.getTag());
                shown = (Integer) callTexts.getTag();
                changes++;
            }
        }
        assertEquals(1, changes);
    }

    @Test
    public void barOpensNumbersWhoseCallIsDialledAndLogged() throws Exception {
        launch(null);
        main.findViewById(R.id.emergency_bar_call_button).performClick();
        driver.runServicesAndLooper();
        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.containsAll(List.of("Emergency", "112", "Police", "117", "Fire", "118", "Ambulance", "144")));
        // one call button a number, also in recycled rows
        assertEquals(1, texts.stream().filter("117"::equals).count());

        driver.tap("117");
        // Tapping a number must open the dialler with a tel: URI, not place the call directly.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:117", dial.getDataString());
        // The call is also logged to the backend, here without a token because no login was made.
        assertTrue(received("POST /logging -> 200 token=null"));
        assertTrue(backend.received("\"Action\":\"tel:117\""));

        // A second click on the bar button must close the numbers fragment again.
        main.findViewById(R.id.emergency_bar_call_button).performClick();
        driver.runServicesAndLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(EmergencyCallFragment.class.getName()));
    }

    @Test
    public void crisisTeamPickerSwitchesTeamPerOrgUnit() {
        launch("notfallapp://login?token=alpha");
        main.findViewById(R.id.emergency_team_text_switcher_container).performClick();
        driver.runServicesAndLooper();
        assertTrue(AppDriver.visibleTexts(main).containsAll(List.of("Alpha crisis team", "Anna Muster Lead", "Alarm")));

        driver.tap("Alpha crisis team");
        // Picking another team from the list selects team 13 and shows that team's members.
        driver.tap("Alpha on-call team");
        assertEquals(13, configManager().getSelectedTeamForCurrentContext().getId());
        assertTrue(AppDriver.visibleTexts(main).contains("Erich Pikett On call"));

        // The team choice is kept per org unit: unit 200 has its own selection (11), and returning
        // to 100 restores 13.
        configManager().switchToOrgUnit(200);
        assertEquals(11, configManager().getSelectedTeamForCurrentContext().getId());
        configManager().switchToOrgUnit(100);
        assertEquals(13, configManager().getSelectedTeamForCurrentContext().getId());
    }

    @Test
    public void alarmAsksForMessageAndPostsFilledValues() throws Exception {
        launch("notfallapp://login?token=alpha");
        main.handleActionUrl(Uri.parse("app://callfirst"));
        driver.runServicesAndLooper();
        driver.tap("Alarm");

        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alarm_message_edit_text)).setText("Brand im Lager");
        driver.tap("Send");
        assertTrue(received("POST /alarm -> 200 token=alpha"));
        assertTrue(backend.received("\"text\":\"Brand im Lager\""));
        // Besides the typed text, the posted body carries the team and org unit values of the
        // current selection.
        assertTrue(backend.received("\"team\":\"10\""));
        assertTrue(backend.received("\"standort\":\"20\""));
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAlarmMessageIsNotSent() throws Exception {
        launch("notfallapp://login?token=alpha");
        // This URL asks for a message through `__TEXT__`. Sending with the field left empty must
        // not post anything.
        main.handleActionUrl(Uri.parse("app://alarm?team=__KRISENTEAM__&text=__TEXT__&dialogtitel=Alarm"));
        driver.tap("Send");
        assertFalse(received("POST /alarm"));
    }

    @Test
    public void refusedAlarmShowsFailure() throws Exception {
        Path config = backend.dataDir.resolve("configs/alpha.json");
        // Points the alarm URL at a path the backend answers with 405, so the send fails and the
        // failure toast shows.
        Files.writeString(config, Files.readString(config).replace("${BASE}/alarm", "${BASE}/alarm/none"));
        launch("notfallapp://login?token=alpha");
        main.handleActionUrl(Uri.parse("app://alarm?team=__KRISENTEAM__&dialogtitel=Alarm&dialogtext=Laboralarm"));
        driver.tap("Send");

        assertTrue(received("POST /alarm/none -> 405"));
        assertEquals("Sending failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmForOrgUnitWithoutSelectionShowsMissingOrganisation() throws Exception {
        launch(null);
        // The `__STANDORT__` placeholder needs a selected org unit. Without a login there is none,
        // so the app shows a message and sends no alarm.
        main.handleActionUrl(Uri.parse("app://alarm?standort=__STANDORT__"));
        driver.runServicesAndLooper();
        assertTrue(AppDriver.visibleTexts(main).contains("No organisation selected."));
        assertFalse(received("POST /alarm"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyTelUrisAreDialled() {
        // Any URI other than tel:, here a mailto:, must throw `IllegalArgumentException`.
        CallHelper.dialNumber(AppDriver.application(), Uri.parse("mailto:team@example.org"));
    }
}
