/*
 * Single callback for when a close control is clicked.
 */
package ch.calrerix.notfall.android;

public interface NavigationManager {

    void onCloseClicked();
}
