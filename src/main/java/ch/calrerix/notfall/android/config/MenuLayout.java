/*
 * Maps the layout keys used in menu JSON to enum constants; fromJsonKey returns the constant whose
 * key equals the given string, or null for unknown or null input.
 */
package ch.calrerix.notfall.android.config;

public enum MenuLayout {
    NAVIGATION("navigation"), NAVIGATION_BOX("navigation-box"),
    NAVIGATION_THEMA("navigation-thema"), NAVIGATION_ROOT("navigation-root");

    private final String jsonKey;

    MenuLayout(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    public static MenuLayout fromJsonKey(String jsonKey) {
        for (MenuLayout v : values()) {
            if (v.jsonKey.equals(jsonKey)) {
                return v;
            }
        }
        return null;
    }

}
