/*
 * Implements the Dagger component for the app. `Builder` requires a `DiModule`, and `build`
 * creates a `DiContainerImpl`, whose `initialize` wires one `DoubleCheck`-wrapped provider per
 * shared service, in dependency order. Each `inject` overload passes its target to a private
 * helper. That helper reads the providers and sets fields through the target's MembersInjector.
 * Every target injected by the same container gets the same service instances, each created on its
 * first `get()`, while another container from `build()` holds its own separate set.
 */
package ch.calrerix.notfall.android.dagger;

import ch.calrerix.notfall.android.ContentFragment;
import ch.calrerix.notfall.android.ContentFragment_MembersInjector;
import ch.calrerix.notfall.android.ContentOnlineFragment;
import ch.calrerix.notfall.android.ContentOnlineFragment_MembersInjector;
import ch.calrerix.notfall.android.CrisisResponseTeamFragment;
import ch.calrerix.notfall.android.CrisisResponseTeamFragment_MembersInjector;
import ch.calrerix.notfall.android.CrisisScenarioFragment;
import ch.calrerix.notfall.android.CrisisScenarioFragment_MembersInjector;
import ch.calrerix.notfall.android.EmergencyBarFragment;
import ch.calrerix.notfall.android.EmergencyBarFragment_MembersInjector;
import ch.calrerix.notfall.android.EmergencyCallFragment;
import ch.calrerix.notfall.android.EmergencyCallFragment_MembersInjector;
import ch.calrerix.notfall.android.HeaderBarFragment;
import ch.calrerix.notfall.android.HeaderBarFragment_MembersInjector;
import ch.calrerix.notfall.android.MailboxFragment;
import ch.calrerix.notfall.android.MailboxFragment_MembersInjector;
import ch.calrerix.notfall.android.MainActivity;
import ch.calrerix.notfall.android.MainActivity_MembersInjector;
import ch.calrerix.notfall.android.NavigationBoxFragment;
import ch.calrerix.notfall.android.NavigationBoxFragment_MembersInjector;
import ch.calrerix.notfall.android.NavigationFragment;
import ch.calrerix.notfall.android.NavigationFragment_MembersInjector;
import ch.calrerix.notfall.android.NavigationRootFragment;
import ch.calrerix.notfall.android.NavigationRootFragment_MembersInjector;
import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.NotfallApplication_MembersInjector;
import ch.calrerix.notfall.android.ResourceContentProvider;
import ch.calrerix.notfall.android.ResourceContentProvider_MembersInjector;
import ch.calrerix.notfall.android.SelectCrisisResponseTeamDialogFragment;
import ch.calrerix.notfall.android.SelectCrisisResponseTeamDialogFragment_MembersInjector;
import ch.calrerix.notfall.android.SelectOrgUnitDialogFragment;
import ch.calrerix.notfall.android.SelectOrgUnitDialogFragment_MembersInjector;
import ch.calrerix.notfall.android.SettingsFragment;
import ch.calrerix.notfall.android.SettingsFragment_MembersInjector;
import ch.calrerix.notfall.android.StartActivity;
import ch.calrerix.notfall.android.UserInformationFragment;
import ch.calrerix.notfall.android.UserInformationFragment_MembersInjector;
import ch.calrerix.notfall.android.alarm.AlarmService;
import ch.calrerix.notfall.android.alarm.AlarmService_MembersInjector;
import ch.calrerix.notfall.android.auth.AuthenticationContext;
import ch.calrerix.notfall.android.config.AssetResourceManager;
import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.config.ConfigUpdateService;
import ch.calrerix.notfall.android.config.ConfigUpdateService_MembersInjector;
import ch.calrerix.notfall.android.config.ConfigUpdater;
import ch.calrerix.notfall.android.config.FileResourceManager;
import ch.calrerix.notfall.android.location.GeofenceLocationManager;
import ch.calrerix.notfall.android.location.GeofenceLocationManager_MembersInjector;
import ch.calrerix.notfall.android.location.GeofenceLocationReceiver;
import ch.calrerix.notfall.android.location.GeofenceLocationReceiverGoogle;
import ch.calrerix.notfall.android.location.GeofenceLocationReceiverGoogle_MembersInjector;
import ch.calrerix.notfall.android.location.GeofenceLocationReceiver_MembersInjector;
import ch.calrerix.notfall.android.messaging.MailboxService;
import ch.calrerix.notfall.android.messaging.MailboxService_Factory;
import ch.calrerix.notfall.android.playservices.NotfallMessagingService;
import ch.calrerix.notfall.android.playservices.NotfallMessagingService_MembersInjector;
import ch.calrerix.notfall.android.playservices.NotfallTokenService;
import ch.calrerix.notfall.android.playservices.NotfallTokenService_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Only reachable through `builder()`, since the private constructor below blocks direct
 * instantiation.
 */
public final class DaggerDiContainer {
  private DaggerDiContainer() {}

  /**
   * Returns a new `Builder` on every call, so separate builders never share a module or a
   * container.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds the providers for one object graph. Only `initialize` assigns these fields, and every
   * inject helper reads from them afterwards.
   */
  private static final class DiContainerImpl implements DiContainer {
    private final DiContainerImpl diContainerImpl = this;

    /**
     * Feeds the `ConfigManager`, `FileResourceManager`, `MailboxService` and `ConfigUpdater`
     * factories, so all of them and all injected targets see one `AuthenticationContext` per
     * container.
     */
    private Provider<AuthenticationContext> provideAuthenticationContextProvider;

    /**
     * Used by most inject helpers and passed into the `FileResourceManager`, `MailboxService` and
     * `ConfigUpdater` factories.
     */
    private Provider<ConfigManager> provideConfigManagerProvider;

    /**
     * No inject helper sets this on a target; it is consumed only by the `FileResourceManager`
     * factory.
     */
    private Provider<AssetResourceManager> provideAssetResourceManagerProvider;

    private Provider<FileResourceManager> provideFileResourceManagerProvider;

    /**
     * Read only by `injectMainActivity`; no other target receives `MailboxService`.
     */
    private Provider<MailboxService> mailboxServiceProvider;

    /**
     * Read by the `ConfigUpdateService`, `NotfallMessagingService` and
     * `GeofenceLocationReceiverGoogle` helpers.
     */
    private Provider<ConfigUpdater> provideConfigUpdateProvider;

    /**
     * The builder calls this only after checking the module is non-null, so `initialize` never
     * sees a null module.
     */
    private DiContainerImpl(DiModule diModuleParam) {
      initialize(diModuleParam);

    }

    /**
     * Each factory receives the provider fields by value at the moment `create` is called, so the
     * assignment order is the dependency order. `AuthenticationContext` comes first, then
     * `ConfigManager` and `AssetResourceManager` before `FileResourceManager`, and
     * `FileResourceManager` before `ConfigUpdater`. Moving an assignment below a factory that uses
     * it would pass that factory a field that is still null.
     */
    private void initialize(final DiModule diModuleParam) {
      // The assignment expression nested in the argument stores the `AuthenticationContext`
      // provider in its field and hands that same wrapped provider to the `ConfigManager` factory.
      // This makes both share one cached instance and guarantees the field is set before any later
      // factory reads it.
      this.provideConfigManagerProvider =
          DoubleCheck.provider(
              DiModule_ProvideConfigManagerFactory.create(
                  diModuleParam, (this.provideAuthenticationContextProvider =
                      DoubleCheck.provider(
                          DiModule_ProvideAuthenticationContextFactory.create(diModuleParam)))));
      // Has no provider dependencies, so its position only needs to precede the
      // `FileResourceManager` factory below.
      this.provideAssetResourceManagerProvider =
          DoubleCheck.provider(DiModule_ProvideAssetResourceManagerFactory.create(diModuleParam));
      // Needs the three providers assigned above it; these match the parameters of
      // `DiModule.provideFileResourceManager`.
      this.provideFileResourceManagerProvider =
          DoubleCheck.provider(
              DiModule_ProvideFileResourceManagerFactory.create(
                  diModuleParam,
                  provideConfigManagerProvider,
                  provideAuthenticationContextProvider,
                  provideAssetResourceManagerProvider));
      // Built through `MailboxService`'s own factory rather than a `DiModule` method, from the
      // authentication and config providers.
      this.mailboxServiceProvider =
          DoubleCheck.provider(
              MailboxService_Factory.create(
                  provideAuthenticationContextProvider, provideConfigManagerProvider));
      // Assigned last because it depends on `FileResourceManager`, which in turn depends on the
      // providers above.
      this.provideConfigUpdateProvider =
          DoubleCheck.provider(
              DiModule_ProvideConfigUpdateFactory.create(
                  diModuleParam,
                  provideConfigManagerProvider,
                  provideAuthenticationContextProvider,
                  provideFileResourceManagerProvider));
    }

    /**
     * Each public `inject` override delegates to the matching private helper and discards the
     * returned instance.
     */
    @Override
    public void inject(NotfallApplication application) {
      injectNotfallApplication(application);
    }

    /**
     * Sets nothing: this container provides no fields to `StartActivity`, so the call has no
     * effect.
     */
    @Override
    public void inject(StartActivity activity) {}

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    @Override
    public void inject(GeofenceLocationReceiver target) {
      injectGeofenceLocationReceiver(target);
    }

    @Override
    public void inject(EmergencyBarFragment target) {
      injectEmergencyBarFragment(target);
    }

    @Override
    public void inject(NavigationRootFragment target) {
      injectNavigationRootFragment(target);
    }

    @Override
    public void inject(NavigationBoxFragment target) {
      injectNavigationBoxFragment(target);
    }

    @Override
    public void inject(NavigationFragment target) {
      injectNavigationFragment(target);
    }

    @Override
    public void inject(ContentFragment target) {
      injectContentFragment(target);
    }

    @Override
    public void inject(ContentOnlineFragment target) {
      injectContentOnlineFragment(target);
    }

    @Override
    public void inject(CrisisResponseTeamFragment target) {
      injectCrisisResponseTeamFragment(target);
    }

    @Override
    public void inject(CrisisScenarioFragment target) {
      injectCrisisScenarioFragment(target);
    }

    @Override
    public void inject(HeaderBarFragment target) {
      injectHeaderBarFragment(target);
    }

    @Override
    public void inject(EmergencyCallFragment target) {
      injectEmergencyCallFragment(target);
    }

    @Override
    public void inject(MailboxFragment target) {
      injectMailboxFragment(target);
    }

    @Override
    public void inject(UserInformationFragment target) {
      injectUserInformationFragment(target);
    }

    @Override
    public void inject(SettingsFragment target) {
      injectSettingsFragment(target);
    }

    @Override
    public void inject(SelectCrisisResponseTeamDialogFragment target) {
      injectSelectCrisisResponseTeamDialogFragment(target);
    }

    @Override
    public void inject(SelectOrgUnitDialogFragment target) {
      injectSelectOrgUnitDialogFragment(target);
    }

    @Override
    public void inject(ConfigUpdateService target) {
      injectConfigUpdateService(target);
    }

    @Override
    public void inject(GeofenceLocationManager target) {
      injectGeofenceLocationManager(target);
    }

    @Override
    public void inject(ResourceContentProvider target) {
      injectResourceContentProvider(target);
    }

    @Override
    public void inject(NotfallMessagingService target) {
      injectNotfallMessagingService(target);
    }

    @Override
    public void inject(AlarmService target) {
      injectAlarmService(target);
    }

    @Override
    public void inject(NotfallTokenService target) {
      injectNotfallTokenService(target);
    }

    @Override
    public void inject(GeofenceLocationReceiverGoogle target) {
      injectGeofenceLocationReceiverGoogle(target);
    }

    /**
     * The first `get()` on any provider creates that singleton. Later calls, from this helper or
     * any other, return the same object, so injection order decides only when instances are
     * created, not which ones are shared.
     */
    private NotfallApplication injectNotfallApplication(NotfallApplication instance) {
      NotfallApplication_MembersInjector.injectAuthenticationContext(
          instance, provideAuthenticationContextProvider.get());
      NotfallApplication_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      NotfallApplication_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      return instance;
    }

    /**
     * This is the only helper that also injects `MailboxService`, so the first `MainActivity`
     * injection is where that service is first created.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectAuthenticationContext(
          instance, provideAuthenticationContextProvider.get());
      MainActivity_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      MainActivity_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      MainActivity_MembersInjector.injectMailboxService(instance, mailboxServiceProvider.get());
      return instance;
    }

    /**
     * Receives only `ConfigManager`.
     */
    private GeofenceLocationReceiver injectGeofenceLocationReceiver(
        GeofenceLocationReceiver instance) {
      GeofenceLocationReceiver_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private EmergencyBarFragment injectEmergencyBarFragment(EmergencyBarFragment instance) {
      EmergencyBarFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    /**
     * Receives the same two services as `NavigationBoxFragment`, `NavigationFragment` and
     * `ContentFragment`; only the setter order differs, and since all values are shared singletons
     * that order has no effect on the result.
     */
    private NavigationRootFragment injectNavigationRootFragment(NavigationRootFragment instance) {
      NavigationRootFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      NavigationRootFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private NavigationBoxFragment injectNavigationBoxFragment(NavigationBoxFragment instance) {
      NavigationBoxFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      NavigationBoxFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private NavigationFragment injectNavigationFragment(NavigationFragment instance) {
      NavigationFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      NavigationFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      return instance;
    }

    private ContentFragment injectContentFragment(ContentFragment instance) {
      ContentFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      ContentFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      return instance;
    }

    /**
     * The config and file-resource fields are set through `ContentFragment`'s injector. Only the
     * authentication context goes through `ContentOnlineFragment`'s own injector, so changes to
     * `ContentFragment`'s fields apply here too.
     */
    private ContentOnlineFragment injectContentOnlineFragment(ContentOnlineFragment instance) {
      ContentFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      ContentFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      ContentOnlineFragment_MembersInjector.injectAuthenticationContext(
          instance, provideAuthenticationContextProvider.get());
      return instance;
    }

    private CrisisResponseTeamFragment injectCrisisResponseTeamFragment(
        CrisisResponseTeamFragment instance) {
      CrisisResponseTeamFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      CrisisResponseTeamFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      return instance;
    }

    private CrisisScenarioFragment injectCrisisScenarioFragment(CrisisScenarioFragment instance) {
      CrisisScenarioFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      CrisisScenarioFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private HeaderBarFragment injectHeaderBarFragment(HeaderBarFragment instance) {
      HeaderBarFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      HeaderBarFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      return instance;
    }

    private EmergencyCallFragment injectEmergencyCallFragment(EmergencyCallFragment instance) {
      EmergencyCallFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      EmergencyCallFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      return instance;
    }

    /**
     * One of three helpers, with `SettingsFragment` and `ContentOnlineFragment`, that inject the
     * `AuthenticationContext` into a fragment.
     */
    private MailboxFragment injectMailboxFragment(MailboxFragment instance) {
      MailboxFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      MailboxFragment_MembersInjector.injectAuthenticationContext(
          instance, provideAuthenticationContextProvider.get());
      MailboxFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private UserInformationFragment injectUserInformationFragment(UserInformationFragment instance) {
      UserInformationFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      SettingsFragment_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      SettingsFragment_MembersInjector.injectAuthenticationContext(
          instance, provideAuthenticationContextProvider.get());
      SettingsFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private SelectCrisisResponseTeamDialogFragment injectSelectCrisisResponseTeamDialogFragment(
        SelectCrisisResponseTeamDialogFragment instance) {
      SelectCrisisResponseTeamDialogFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private SelectOrgUnitDialogFragment injectSelectOrgUnitDialogFragment(
        SelectOrgUnitDialogFragment instance) {
      SelectOrgUnitDialogFragment_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    /**
     * Receives only the `ConfigUpdater`, not the `ConfigManager` it was built from.
     */
    private ConfigUpdateService injectConfigUpdateService(ConfigUpdateService instance) {
      ConfigUpdateService_MembersInjector.injectConfigUpdater(
          instance, provideConfigUpdateProvider.get());
      return instance;
    }

    private GeofenceLocationManager injectGeofenceLocationManager(GeofenceLocationManager instance) {
      GeofenceLocationManager_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    /**
     * The only target that receives `FileResourceManager` alone.
     */
    private ResourceContentProvider injectResourceContentProvider(
        ResourceContentProvider instance) {
      ResourceContentProvider_MembersInjector.injectFileResourceManager(
          instance, provideFileResourceManagerProvider.get());
      return instance;
    }

    /**
     * Gets both the shared `ConfigManager` and the `ConfigUpdater`, which was itself built with
     * that same `ConfigManager` instance.
     */
    private NotfallMessagingService injectNotfallMessagingService(
        NotfallMessagingService instance) {
      NotfallMessagingService_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      NotfallMessagingService_MembersInjector.injectConfigUpdater(
          instance, provideConfigUpdateProvider.get());
      return instance;
    }

    private AlarmService injectAlarmService(AlarmService instance) {
      AlarmService_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    private NotfallTokenService injectNotfallTokenService(NotfallTokenService instance) {
      NotfallTokenService_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      return instance;
    }

    /**
     * Backs the single overload declared on `DiContainer` rather than `DiContainerBase`; like the
     * messaging service, it gets both `ConfigManager` and `ConfigUpdater`.
     */
    private GeofenceLocationReceiverGoogle injectGeofenceLocationReceiverGoogle(
        GeofenceLocationReceiverGoogle instance) {
      GeofenceLocationReceiverGoogle_MembersInjector.injectConfigManager(
          instance, provideConfigManagerProvider.get());
      GeofenceLocationReceiverGoogle_MembersInjector.injectConfigUpdater(
          instance, provideConfigUpdateProvider.get());
      return instance;
    }
  }

  /**
   * Collects the one required `DiModule` before a container can be built.
   */
  public static final class Builder {
    private DiModule diModule;

    private Builder() {}

    /**
     * `checkNotNull` throws `NullPointerException` on a null module. Calling this again replaces
     * the earlier module.
     */
    public Builder diModule(DiModule diModule) {
      this.diModule = Preconditions.checkNotNull(diModule);
      return this;
    }

    /**
     * `checkBuilderRequirement` throws `IllegalStateException` if `diModule` was never set. Each
     * call creates a new container with its own fresh set of singletons, even from the same
     * builder.
     */
    public DiContainer build() {
      Preconditions.checkBuilderRequirement(diModule, DiModule.class);
      return new DiContainerImpl(diModule);
    }
  }
}
