/*
 * Keeps one parsed NotfallConfig per login token, plus an anonymous default under the null key.
 * Each is stored as config.json in a per-token directory under the app files dir, while ETags, the
 * last-update time and the user's selections live in one private SharedPreferences file. The map
 * is filled lazily on first access through ensureInitialized and rebuilt in full by
 * reloadAllConfigurations after every store. A missing default is replaced by extracting the
 * bundled raw resource. Selection combines the token chosen in AuthenticationContext with a
 * per-token org unit description and a per-token, per-unit team id, and the switching methods send
 * local broadcasts when the selection changes.
 */
package ch.calrerix.notfall.android.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ch.calrerix.notfall.android.R;
import ch.calrerix.notfall.android.auth.AuthenticationContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;

import timber.log.Timber;

@Singleton
public class ConfigManager {
    private static final String LOG_CATEGORY = "ConfigManager";

    private static final String CONFIG_PREFS_NAME = "config";

    /**
     * Format key for one token's ETag, with a null token written as INEXISTENT_TOKEN, so token
     * "abc" gives "config.abc.etag" and the anonymous config gives "config.default.etag".
     */
    private static final String CONFIG_PREF_ETAG = "config.%s.etag";

    private static final String CONFIG_PREF_LAST_UPDATE = "lastUpdate";

    private static final String CONFIG_FILENAME = "config.json";

    /**
     * Used in place of a null token in ETag keys and directory names, so the anonymous config
     * lives in the directory "config.default".
     */
    private static final String INEXISTENT_TOKEN = "default";

    private final Context context;

    private final AuthenticationContext authenticationContext;

    /**
     * Stays null until the first load, and each reload assigns a new map rather than changing the
     * old one in place.
     */
    private Map<String, NotfallConfig> configs; // keys are login tokens or null (anonymous config)

    /**
     * Per-token key for the description of the chosen org unit, which is matched with equals
     * against OrgUnit descriptions.
     */
    private static final String CONFIG_PREF_SELECTED_ORG_UNIT = "config.%s.selectedOrgUnit";

    /**
     * Per-token and per-unit key for the chosen team id; for example, token "t" and unit id 7 give
     * "config.t.7.selectedTeam".
     */
    private static final String CONFIG_PREF_SELECTED_TEAM =
        "config.%s.%s.selectedTeam";

    /**
     * Only stores the dependencies; nothing is read from disk until the first call that goes
     * through ensureInitialized.
     */
    @Inject
    public ConfigManager(final Context context, AuthenticationContext authenticationContext) {
        this.context = context;
        this.authenticationContext = authenticationContext;
        this.configs = null;
    }

    /**
     * All ETags, the last-update time and the selections share this one private file, which
     * clear() wipes entirely.
     */
    private SharedPreferences getConfigPreferences() {
        return context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no ETag has been committed for the token, for example before the first
     * successful writeConfig for it.
     */
    public String getConfigETag(final String token) {
        return getConfigPreferences().getString(
            String.format(CONFIG_PREF_ETAG, token != null ? token : INEXISTENT_TOKEN),
            null);
    }

    /**
     * A value that was never set reads as 0, giving a DateTime at millisecond 0 of the epoch
     * rather than null.
     */
    public DateTime getLastConfigUpdate() {
        final Long value = getConfigPreferences().getLong(CONFIG_PREF_LAST_UPDATE, 0);
        if (value == null) {
            return null;
        }
        return new DateTime(value);
    }

    /**
     * Removing the key makes getLastConfigUpdate report millisecond 0 again.
     */
    public void clearLastConfigUpdate() {
        getConfigPreferences().edit().remove(CONFIG_PREF_LAST_UPDATE).commit();
    }

    /**
     * Stores the current wall-clock time in milliseconds; commit() writes it synchronously before
     * returning.
     */
    public void touchLastConfigUpdate() {
        getConfigPreferences().edit().putLong(CONFIG_PREF_LAST_UPDATE, DateTime.now().getMillis()).commit();
    }

    /**
     * Copies the raw resource byte for byte over the anonymous config.json, replacing any file
     * already there. An IOException becomes an IllegalStateException because no other default
     * source exists.
     */
    private void extractBundledConfig() {
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = context.getResources().openRawResource(R.raw.bundled_config);
            final File configFile = new File(getConfigDir(null), CONFIG_FILENAME);
            out = new BufferedOutputStream(new FileOutputStream(configFile));
            IOUtils.copy(in, out);
            Timber.i("Extracted bundled default configuration to " + configFile.getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalStateException("Error while attempting to read bundled config", e);
        } finally {
            // Both streams are closed whether or not the copy failed, and closeQuietly accepts the
            // null left behind when opening failed.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Creates the directory on every call if it is missing, so callers can open files in it
     * straight away; a failing mkdirs only shows up later, when the file is opened.
     */
    private File getConfigDir(final String token) {
        final File result = new File(
            context.getFilesDir(),
                "config."  + (token != null ? token : INEXISTENT_TOKEN));
        result.mkdirs();
        return result;
    }

    /**
     * Writes the config and then rebuilds the whole map so that the getters see the new data; the
     * selected token is left as it was.
     */
    public synchronized void storeConfig(
            final String token,
            final NotfallConfig config,
            final byte[] data,
            final String etag)
    {
        Timber.d("storeConfig: configuration (clientId: %d) for token=<hidden>", config.getClientId());
        writeConfig(token, config, data, etag);
        reloadAllConfigurations();
    }

    /**
     * The data goes to a temporary file that replaces the config file only once it is written and
     * closed, and the ETag is committed only then, so a failed write keeps the previous file and
     * ETag. IOUtils.copy returns -1 for data over Integer.MAX_VALUE bytes. This only writes the
     * file; callers reload afterwards to see it.
     */
    private void writeConfig(
            final String token,
            final NotfallConfig config,
            final byte[] data,
            final String etag)
    {
        BufferedOutputStream os = null;
        // Loads the existing configs into the map before the new file replaces one of them.
        ensureInitialized();
        try {
            final File configFile = new File(getConfigDir(token), CONFIG_FILENAME);
            final File tempFile = new File(configFile.getPath() + ".tmp");
            os = new BufferedOutputStream(new FileOutputStream(tempFile));
            int bytesWritten = IOUtils.copy(new ByteArrayInputStream(data), os);
            // Closed explicitly before the rename so that every buffered byte reaches the temp
            // file; the closeQuietly in finally swallows any error from closing again.
            os.close();
            // renameTo reports failure by returning false instead of throwing, so the failure is
            // turned into an IOException that reaches the catch and skips the ETag commit.
            if (!tempFile.renameTo(configFile)) {
                throw new IOException("Failed to replace " + configFile.getAbsolutePath());
            }
            if (token != null) {
                Timber.d("Stored new configuration (%d bytes, ETag='%s') for token=<hidden> clientId: %d in file: %s",
                    bytesWritten, etag, config.getClientId(), configFile.getAbsolutePath());
            } else {
                Timber.d(
                    "Stored new default configuration (%d bytes, ETag='%s') in file: %s",
                    bytesWritten, etag, configFile.getAbsolutePath());
            }
            getConfigPreferences().edit()
                .putString(String.format(CONFIG_PREF_ETAG, token != null ? token : INEXISTENT_TOKEN), etag)
                .commit();
        } catch (IOException e) {
            // Logged and not rethrown, so both store methods still go on to reload and pick up
            // whatever file is present.
            Timber.e(e, "Failed to store new configuration, will fall back to old config");
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Same as storeConfig, but also stores the login token before reloading, so the token is
     * already stored when reloadAllConfigurations asks for the available tokens.
     */
    public synchronized void storeAndActivateConfig(
            final String token,
            final NotfallConfig config,
            final byte[] data,
            final String etag)
    {
        Timber.d("storeAndActivateConfig: configuration (clientId: %d) for token=<hidden>", config.getClientId());
        writeConfig(token, config, data, etag);
        authenticationContext.storeLoginToken(token);
        reloadAllConfigurations();
    }

    /**
     * Deletes the token's ETag and directory but leaves the map untouched. It is called from
     * inside reloadAllConfigurations, so it must not reload itself. The selected org unit and team
     * keys for the token stay in preferences.
     */
    public synchronized void removeConfiguration(final String token) {
        getConfigPreferences().edit().remove(String.format(CONFIG_PREF_ETAG, token)).commit();
        FileUtils.deleteQuietly(getConfigDir(token));
        Timber.i("Deleted configuration for token=<hidden>");
    }

    /**
     * Wipes every key in the preferences file, including the last update and the selections, then
     * the anonymous directory and one directory per available token. The in-memory map is not
     * reset, so getConfig keeps returning the old data until the next reload.
     */
    public synchronized void clear() {
        getConfigPreferences().edit().clear().commit();
        FileUtils.deleteQuietly(getConfigDir(null));
        Timber.i("Deleted stored anonymous configuration");
        for (final String token : authenticationContext.getAvailableTokens()) {
            FileUtils.deleteQuietly(getConfigDir(token));
            Timber.i("Deleted configuration for token=<hidden>");
        }
    }

    /**
     * Parses the token's config.json with JsonConfigParser. A missing file is rethrown as
     * FileNotFoundException so callers can pick a fallback; any other failure, parse errors
     * included, becomes an IllegalStateException.
     */
    private NotfallConfig loadConfigFromFile(final String token) throws FileNotFoundException {
        final NotfallConfig result;
        BufferedInputStream is = null;
        final File file = new File(getConfigDir(token), CONFIG_FILENAME);
        try {
            is = new BufferedInputStream(new FileInputStream(file));

            final JsonConfigParser parser = new JsonConfigParser();
            result = parser.parse(is);

            Timber.d("Loaded config from file '%s' (clientId: %d)",
                file.getAbsolutePath(), result.getClientId());
        } catch (final FileNotFoundException e) {
            Timber.w("Did not find config file at: %s (error: %s)", file.getAbsolutePath(), e.getMessage());
            throw e;
        } catch (final Exception e) {
            Timber.e(e, "Fatal error: failed to parse config");
            throw new IllegalStateException("Failed to parse config from file: " + file.getAbsolutePath(), e);
        } finally {
            IOUtils.closeQuietly(is);
        }

        return result;
    }

    /**
     * Overwrites the anonymous config.json with the bundled one and parses it; since the file was
     * just written, a FileNotFoundException here is raised as a fatal IllegalStateException.
     */
    private NotfallConfig loadBundledConfig() {
        extractBundledConfig();
        try {
            return loadConfigFromFile(null);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("FATAL: Could not load built-in configuration", e);
        }
    }

    /**
     * Builds a fresh map with one entry per available token whose file loads, then the null entry.
     * A token with no file has its directory removed instead of failing the reload, while an
     * unparseable file still throws. If the anonymous file is missing, the bundled one is
     * extracted, so the null key is filled whenever this returns normally.
     */
    synchronized void reloadAllConfigurations() {
        configs = new HashMap<>();
        Timber.d("Loading configs for available tokens");
        for (final String token : authenticationContext.getAvailableTokens()) {
            try {
                configs.put(token, loadConfigFromFile(token));
                Timber.d("Loaded configuration for token=<hidden>");
            } catch (FileNotFoundException e) {
                Timber.e(e, "Failed to load configuration for token, discarding the configuration directory");
                removeConfiguration(token);
            }
        }
        try {
            final NotfallConfig defaultConfig = loadConfigFromFile(null);
            configs.put(null, defaultConfig);
            Timber.d("Loaded anonymous configuration");
        } catch (FileNotFoundException e) {
            Timber.w("Could not find default configuration, will extract bundled configuration");
            configs.put(null, loadBundledConfig());
        }
    }

    /**
     * Not synchronized itself; every caller either holds the instance lock or is writeConfig,
     * which is reached only from synchronized methods.
     */
    private void ensureInitialized()
    {
        if (configs == null) {
            Timber.i("First config access, loading all configurations");
            reloadAllConfigurations();
        }
    }

    /**
     * Returns a read-only view of the current map. A later reload assigns a new map, so a view
     * taken earlier keeps showing the old entries.
     */
    public synchronized Map<String, NotfallConfig> getConfigs() {
        Log.d(LOG_CATEGORY,"Get Config. Check if initialized");
        ensureInitialized();
        Log.d(LOG_CATEGORY,"Get Config. Initialisation check done");
        return Collections.unmodifiableMap(this.configs);
    }

    /**
     * Falls back to the anonymous config both when no token is selected and when the selected
     * token has no loaded config, so the result is non-null whenever the reload filled the null
     * key.
     */
    public synchronized NotfallConfig getConfig() {
        Log.d(LOG_CATEGORY,"Get Config");
        ensureInitialized();
        final String selectedToken = authenticationContext.getSelectedToken();
        final NotfallConfig result;
        if (selectedToken == null) {
            result = configs.get(null);
        } else if (configs.containsKey(selectedToken)) {
            result = configs.get(selectedToken);
        } else {
            Timber.e("No configuration found for selected token=<hidden> (falling back to default)");
            result = configs.get(null);
        }
        return result;
    }

    /**
     * Flattens every unit of every config into (token, unit) pairs, with null as the key for units
     * of the anonymous config. The order follows HashMap iteration.
     */
    public synchronized List<Pair<String, OrgUnit>> getAllOrgUnits() {
        ensureInitialized();
        final List<Pair<String, OrgUnit>> result = new ArrayList<Pair<String, OrgUnit>>();
        for (final Map.Entry<String, NotfallConfig> entry : this.configs.entrySet()) {
            for (final OrgUnit orgUnit : entry.getValue().getOrgUnits().getOrgUnits()) {
                result.add(Pair.of(entry.getKey(), orgUnit));
            }
        }
        return result;
    }

    /**
     * Only a selected token yields a unit. The stored description is searched in getConfig()'s
     * units, which can be the anonymous config when the token has none. If the description is
     * absent or no longer matches, the first unit is chosen and saved; for example, a stored
     * "Nord" with units [Süd, West] returns Süd and overwrites the key. With no units at all, the
     * result is null and nothing is saved.
     */
    public synchronized OrgUnit getSelectedOrgUnit() {
        OrgUnit result = null;
        final String token = authenticationContext.getSelectedToken();
        if (token != null) {
            final NotfallConfig config = getConfig();
            final String description = getConfigPreferences().getString(
                String.format(CONFIG_PREF_SELECTED_ORG_UNIT, token),
                null);
            if (description != null) {
                for (final OrgUnit orgUnit : config.getOrgUnits().getOrgUnits()) {
                    if (orgUnit.getDescription().equals(description)) {
                        result = orgUnit;
                        break;
                    }
                }
            }

            if (result == null) {
                Timber.w("Falling back to default org unit");
                if (!config.getOrgUnits().getOrgUnits().isEmpty()) {
                    result = config.getOrgUnits().getOrgUnits().get(0);
                    getConfigPreferences().edit().putString(
                        String.format(CONFIG_PREF_SELECTED_ORG_UNIT, token),
                        result.getDescription()).commit();
                }
            }
        }
        return result;
    }

    /**
     * Gives the unit id as decimal text, for example id 42 gives "42", or an empty string when no
     * unit is selected.
     */
    public String getSelectOrgUnitIdAsString() {
        final OrgUnit selectedOrgUnit = getSelectedOrgUnit();
        if (selectedOrgUnit == null) {
            return "";
        }
        return String.valueOf(selectedOrgUnit.getId());
    }

    /**
     * Union of the current config's global filters and the selected unit's filters; the set keeps
     * a filter that appears in both only once.
     */
    public synchronized Set<String> getCurrentContentFilter() {
        final Set<String> result = new HashSet<String>();
        for (final String filter : getConfig().getGlobalContentFilter().getFilters()) {
            result.add(filter);
        }
        if (getSelectedOrgUnit() != null) {
            for (final String filter : getSelectedOrgUnit().getContentFilter().getFilters()) {
                result.add(filter);
            }
        }
        return result;
    }

    /**
     * Accepts only a token that is present in the map, null counting as the anonymous config,
     * together with a description matching one of its units. The broadcast goes out only if the
     * token or the unit id changed, and the selected token is updated afterwards. Returns false,
     * and changes nothing, when either lookup fails.
     */
    public synchronized boolean switchOrgUnit(final String token, final String description) {
        ensureInitialized();
        boolean result = false;
        if (this.configs.keySet().contains(token)) {
            final NotfallConfig config = configs.get(token);
            OrgUnit newUnit = null;
            for (final OrgUnit orgUnit : config.getOrgUnits().getOrgUnits()) {
                if (orgUnit.getDescription().equals(description)) {
                    newUnit = orgUnit;
                    break;
                }
            }
            if (newUnit != null) {
                // Read before the preference write below, because when the token is unchanged a
                // later read would already return newUnit and suppress the broadcast.
                final OrgUnit oldOrgUnit = getSelectedOrgUnit();
                final String oldToken = authenticationContext.getSelectedToken();
                getConfigPreferences().edit().putString(
                    String.format(CONFIG_PREF_SELECTED_ORG_UNIT, token),
                    description).commit();
                if (!tokensAreEqual(oldToken, token) || !orgUnitsAreEqual(oldOrgUnit, newUnit)) {
                    LocalBroadcastManager.getInstance(context.getApplicationContext())
                        .sendBroadcast(new Intent("ch.calrerix.notfall.android.event.ORG_UNIT_CHANGED"));
                }

                authenticationContext.setSelectedToken(token);
                Timber.i("Switched to orgUnit: " + newUnit);
                result = true;
            } else {
                Timber.e("Can not switch to org unit '" + description + "', it is not contained in config for token=<hidden>");
            }
        } else {
            Timber.e("Can not switch to token=<hidden> because we do not have config for it");
        }
        return result;
    }


    /**
     * Maps a geofencing place id to an org unit with the same numeric id, then switches through
     * the token of the config holding that unit. Only the first place with that id is checked, and
     * places come only from configs with geofencing enabled. Returns false when no place or no
     * unit matches.
     */
    public synchronized boolean switchOrgUnit(final String placeId){
        List<Pair<String, OrgUnit>> allOrgUnits = getAllOrgUnits();
        List<GeofencingPlaces> geofencingPlaces = getGeofencingPlaces();

        for(GeofencingPlaces place : geofencingPlaces){
            if(place.getPlaceId().equals(placeId)){
                for(Pair<String, OrgUnit> unit : allOrgUnits){
                    if(unit.getValue().getId() == place.getId()){
                        Log.d(LOG_CATEGORY, "Standort with ID found!");
                        return this.switchOrgUnit(unit.getKey(), unit.getValue().getDescription());
                    }
                }
                break;
            }
        }

        return false;
    }

    /**
     * Prefers a unit with this teams filter in the current config and keeps the selected token.
     * Only if none matches does it search all configs in map order and switch the token as well.
     * Returns true once a unit is found, even if the inner switchOrgUnit returns false.
     */
    public synchronized boolean switchToOrgUnit(final int teamsFilter) {
        boolean result = false;
        for (final OrgUnit orgUnit : getConfig().getOrgUnits().getOrgUnits()) {
            if (orgUnit.getTeamsFilter() == teamsFilter) {
                Timber.i("OrgUnit with teamsFilter %d is contained in current config, switching to it", teamsFilter);
                switchOrgUnit(authenticationContext.getSelectedToken(), orgUnit.getDescription());
                result = true;
                break;
            }
        }
        if (!result) {
            ensureInitialized();
            for (final Map.Entry<String, NotfallConfig> entry : configs.entrySet()) {
                final NotfallConfig config = entry.getValue();
                for (final OrgUnit orgUnit : config.getOrgUnits().getOrgUnits()) {
                    if (orgUnit.getTeamsFilter() == teamsFilter) {
                        Timber.i("Found orgUnit with teamsFilter = %d, switching to configuration for client %d",
                            teamsFilter, config.getClientId());
                        switchOrgUnit(entry.getKey(), orgUnit.getDescription());
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the team id saved for the selected token and unit, defaulting to 0, and resolves it in
     * the current config's teams. If nothing is found, the first team allowed by the unit's filter
     * is used without being saved. The result is null when no unit is selected or no team is
     * available.
     */
    public Team getSelectedTeamForCurrentContext(){
        Team currentTeam = null;

        OrgUnit selectedUnit = getSelectedOrgUnit();

        if(selectedUnit != null) {
            long currentTeamId = getConfigPreferences().getLong(
                String.format(
                    CONFIG_PREF_SELECTED_TEAM,
                    authenticationContext.getSelectedToken(),
                    selectedUnit.getId()
                ),
                0);

            Teams teams = getConfig().getTeams();
            currentTeam = teams.getTeamForId(currentTeamId);

            if (currentTeam == null) {
                List<Team> availableTeams = getAvailableTeamsForSelectedOrgUnit();

                if (!availableTeams.isEmpty()) {
                    currentTeam = availableTeams.get(0);
                }
            }
        }

        return currentTeam;
    }

    /**
     * Does nothing for a null team or when no unit is selected. It saves the id under the current
     * token and unit, and broadcasts only when a previous team existed with a different id; that
     * previous team may be the unsaved fallback from getSelectedTeamForCurrentContext.
     */
    public void setSelectedTeam(Team team){
        Team oldSelectedTeam = getSelectedTeamForCurrentContext();
        OrgUnit selectedUnit = getSelectedOrgUnit();

        if(team != null && selectedUnit != null) {
            getConfigPreferences().edit().putLong(
                String.format(
                    CONFIG_PREF_SELECTED_TEAM,
                    authenticationContext.getSelectedToken(),
                    selectedUnit.getId()
                ),
                team.getId()
            ).commit();

            if(oldSelectedTeam != null && oldSelectedTeam.getId() != team.getId()) {
                LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .sendBroadcast(new Intent("ch.calrerix.notfall.android.event.TEAM_CHANGED"));
            }
        }
    }

    /**
     * Teams of the current config narrowed by the selected unit's teams filter, or an empty list
     * when no unit is selected.
     */
    public List<Team> getAvailableTeamsForSelectedOrgUnit(){
        List<Team> availableTeams;
        OrgUnit selectedUnit = getSelectedOrgUnit();

        if(selectedUnit != null) {
            Teams teams = getConfig().getTeams();
            availableTeams = teams.getTeamsFiltered(selectedUnit.getTeamsFilter());
        }else {
            availableTeams= new ArrayList<>(0);
        }

        return availableTeams;
    }

    /**
     * Null-tolerant equality in which two nulls count as equal.
     */
    private boolean tokensAreEqual(final String oldToken, final String newToken) {
        if (oldToken != null) {
            return oldToken.equals(newToken);
        } else {
            return newToken == null;
        }
    }

    /**
     * Compares units by id only; two nulls are equal and a single null is not.
     */
    private boolean orgUnitsAreEqual(final OrgUnit oldOrgUnit, final OrgUnit newOrgUnit) {
        if (oldOrgUnit != null) {
            return newOrgUnit != null && oldOrgUnit.getId() == newOrgUnit.getId();
        } else {
            return newOrgUnit == null;
        }
    }

    /**
     * True if any loaded config, the anonymous one included, has geofencing present and enabled;
     * the loop stops at the first match.
     */
    public boolean isGeofencingEnabled(){
        boolean result = false;
        Map<String, NotfallConfig> configs = getConfigs();
        Log.d(LOG_CATEGORY, "Available Configs: " + configs.size());
        for(NotfallConfig config : configs.values()){
            Log.d(LOG_CATEGORY, "Check geofencing enabled in config");
            if(config.getGeofencing() != null && config.getGeofencing().getEnabled()){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Concatenates the places of every enabled config in map iteration order, keeping duplicates
     * across configs.
     */
    public List<GeofencingPlaces> getGeofencingPlaces(){
        Map<String, NotfallConfig> configs = getConfigs();
        List<GeofencingPlaces> result = new ArrayList<GeofencingPlaces>();
        for(NotfallConfig config : configs.values()){
            Geofencing geofencing = config.getGeofencing();
            if(geofencing != null && geofencing.getEnabled()){
                result.addAll(geofencing.getPlaces());
            }
        }

        return result;
    }

    /**
     * Returns the geofencing block of the first config that lists the place, ignoring its enabled
     * flag, or null if none lists it.
     */
    public Geofencing getGeofenceSettings(String placeId){
        Geofencing result = null;
        for(NotfallConfig config : getConfigs().values()){
            Geofencing geofencing = config.getGeofencing();

            if(geofencing != null){
                for(GeofencingPlaces place : geofencing.getPlaces()){
                    if(place.getPlaceId().equals(placeId)){
                        result = geofencing;
                        return result;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Pairs the place with its config's key, where a place from the anonymous config gets a null
     * left side. Like getGeofenceSettings, it ignores the enabled flag.
     */
    public Pair<String, GeofencingPlaces> getGeofencingPlace(String placeId){
        Pair<String, GeofencingPlaces> result = null;
        Map<String, NotfallConfig> configs = getConfigs();
        for(String configName : configs.keySet()){
            Geofencing geofencing = configs.get(configName).getGeofencing();
            if(geofencing != null){
                for(GeofencingPlaces place : geofencing.getPlaces()){
                    if(place.getPlaceId().equals(placeId)){
                        result = Pair.of(configName, place);
                        return result;
                    }
                }
            }
        }

        return result;
    }
}
