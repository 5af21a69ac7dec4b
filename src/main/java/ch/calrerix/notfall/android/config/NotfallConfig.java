/*
 * Parses the app's root configuration JSON into typed sections and serves them to the rest of the
 * app. The constructor checks that Config and Resources exist, along with a fixed set of required
 * Config sub-nodes. It builds one I18NHelper from the configured and device languages, then hands
 * each section node to its own parser, passing that helper to the parsers that need translation.
 * Sections are built once and returned as stored. The URL and title accessors instead read the raw
 * tree on each call through getConfigValue, which prefers Config-Android over Config.
 */
package ch.calrerix.notfall.android.config;

import android.content.Context;
import android.net.Uri;

import ch.calrerix.notfall.android.util.DeviceHelper;
import ch.calrerix.notfall.android.util.I18NHelper;
import ch.calrerix.notfall.android.util.UriHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

public class NotfallConfig {
    /**
     * Shared by every translated section and by the URL and title accessors, so all text follows
     * the single language choice made in the constructor.
     */
    private final I18NHelper i18NHelper;
    /**
     * Kept so that getConfigValue can read Config-Android and Config after construction.
     */
    private JsonNode rootNode;
    private Menu mainMenu;
    private SubMenus subMenus;
    private Teams teams;
    private ActionList actionList;
    private Geofencing geofencing;
    private ColorScheme colorScheme;
    private Texts texts;
    private AnimatedTexts animatedTexts;
    private OrgUnits orgUnits;
    private ContentFilter globalContentFilter;
    private Resources resources;
    private AppUpdates appUpdates;
    private Alerts alerts;
    private RegisterUrl registerUrl;
    private List<NotfallnummerItem> blaulichtnummern;
    private List<NotfallnummerItem> notfallnummern;
    private Information information;
    private String applicationIconResourceName;
    private int clientId;
    private Uri pushServiceUrl;
    private String defaultSprache;
    private String sprache;
    private boolean sliderEnabled;
    private boolean crisisTeamAutoOpenEnabled;

    /**
     * Throws IllegalArgumentException when the root is not an object, or when Config, Resources or
     * any listed sub-node is absent or JSON null. An exception from any section parser also
     * propagates out of the constructor, so no config object is returned.
     */
    public NotfallConfig(JsonNode rootNode) {
        if (rootNode == null || !rootNode.isObject()) {
            throw new IllegalArgumentException("Root node must be non-null and of object type");
        }

        if (!rootNode.hasNonNull("Config")) {
            throw new IllegalArgumentException("Config node missing");
        }

        if (!rootNode.hasNonNull("Resources")) {
            throw new IllegalArgumentException("Resources node missing");
        }

        JsonNode configNode = rootNode.get("Config");

        if (!configNode.hasNonNull("Defaultsprache")
                || !configNode.hasNonNull("SubMenus")
                || !configNode.hasNonNull("MainMenu")
                || !configNode.hasNonNull("Teams")
                || !configNode.hasNonNull("ColorScheme")
                || !configNode.hasNonNull("Verwaltungseinheiten")
                || !configNode.hasNonNull("AnimatedTexts")
                || !configNode.hasNonNull("Texts")
                || !configNode.hasNonNull("GlobalContentFilter")
                || !configNode.hasNonNull("AppUpdates")
                || !configNode.hasNonNull("ActionList")) {
            throw new IllegalArgumentException("Required config sub-nodes are missing");
        }

        // intValue gives 0 when MandantId is present but not numeric.
        this.clientId = configNode.get("MandantId").intValue();
        this.pushServiceUrl = Uri.parse(configNode.get("PushServiceUrl").textValue());
        this.defaultSprache = configNode.get("Defaultsprache").textValue();
        this.sprache = configNode.path("Sprache").textValue();
        // A missing or JSON null Sprache reads as null here and selects the helper without an
        // explicit language.
        if (this.sprache != null) {
            // With a Sprache, the helper receives that language, the device language from
            // Locale.getDefault and the default language; otherwise it receives only the last two.
            i18NHelper = new I18NHelper(configNode.get("Sprache").textValue(), Locale.getDefault().getLanguage(), configNode.get("Defaultsprache").textValue());
        } else {
            i18NHelper = new I18NHelper(Locale.getDefault().getLanguage(), configNode.get("Defaultsprache").textValue());
        }

        this.rootNode = rootNode;

        this.mainMenu = new Menu(configNode.get("MainMenu"), i18NHelper);
        this.subMenus = new SubMenus(configNode.get("SubMenus"), i18NHelper);
        this.teams = new Teams(configNode.get("Teams"), i18NHelper);
        this.actionList = new ActionList(configNode.get("ActionList"), i18NHelper);

        // has is true even for an explicit JSON null, in which case Geofencing receives a
        // NullNode; an absent key leaves geofencing null.
        if (configNode.has("Geofencing")) {
            this.geofencing = new Geofencing(configNode.get("Geofencing"));
        } else {
            this.geofencing = null;
        }

        this.colorScheme = new ColorScheme(configNode.get("ColorScheme"));
        this.texts = new Texts(configNode.get("Texts"), i18NHelper);
        this.animatedTexts = new AnimatedTexts(configNode.get("AnimatedTexts"), i18NHelper);
        this.orgUnits = new OrgUnits(configNode.get("Verwaltungseinheiten"), i18NHelper);
        this.globalContentFilter = new ContentFilter(configNode.get("GlobalContentFilter"));
        this.resources = new Resources(rootNode.get("Resources"));
        this.appUpdates = new AppUpdates(configNode.get("AppUpdates"), i18NHelper);

        // Alerts and RegisterUrl are not among the required nodes, so their parsers receive null
        // when the key is absent.
        this.alerts = new Alerts(configNode.get("Alerts"), i18NHelper);

        this.registerUrl = new RegisterUrl(configNode.get("RegisterUrl"), i18NHelper);


        // Notrufnummern and both of its lists are optional, and each missing part leaves the
        // matching list empty. For example, only Blaulichtnummern with two entries gives a
        // blaulichtnummern list of size 2 and an empty notfallnummern list.
        JsonNode notrufnummern = configNode.get("Notrufnummern");
        JsonNode nodeItem;
        Iterator<JsonNode> it;
        List<NotfallnummerItem> bl = new ArrayList<>(), nf = new ArrayList<>();
        if (notrufnummern != null) {
            nodeItem = notrufnummern.get("Blaulichtnummern");
            if (nodeItem != null) {
                it = nodeItem.iterator();
                while (it.hasNext()) {
                    bl.add(new NotfallnummerItem(it.next(), i18NHelper));
                }
            }
            nodeItem = notrufnummern.get("Notfallnummern");
            if (nodeItem != null) {
                it = nodeItem.iterator();
                while (it.hasNext()) {
                    nf.add(new NotfallnummerItem(it.next(), i18NHelper));
                }
            }
        }

        this.blaulichtnummern = Collections.unmodifiableList(bl);
        this.notfallnummern = Collections.unmodifiableList(nf);

        // Without an Information key, information stays null, so getInformation can return null.
        if (configNode.has("Information")) {
            this.information = new Information(configNode.get("Information"));
        }

        // ApplicationIcon is translated whenever the key is present, with no check that it is a
        // non-empty object, unlike the menu icons.
        JsonNode applicationIconNode = configNode.get("ApplicationIcon");
        if (applicationIconNode != null) {
            applicationIconResourceName = i18NHelper.getLocalizedString(applicationIconNode);
        }

        // A missing, JSON null or non-boolean value gives false, since booleanValue returns false
        // for non-boolean nodes; CrisisTeamAutoOpenEnabled below follows the same rule.
        this.sliderEnabled = configNode.hasNonNull("SliderEnabled") && configNode.get("SliderEnabled").booleanValue();

        this.crisisTeamAutoOpenEnabled = configNode.hasNonNull("CrisisTeamAutoOpenEnabled") && configNode.get("CrisisTeamAutoOpenEnabled").booleanValue();
    }

    /**
     * First tries the dedicated android config value environment, falls back to
     * defaults. If key is not found, returns null, caller must handle.
     */
    private JsonNode getConfigValue(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Key must be non-null and non-empty");
        }
        // Example: with Config-Android {StatusUrl: a} and Config {StatusUrl: b}, the lookup
        // returns a. A JSON null in Config-Android falls through to Config, because hasNonNull is
        // used.
        JsonNode androidEnvironment = rootNode.get("Config-Android");
        if (androidEnvironment != null && androidEnvironment.hasNonNull(key)) {
            return androidEnvironment.get(key);
        }
        // The constructor already rejected a root without Config, so this node is present.
        JsonNode defaultEnvironment = rootNode.get("Config");
        if (defaultEnvironment.hasNonNull(key)) {
            return defaultEnvironment.get(key);
        }

        // no config value, the caller must be able to handle this situation.
        Timber.w("Requested config value not found: " + key);

        return null;
    }

    public String getSprache() {
        return sprache;
    }

    public String getDefaultSprache() {
        return defaultSprache;
    }

    public Menu getMainMenu() {
        return mainMenu;
    }

    public SubMenus getSubMenus() {
        return subMenus;
    }

    public Resources getResources() {
        return resources;
    }

    public Teams getTeams() {
        return teams;
    }

    public ActionList getActionList() {
        return actionList;
    }

    public Information getInformation() {
        return information;
    }

    public OrgUnits getOrgUnits() {
        return orgUnits;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public Texts getTexts() {
        return texts;
    }

    public AnimatedTexts getAnimatedTexts() {
        return animatedTexts;
    }

    public ContentFilter getGlobalContentFilter() {
        return globalContentFilter;
    }

    public Uri getPushServiceUrl() {
        return pushServiceUrl;
    }

    public List<NotfallnummerItem> getBlaulichtnummern() {
        return blaulichtnummern;
    }

    public List<NotfallnummerItem> getNotfallnummern() {
        return notfallnummern;
    }

    public AppUpdates getAppUpdates() {
        return appUpdates;
    }

    public Alerts getAlerts() {
        return alerts;
    }

    public RegisterUrl getRegisterUrl() {
        return registerUrl;
    }

    public int getClientId() {
        return clientId;
    }

    public String getGCMSenderId() {
        return getConfigStringValue("GoogleGCMSenderId");
    }

    /**
     * Read from the tree on every call, so a Config-Android entry takes precedence; Action is
     * translated before UriHelper adds the token, filter and org unit id.
     */
    public Uri getKrisenszenarienUrl(String selectedToken, Set<String> contentCategoryFilter, String selectedOrgUnitId) {
        JsonNode actionNode = getConfigValue("KrisenszenarienUrl");
        if (actionNode == null) {
            return null;
        }
        return UriHelper.getActionUri(i18NHelper.getLocalizedString(actionNode.get("Action")), selectedToken, contentCategoryFilter, selectedOrgUnitId);
    }

    /**
     * Uses the same KrisenszenarienUrl node as the URL getter, with Titel translated by the shared
     * helper.
     */
    public String getKrisenszenarienTitel() {
        JsonNode actionNode = getConfigValue("KrisenszenarienUrl");
        if (actionNode == null) {
            return null;
        }
        return i18NHelper.getLocalizedString(actionNode.get("Titel"));
    }

    public String getKrisenszenarienIcon() {
        JsonNode actionNode = getConfigValue("KrisenszenarienUrl");
        if (actionNode == null) {
            return null;
        }
        return i18NHelper.getLocalizedString(actionNode.get("Icon"));
    }

    /**
     * Returns the built URI as a string, and null when SettingsUrl is absent from both
     * environments.
     */
    public String getSettingsUrl(String selectedToken, Set<String> contentCategoryFilter, String selectedOrgUnitId) {
        JsonNode actionNode = getConfigValue("SettingsUrl");
        if (actionNode == null) {
            return null;
        }
        return UriHelper.getActionUri(i18NHelper.getLocalizedString(actionNode.get("Action")), selectedToken, contentCategoryFilter, selectedOrgUnitId).toString();
    }

    public String getSettingsTitle() {
        JsonNode actionNode = getConfigValue("SettingsUrl");
        if (actionNode == null) {
            return null;
        }
        return i18NHelper.getLocalizedString(actionNode.get("Titel"));
    }

    /**
     * Follows the same pattern as getSettingsUrl, but reads the MailboxUrl node.
     */
    public String getMailboxUrl(String selectedToken, Set<String> contentCategoryFilter, String selectedOrgUnitId) {
        JsonNode actionNode = getConfigValue("MailboxUrl");
        if (actionNode == null) {
            return null;
        }
        String action = i18NHelper.getLocalizedString(actionNode.get("Action"));
        return UriHelper.getActionUri(action, selectedToken, contentCategoryFilter, selectedOrgUnitId).toString();
    }

    public String getMailboxTitle() {
        JsonNode actionNode = getConfigValue("MailboxUrl");
        if (actionNode == null) {
            return null;
        }
        return i18NHelper.getLocalizedString(actionNode.get("Titel"));
    }

    public String getSyncStatusUrl() {
        return getConfigStringValue("StatusUrl");
    }

    public String getAlarmApiUrl() {
        return getConfigStringValue("AlarmApiUrl");
    }

    public String getMailboxApiUrl() {
        return getConfigStringValue("PostfachApiUrl");
    }

    public String getLoggingApiUrl() {
        return getConfigStringValue("LoggingApiUrl");
    }

    /**
     * Returns null and logs a warning when the key is absent or its value is not a JSON string; a
     * numeric value such as 5 is not converted to text.
     */
    public String getConfigStringValue(String key) {
        JsonNode configValue = getConfigValue(key);
        if (configValue == null || !configValue.isTextual()) {
            Timber.w("Requested string config value not found, or not a textual node: " + key);
            return null;
        }

        return configValue.textValue();
    }

    /**
     * Return the resource name of the application icon, selected via the Config key ApplicationIcon
     * and the locale selection of the application.
     *
     * @return the name of the resource, or null if it was not configured.
     */
    public String getApplicationIconResourceName() {
        return applicationIconResourceName;
    }

    /**
     * Retrieve the resource representation for the resource name, optimized for current device display.
     * If the resource name is not available or has no representations, returns null.
     * <p>
     * If there is only one resource representation available, it is returned. Otherwise the
     * representations are sorted by scale (representations without scale first) and the one
     * matching the device display scale index is returned.
     */
    public ResourceRepresentation getResourceRepresentation(Context context, String resourceName) {
        // Resources comes from the root node rather than from Config, so the Config-Android
        // override does not apply to it.
        List<ResourceRepresentation> representations = resources.getResourceRepresentations(resourceName);
        // A null or empty list of representations falls through to the warning and returns null.
        if (representations != null && representations.size() != 0) {
            if (representations.size() == 1) {
                return representations.get(0);
            } else {
                // Sorting a copy keeps the list held by resources in its original order.
                List<ResourceRepresentation> sortedLi = new ArrayList<>(representations);
                Collections.sort(sortedLi, new Comparator<ResourceRepresentation>() {
                    @Override
                    public int compare(ResourceRepresentation lhs, ResourceRepresentation rhs) {

                        if (lhs.getScale() == null && rhs.getScale() == null) {
                            return 0;
                        } else if (lhs.getScale() == null && rhs.getScale() != null) {
                            return -1;
                        } else if (lhs.getScale() != null && rhs.getScale() == null) {
                            return 1;
                        }

                        return lhs.getScale().compareTo(rhs.getScale());
                    }

                });

                // The display scale index is 1-based and is capped at the number of
                // representations. Example: scales [2, null, 3] sort to [null, 2, 3]; index 2
                // picks the scale-2 entry.
                return sortedLi.get(Math.min(DeviceHelper.getDisplayScaleIndex(context), sortedLi.size()) - 1);
            }
        }

        Timber.w("Resource name not found in config, or no representations: " + resourceName);

        return null;
    }

    public boolean isSliderEnabled() {
        return sliderEnabled;
    }

    public Geofencing getGeofencing() {
        return geofencing;
    }

    public List<GeofencingPlaces> getGeofencingPlaces() {
        return geofencing.getPlaces();
    }

    public boolean isCrisisTeamAutoOpenEnabled() {
        return crisisTeamAutoOpenEnabled;
    }

    @Override
    public String toString() {
        return "NotfallConfig{" +
                "mainMenu=" + mainMenu +
                ", subMenus=" + subMenus +
                ", resources=" + resources +
                ", teams=" + teams +
                ", information=" + information +
                ", colorScheme=" + colorScheme +
                ", clientId='" + clientId + '\'' +
                ", orgUnits=" + orgUnits +
                '}';
    }
}
