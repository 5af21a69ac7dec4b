/*
 * Contract that lets the host route back presses and read titles from fragments.
 */
package ch.calrerix.notfall.android;

public interface NavigationAwareFragment {

    boolean handleBack(boolean fromHeaderBackButton);

    boolean isRootFragment();

    String getNavigationTitle();

}
