package ch.calrerix.notfall.android;

/**
 * A fragment that follows changes of the configuration, its resources and the user's selection.
 */
public interface ConfigAwareFragment {

    void onResourcesDownloaded();

    void onConfigChanged();

    void onSelectedOrgUnitChanged();

    void onSelectedTeamChanged();
}
