/*
 * Sets the configManager field of a SelectCrisisResponseTeamDialogFragment from a ConfigManager
 * provider. injectMembers asks the provider for one value and hands it to the static
 * injectConfigManager, which assigns the fragment's public field. create wraps a given provider in
 * a new injector.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectCrisisResponseTeamDialogFragment_MembersInjector
        implements MembersInjector<SelectCrisisResponseTeamDialogFragment> {
    private final Provider<ConfigManager> configManagerProvider;

    public SelectCrisisResponseTeamDialogFragment_MembersInjector(Provider<ConfigManager> configManagerProvider) {
        this.configManagerProvider = configManagerProvider;
    }

    @Override
    public void injectMembers(SelectCrisisResponseTeamDialogFragment instance) {
        injectConfigManager(instance, configManagerProvider.get());
    }

    public static MembersInjector<SelectCrisisResponseTeamDialogFragment> create(Provider<ConfigManager> configManagerProvider) {
        return new SelectCrisisResponseTeamDialogFragment_MembersInjector(configManagerProvider);
    }

    /**
     * Static, so a caller that already holds a ConfigManager can assign it without building an
     * injector.
     */
    public static void injectConfigManager(SelectCrisisResponseTeamDialogFragment instance, ConfigManager configManager) {
        instance.configManager = configManager;
    }
}
