/*
 * Declares one `inject` overload per activity, fragment, service, receiver, provider or
 * application class that takes its dependencies from the container. The component interface
 * extends this, and its implementation sets each target's fields from shared container-held
 * instances. Callers pass an already constructed object; nothing is returned, so the target is
 * filled in place.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.ContentFragment;
import ch.calrerix.notfall.android.ContentOnlineFragment;
import ch.calrerix.notfall.android.CrisisResponseTeamFragment;
import ch.calrerix.notfall.android.CrisisScenarioFragment;
import ch.calrerix.notfall.android.EmergencyBarFragment;
import ch.calrerix.notfall.android.EmergencyCallFragment;
import ch.calrerix.notfall.android.HeaderBarFragment;
import ch.calrerix.notfall.android.MailboxFragment;
import ch.calrerix.notfall.android.MainActivity;
import ch.calrerix.notfall.android.NavigationBoxFragment;
import ch.calrerix.notfall.android.NavigationFragment;
import ch.calrerix.notfall.android.NavigationRootFragment;
import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.ResourceContentProvider;
import ch.calrerix.notfall.android.SelectCrisisResponseTeamDialogFragment;
import ch.calrerix.notfall.android.SelectOrgUnitDialogFragment;
import ch.calrerix.notfall.android.SettingsFragment;
import ch.calrerix.notfall.android.StartActivity;
import ch.calrerix.notfall.android.UserInformationFragment;
import ch.calrerix.notfall.android.alarm.AlarmService;
import ch.calrerix.notfall.android.config.ConfigUpdateService;
import ch.calrerix.notfall.android.location.GeofenceLocationManager;
import ch.calrerix.notfall.android.location.GeofenceLocationReceiver;
import ch.calrerix.notfall.android.playservices.NotfallMessagingService;
import ch.calrerix.notfall.android.playservices.NotfallTokenService;

/**
 * Base DI container for all non-G specific classes.
 */
public interface DiContainerBase {
  void inject(NotfallApplication notfallApplication);
  /**
   * Kept as a target even though the shown container sets no fields on it, so calling it is
   * harmless.
   */
  void inject(StartActivity startActivity);
  void inject(MainActivity mainActivity);
  void inject(GeofenceLocationReceiver geofenceLocationReceiver);
  void inject(EmergencyBarFragment emergencyBarFragment);
  void inject(NavigationRootFragment navigationRootFragment);
  void inject(NavigationBoxFragment navigationBoxFragment);
  void inject(NavigationFragment navigationFragment);
  void inject(ContentFragment contentFragment);
  /**
   * Java picks an overload by the argument's static type at compile time. A
   * `ContentOnlineFragment` held in a variable of type `ContentFragment` would therefore run the
   * `ContentFragment` overload, which does not inject the authentication context that this
   * overload adds.
   */
  void inject(ContentOnlineFragment contentFragment);
  void inject(CrisisResponseTeamFragment crisisResponseTeamFragment);
  void inject(CrisisScenarioFragment crisisScenarioFragment);
  void inject(HeaderBarFragment headerBarFragment);
  void inject(EmergencyCallFragment emergencyCallFragment);
  void inject(MailboxFragment mailboxFragment);
  void inject(UserInformationFragment userInformationFragment);
  void inject(SettingsFragment settingsFragment);
  void inject(SelectCrisisResponseTeamDialogFragment selectCrisisResponseTeamDialogFragment);
  void inject(SelectOrgUnitDialogFragment selectOrgUnitDialogFragment);
  void inject(ConfigUpdateService configUpdateService);
  void inject(GeofenceLocationManager geofenceLocationManager);
  void inject(ResourceContentProvider resourceContentProvider);
  void inject(NotfallMessagingService notfallMessagingService);
  void inject(AlarmService alarmService);
  /**
   * Every overload here must also be implemented by any component extending this interface; adding
   * a target means adding a matching injection path there.
   */
  void inject(NotfallTokenService notfallTokenService);
}
