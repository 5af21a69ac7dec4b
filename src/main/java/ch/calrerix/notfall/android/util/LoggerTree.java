package ch.calrerix.notfall.android.util;

import android.util.Log;

import timber.log.Timber;

public class LoggerTree extends Timber.Tree {
    /**
     * Shorter messages go out in one call. Longer ones are split, because the platform logger
     * truncates long entries.
     */
    private static final int MAX_LOG_LENGTH = 4000;

    @Override protected void log(int priority, String tag, String message, Throwable throwable) {

        if (isLoggable(tag, priority)) {
            if (message.length() < MAX_LOG_LENGTH) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, message);
                } else {
                    Log.println(priority, tag, message);
                }
                return;
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            for (int i = 0, length = message.length(); i < length; i++) {
                int newline = message.indexOf('\n', i);
                newline = newline != -1 ? newline : length;
                do {
                    int end = Math.min(newline, i + MAX_LOG_LENGTH);
                    String part = message.substring(i, end);
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part);
                    } else {
                        Log.println(priority, tag, part);
                    }
                    i = end;
                } while (i < newline);
            }
        }
    }

    /**
     * Determine whether or not to log the specified level.
     *
     * Considers the log level loggable at all levels except @see Log.VERBOSE and @see Log.DEBUG.
     */
    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority != Log.VERBOSE && priority != Log.DEBUG;
    }
}
