/*
 * Starts the main activity from the launcher intent with no backend running, since this class does
 * not extend the backend test base, and checks that the bundled main menu and emergency bar labels
 * show while the org-unit-only entry stays hidden.
 */
package ch.calrerix.notfall.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsBundledMainMenuAndEmergencyBar() {
        MainActivity main = new AppDriver("http://localhost:9/config").start(AppDriver.launcherIntent());

        List<String> texts = AppDriver.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Emergency", "What to do", "Information", "Contacts", "News", "EMERGENCY")));
        // "Internal" needs the content filter of an org unit, which the anonymous config has not
        assertFalse(texts.contains("Internal"));
    }
}
