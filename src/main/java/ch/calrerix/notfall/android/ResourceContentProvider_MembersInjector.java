/*
 * Fills ResourceContentProvider's single injected field. injectMembers takes one
 * FileResourceManager from the provider on each call and assigns it. The static method sets the
 * field from a value the caller already holds.
 */
package ch.calrerix.notfall.android;

import ch.calrerix.notfall.android.config.FileResourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResourceContentProvider_MembersInjector implements MembersInjector<ResourceContentProvider> {
  private final Provider<FileResourceManager> fileResourceManagerProvider;

  public ResourceContentProvider_MembersInjector(
      Provider<FileResourceManager> fileResourceManagerProvider) {
    this.fileResourceManagerProvider = fileResourceManagerProvider;
  }

  public static MembersInjector<ResourceContentProvider> create(
      Provider<FileResourceManager> fileResourceManagerProvider) {
    return new ResourceContentProvider_MembersInjector(fileResourceManagerProvider);
  }

  @Override
  public void injectMembers(ResourceContentProvider instance) {
    // Runs when the provider calls the container's inject in deferInit, on its first openFile.
    injectFileResourceManager(instance, fileResourceManagerProvider.get());
  }

  public static void injectFileResourceManager(ResourceContentProvider instance,
      FileResourceManager fileResourceManager) {
    instance.fileResourceManager = fileResourceManager;
  }
}
