/*
 * Supplies the Android Context from DiModule to Dagger. get() passes the stored module to the
 * static provideContext, which returns the module's provideContext() value or throws a
 * NullPointerException through Preconditions if that value is null.
 */
package ch.calrerix.notfall.android.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DiModule_ProvideContextFactory implements Factory<Context> {
  private final DiModule module;

  public DiModule_ProvideContextFactory(DiModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static DiModule_ProvideContextFactory create(DiModule module) {
    return new DiModule_ProvideContextFactory(module);
  }

  public static Context provideContext(DiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
