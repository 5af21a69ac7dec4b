/*
 * Checks config rules against the bundled config, read from the raw resource. Tests that change
 * the config edit the parsed JSON tree and build NotfallConfig from it, so only the edited part
 * differs from the bundled file. Resource tests write through the application's
 * FileResourceManager, and parcelled round-trips menus and teams through an Android Parcel.
 */
package ch.calrerix.notfall.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.config.JsonConfigParser;
import ch.calrerix.notfall.android.config.Menu;
import ch.calrerix.notfall.android.config.MenuItem;
import ch.calrerix.notfall.android.config.NotfallConfig;
import ch.calrerix.notfall.android.config.ResourceRepresentation;
import ch.calrerix.notfall.android.config.Team;
import ch.calrerix.notfall.android.util.UriHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the menus and pages rest on: content filter, placeholders, resource paths, icon scale. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /**
     * The Robolectric application, so resources and the file manager are the app's own.
     */
    private final Context context = AppDriver.application();

    private NotfallConfig bundledConfig() throws Exception {
        return new JsonConfigParser().parse(context.getResources().openRawResource(R.raw.bundled_config));
    }

    /**
     * Collects titles in order, so the assertions also check item order.
     */
    private static List<String> titles(List<MenuItem> items) {
        List<String> titles = new ArrayList<>();
        for (MenuItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void menuItemsShowOnlyWhenOneOfTheirCategorySetsFitsTheFilter() throws Exception {
        NotfallConfig config = bundledConfig();
        assertEquals(List.of("What to do", "Information", "Contacts", "News"),
                titles(config.getMainMenu().getItemsForCategories(Set.of("public"))));
        assertEquals(List.of("What to do", "Information", "Contacts", "News", "Internal"),
                titles(config.getMainMenu().getItemsForCategories(Set.of("public", "intern"))));
        // an empty category set fits every filter
        assertEquals(List.of("Information"), titles(config.getMainMenu().getItemsForCategories(Set.of())));
    }

    @Test
    public void placeholdersAreEncodedAndMissingValuesRemoved() {
        // "a b" is encoded to a%20b, the filter set is joined with | encoded as %7C, the null
        // STANDORT is left empty, and APPBUILD is filled in though it is not passed as an
        // argument.
        assertEquals("app://view/x.html?code=a%20b&f=intern%7Cpublic&s=&b=28006",
                UriHelper.getActionUri("app://view/x.html?code={CODE}&f={CONTENTFILTER}&s={STANDORT}&b={APPBUILD}",
                        "a b", new java.util.TreeSet<>(Set.of("intern", "public")), null).toString());
    }

    private static ResourceRepresentation representation(String json) throws Exception {
        return new ResourceRepresentation(new ObjectMapper().readTree(json));
    }

    @Test
    public void resourcesStayInsideTheirFolder() throws Exception {
        FileResourceManager files = NotfallApplication.from(context).fileResourceManager;
        // The canonical folder path, so the checks compare real locations.
        File tokenDir = files.getResourcePath("").getCanonicalFile();

        // A path with .. must not put the file in the parent of the resources folder.
        files.storeResource(null, new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8)), "evil",
                representation("{\"Path\": \"../evil.txt\", \"Url\": \"http://localhost/e\", \"Hash\": \"1\"}"));
        assertFalse(new File(tokenDir.getParentFile(), "evil.txt").exists());

        // The leading slash is removed when the representation is read, so the file lands at
        // img/a.png inside the folder.
        ResourceRepresentation leadingSlash = representation("{\"Path\": \"/img/a.png\", \"Hash\": \"2\"}");
        files.storeResource(null, new ByteArrayInputStream("a".getBytes(StandardCharsets.UTF_8)), "a", leadingSlash);
        assertTrue(new File(tokenDir, "img/a.png").exists());
        // Confirms the stored representation is also found under its stripped path.
        assertTrue(files.hasResourceRepresentation(null, leadingSlash));

        // a path out of the folder is not opened there, and the assets have no such file
        assertNull(files.openResourceRepresentationStream("../../shared_prefs/config.xml"));
    }

    /**
     * Three representations listed out of scale order, so the pick must go by Scale and not by
     * position.
     */
    private static final String ICON = "[{\"Path\": \"i3.png\", \"Scale\": 3}, "
            + "{\"Path\": \"i1.png\", \"Scale\": 1}, {\"Path\": \"i2.png\", \"Scale\": 2}]";

    private ObjectNode bundledConfigTree() throws Exception {
        return (ObjectNode) new ObjectMapper().readTree(context.getResources().openRawResource(R.raw.bundled_config));
    }

    /**
     * Replaces only the icon entry under Resources and returns the path chosen for the current
     * display density.
     */
    private String iconPathForDisplay(String icon) throws Exception {
        ObjectNode root = bundledConfigTree();
        ((ObjectNode) root.get("Resources")).set("icon", new ObjectMapper().readTree(icon));
        return new NotfallConfig(root).getResourceRepresentation(context, "icon").getPath();
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void iconRepresentationForLowDensityIsScaleOne() throws Exception {
        // mdpi density is 1, which matches the Scale 1 file.
        assertEquals("i1.png", iconPathForDisplay(ICON));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void iconRepresentationForHighDensityIsScaleThree() throws Exception {
        // xxhdpi density is 3, which matches the Scale 3 file.
        assertEquals("i3.png", iconPathForDisplay(ICON));
        // with fewer representations than scales the largest one serves
        assertEquals("i2.png", iconPathForDisplay("[{\"Path\": \"i2.png\", \"Scale\": 2}, {\"Path\": \"i1.png\", \"Scale\": 1}]"));
    }

    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds so reading starts at the first written byte instead of the end.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        // Returns the parcel to the pool once the copy is read.
        parcel.recycle();
        return result;
    }

    @Test
    public void configWithoutLanguageIsReadAndItsMenusAndTeamsSurviveAParcel() throws Exception {
        ObjectNode root = bundledConfigTree();
        ObjectNode settings = (ObjectNode) root.get("Config");
        // The config is read without the language key.
        settings.remove("Sprache");
        ((ObjectNode) settings.get("MainMenu")).put("Layout", "carousel");
        ((ObjectNode) settings.get("Teams").get(0).get("Eintraege").get(1)).remove("Actions");
        NotfallConfig config = new NotfallConfig(root);

        // menus and teams travel in a Parcel when a screen saves its state
        assertNull(parcelled(config.getMainMenu(), Menu.CREATOR).getLayout());
        Team team = config.getTeams().getTeams().get(0);
        // The team's filter value survives the parcel unchanged.
        assertEquals(100, parcelled(team, Team.CREATOR).getFilter());
        // a person without actions has no number to call
        assertTrue(team.getEntries().get(1).getActionsForActionType("tel").isEmpty());
    }
}
