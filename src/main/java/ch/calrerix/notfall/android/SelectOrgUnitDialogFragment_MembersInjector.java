/*
 * Assigns the configManager field of a SelectOrgUnitDialogFragment from a ConfigManager provider.
 * Each injectMembers call takes one value from the provider and passes it to the static
 * injectConfigManager, which writes the public field. create builds an injector around the given
 * provider.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectOrgUnitDialogFragment_MembersInjector
        implements MembersInjector<SelectOrgUnitDialogFragment> {
    private final Provider<ConfigManager> configManagerProvider;

    public SelectOrgUnitDialogFragment_MembersInjector(Provider<ConfigManager> configManagerProvider) {
        this.configManagerProvider = configManagerProvider;
    }

    @Override
    public void injectMembers(SelectOrgUnitDialogFragment instance) {
        injectConfigManager(instance, configManagerProvider.get());
    }

    public static MembersInjector<SelectOrgUnitDialogFragment> create(Provider<ConfigManager> configManagerProvider) {
        return new SelectOrgUnitDialogFragment_MembersInjector(configManagerProvider);
    }

    public static void injectConfigManager(SelectOrgUnitDialogFragment instance, ConfigManager configManager) {
        instance.configManager = configManager;
    }
}
