/*
 * Dagger factory for ConfigManager: each get() pulls a Context and an AuthenticationContext from
 * the two providers and constructs a new instance through newInstance. The static newInstance
 * builds one directly for callers that already hold both dependencies.
 */
package ch.calrerix.notfall.android.config;

import android.content.Context;

import ch.calrerix.notfall.android.auth.AuthenticationContext;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigManager_Factory implements Factory<ConfigManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthenticationContext> authenticationContextProvider;

  public ConfigManager_Factory(Provider<Context> contextProvider,
      Provider<AuthenticationContext> authenticationContextProvider) {
    this.contextProvider = contextProvider;
    this.authenticationContextProvider = authenticationContextProvider;
  }

  /**
   * Builds a new ConfigManager on every call; this class keeps no reference to the instances it
   * returns.
   */
  @Override
  public ConfigManager get() {
    return newInstance(contextProvider.get(), authenticationContextProvider.get());
  }

  /**
   * Only wraps the providers; nothing is fetched from them until get() is called.
   */
  public static ConfigManager_Factory create(Provider<Context> contextProvider,
      Provider<AuthenticationContext> authenticationContextProvider) {
    return new ConfigManager_Factory(contextProvider, authenticationContextProvider);
  }

  public static ConfigManager newInstance(Context context,
      AuthenticationContext authenticationContext) {
    return new ConfigManager(context, authenticationContext);
  }
}
