/*
 * Supplies AuthenticationContext to Dagger. get() passes the stored module to the static
 * provideAuthenticationContext, which returns the module's provideAuthenticationContext() value.
 * Preconditions rejects a null result with a NullPointerException, so consumers never receive
 * null. create() and the constructor only store the module for later get() calls.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.auth.AuthenticationContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DiModule_ProvideAuthenticationContextFactory implements Factory<AuthenticationContext> {
  private final DiModule module;

  public DiModule_ProvideAuthenticationContextFactory(DiModule module) {
    this.module = module;
  }

  @Override
  public AuthenticationContext get() {
    return provideAuthenticationContext(module);
  }

  public static DiModule_ProvideAuthenticationContextFactory create(DiModule module) {
    return new DiModule_ProvideAuthenticationContextFactory(module);
  }

  public static AuthenticationContext provideAuthenticationContext(DiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuthenticationContext());
  }
}
