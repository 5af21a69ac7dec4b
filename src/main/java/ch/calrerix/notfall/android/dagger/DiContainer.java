/*
 * Singleton-scoped Dagger component built from `DiModule`, adding a
 * `GeofenceLocationReceiverGoogle` target to the base ones.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.location.GeofenceLocationReceiverGoogle;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = { DiModule.class })
public interface DiContainer extends DiContainerBase {

  void inject(GeofenceLocationReceiverGoogle receiver);
}
