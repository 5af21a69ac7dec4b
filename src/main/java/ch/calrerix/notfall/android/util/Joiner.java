/*
 * Joins a set of strings with a separator, as used for the content filter placeholder.
 */
package ch.calrerix.notfall.android.util;

import java.util.Set;

public class Joiner {
    public static String join(String separator, Set<String> contentFilters) {
        StringBuilder joinedStringBuilder = new StringBuilder();
        for (String contentFilter : contentFilters) {
            // The separator is added only once text has been written, so {"a","b"} with "|" gives
            // "a|b" and an empty set gives ""; order follows the set's iteration.
            if (joinedStringBuilder.length() > 0) {
                joinedStringBuilder.append(separator);
            }
            joinedStringBuilder.append(contentFilter);
        }
        return joinedStringBuilder.toString();
    }
}
