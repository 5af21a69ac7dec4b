/*
 * Builds AuthenticationContext instances for the injection container. get takes a Context from the
 * provider and passes it to newInstance, which calls the constructor.
 */
package ch.calrerix.notfall.android.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticationContext_Factory implements Factory<AuthenticationContext> {
  private final Provider<Context> contextProvider;

  public AuthenticationContext_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthenticationContext get() {
    // Creates a new instance on every call, because this class caches nothing.
    return newInstance(contextProvider.get());
  }

  public static AuthenticationContext_Factory create(Provider<Context> contextProvider) {
    return new AuthenticationContext_Factory(contextProvider);
  }

  /** Proxies {@link AuthenticationContext#AuthenticationContext(Context)}. */
  public static AuthenticationContext newInstance(Context context) {
    // Lets callers that already have a Context build one without a provider.
    return new AuthenticationContext(context);
  }
}
