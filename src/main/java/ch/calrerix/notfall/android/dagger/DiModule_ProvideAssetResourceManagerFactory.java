/*
 * Dagger factory that produces an `AssetResourceManager` by calling the module's provider method
 * on each `get()`. The container wraps it in `DoubleCheck`, which keeps one instance.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.config.AssetResourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DiModule_ProvideAssetResourceManagerFactory
    implements Factory<AssetResourceManager> {
  private final DiModule module;

  public DiModule_ProvideAssetResourceManagerFactory(DiModule module) {
    this.module = module;
  }

  @Override
  public AssetResourceManager get() {
    return provideAssetResourceManager(module);
  }

  public static DiModule_ProvideAssetResourceManagerFactory create(DiModule module) {
    return new DiModule_ProvideAssetResourceManagerFactory(module);
  }

  /**
   * `checkNotNullFromProvides` throws `NullPointerException` if the module method returns null.
   */
  public static AssetResourceManager provideAssetResourceManager(DiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAssetResourceManager());
  }
}
