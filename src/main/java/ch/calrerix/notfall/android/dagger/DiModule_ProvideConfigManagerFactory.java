/*
 * Supplies ConfigManager to Dagger from the module plus an AuthenticationContext provider held in
 * a field. get() resolves that provider and passes the value with the module to the static
 * provideConfigManager, which calls the module's method of the same name. Preconditions turns a
 * null result into a NullPointerException.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.ConfigManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DiModule_ProvideConfigManagerFactory implements Factory<ConfigManager> {
  private final DiModule module;

  private final Provider<AuthenticationContext> authenticationContextProvider;

  public DiModule_ProvideConfigManagerFactory(
      DiModule module, Provider<AuthenticationContext> authenticationContextProvider) {
    this.module = module;
    this.authenticationContextProvider = authenticationContextProvider;
  }

  @Override
  public ConfigManager get() {
    // The AuthenticationContext is fetched from its provider on every get(), not once at
    // construction, so each call follows whatever scoping that provider applies.
    return provideConfigManager(module, authenticationContextProvider.get());
  }

  public static DiModule_ProvideConfigManagerFactory create(
      DiModule module, Provider<AuthenticationContext> authenticationContextProvider) {
    return new DiModule_ProvideConfigManagerFactory(module, authenticationContextProvider);
  }

  public static ConfigManager provideConfigManager(
      DiModule instance, AuthenticationContext authenticationContext) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideConfigManager(authenticationContext));
  }
}
