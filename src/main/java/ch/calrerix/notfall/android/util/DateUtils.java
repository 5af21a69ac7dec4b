/*
 * Formats a Joda DateTime for display, labelling the current and the previous calendar day with
 * localized words and showing any other day as a full date.
 */
package ch.calrerix.notfall.android.util;

import android.content.Context;

import ch.calrerix.notfall.android.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {
    private DateUtils() {
    }

    private static DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
    private static DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");


    public static String getUserFriendlyDateTimeString(Context context, DateTime dts) {
        // today and yesterday are midnights in the default zone, and only their day, month and
        // year fields are compared, so any time within that day matches. Example: a value at
        // 08:05:00 on the previous day gives the localized yesterday word plus " 08:05:00"; older
        // values give "dd.MM.yyyy HH:mm:ss".
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        DateTime yesterday = today.minusDays(1);
        if (dts.getDayOfMonth() == today.getDayOfMonth() && dts.getMonthOfYear() == today.getMonthOfYear() && dts.getYear() == today.getYear()) {
            return String.format("%s %s", context.getString(R.string.today), timeFormatter.print(dts));
        }
        if (dts.getDayOfMonth() == yesterday.getDayOfMonth() && dts.getMonthOfYear() == yesterday.getMonthOfYear() && dts.getYear() == yesterday.getYear()) {
            return String.format("%s %s", context.getString(R.string.yesterday), timeFormatter.print(dts));
        }
        return String.format("%s %s", dateFormatter.print(dts), timeFormatter.print(dts));
    }
}
