package ch.calrerix.notfall.android;

/**
 * Hands configuration changes on to the fragments registered with it.
 */
public interface ConfigChangeNotifier {

    void registerForConfigChangeNotifications(ConfigAwareFragment fragment);

    void unregisterForConfigChangeNotifications(ConfigAwareFragment fragment);
}
