/*
 * Lists the three scenario kinds: none, emergency and crisis.
 */
package ch.calrerix.notfall.android.util;

public enum ScenarioType {
	NONE, EMERGENCY, CRISIS
}
