/*
 * Fills the three injected fields of a SettingsFragment: file resource manager, authentication
 * context and config manager. injectMembers takes one value from each provider and passes it to
 * the matching static inject method, which writes the fragment's public field. create builds an
 * injector around the three providers.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
    private final Provider<FileResourceManager> fileResourceManagerProvider;
    private final Provider<AuthenticationContext> authenticationContextProvider;
    private final Provider<ConfigManager> configManagerProvider;

    public SettingsFragment_MembersInjector(Provider<FileResourceManager> fileResourceManagerProvider,
                                            Provider<AuthenticationContext> authenticationContextProvider,
                                            Provider<ConfigManager> configManagerProvider) {
        this.fileResourceManagerProvider = fileResourceManagerProvider;
        this.authenticationContextProvider = authenticationContextProvider;
        this.configManagerProvider = configManagerProvider;
    }

    @Override
    public void injectMembers(SettingsFragment instance) {
        // The fields are set in this fixed order, so a provider that throws leaves the fields
        // after it unset.
        injectFileResourceManager(instance, fileResourceManagerProvider.get());
        injectAuthenticationContext(instance, authenticationContextProvider.get());
        injectConfigManager(instance, configManagerProvider.get());
    }

    public static MembersInjector<SettingsFragment> create(Provider<FileResourceManager> fileResourceManagerProvider,
                                                           Provider<AuthenticationContext> authenticationContextProvider,
                                                           Provider<ConfigManager> configManagerProvider) {
        return new SettingsFragment_MembersInjector(fileResourceManagerProvider, authenticationContextProvider,
                configManagerProvider);
    }

    /**
     * The static inject methods let a caller that already holds a value assign one field without
     * building an injector.
     */
    public static void injectFileResourceManager(SettingsFragment instance,
                                                 FileResourceManager fileResourceManager) {
        instance.fileResourceManager = fileResourceManager;
    }

    public static void injectAuthenticationContext(SettingsFragment instance,
                                                   AuthenticationContext authenticationContext) {
        instance.authenticationContext = authenticationContext;
    }

    public static void injectConfigManager(SettingsFragment instance, ConfigManager configManager) {
        instance.configManager = configManager;
    }
}
