/*
 * Dagger factory that builds FileResourceManager from four providers. get asks each provider for
 * its value on every call and passes the values, in constructor order, to newInstance, which calls
 * the constructor directly. create only stores the providers. Whether one instance is shared
 * depends on the component that uses this factory, not on this class.
 */
package ch.calrerix.notfall.android.config;

import android.content.Context;

import ch.calrerix.notfall.android.auth.AuthenticationContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileResourceManager_Factory implements Factory<FileResourceManager> {
  /**
   * Providers are held instead of values so that each dependency is resolved only when get runs.
   */
  private final Provider<Context> contextProvider;
  private final Provider<ConfigManager> configManagerProvider;
  private final Provider<AuthenticationContext> authenticationContextProvider;
  private final Provider<AssetResourceManager> assetResourceManagerProvider;

  public FileResourceManager_Factory(Provider<Context> contextProvider,
      Provider<ConfigManager> configManagerProvider,
      Provider<AuthenticationContext> authenticationContextProvider,
      Provider<AssetResourceManager> assetResourceManagerProvider) {
    this.contextProvider = contextProvider;
    this.configManagerProvider = configManagerProvider;
    this.authenticationContextProvider = authenticationContextProvider;
    this.assetResourceManagerProvider = assetResourceManagerProvider;
  }

  @Override
  public FileResourceManager get() {
    // A new FileResourceManager is constructed on every call.
    return newInstance(contextProvider.get(), configManagerProvider.get(), authenticationContextProvider.get(), assetResourceManagerProvider.get());
  }

  public static FileResourceManager_Factory create(
			Provider<Context> contextProvider,
			Provider<ConfigManager> configManagerProvider,
			Provider<AuthenticationContext> authenticationContextProvider,
			Provider<AssetResourceManager> assetResourceManagerProvider) {
    return new FileResourceManager_Factory(contextProvider, configManagerProvider, authenticationContextProvider, assetResourceManagerProvider);
  }

  /**
   * Lets generated code construct the manager from ready values, bypassing the providers.
   */
  public static FileResourceManager newInstance(Context context, ConfigManager configManager,
      AuthenticationContext authenticationContext,
      AssetResourceManager assetResourceManager) {
    return new FileResourceManager(context, configManager, authenticationContext, assetResourceManager);
  }
}
