/*
 * Callback a fragment uses to tell its host the title, icons and header button state.
 */
package ch.calrerix.notfall.android;

public interface OnNavigationChangedListener {
    void onNavigationChanged(NavigationAwareFragment source, String applicationIconResourceName, String title, String scenarioSwitcherIcon, boolean canClose, boolean showBackButton);
}
