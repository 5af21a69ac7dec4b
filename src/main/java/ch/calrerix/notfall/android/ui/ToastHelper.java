/*
 * Builds a Toast without showing it, from either a string resource id or plain text. The resource
 * variant resolves the id through the context and delegates to the text variant.
 */
package ch.calrerix.notfall.android.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static Toast makeToast(final Context context, final int textResId, final int duration) {
        return makeToast(context, context.getString(textResId), duration);
    }

    public static Toast makeToast(final Context context, final String text, final int duration) {
        return Toast.makeText(context, text, duration);
    }
}
