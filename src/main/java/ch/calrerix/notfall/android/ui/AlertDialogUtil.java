package ch.calrerix.notfall.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ch.calrerix.notfall.android.alarm.AlarmService;

/**
 * Util to create an Alert Dialog.
 **/
public class AlertDialogUtil {

    /**
     * Shows a dialog with a possibility to stop the alarm, if it is running.
     *
     * @param context the context to use
     * @param title the title of the dialog
     * @param message the message of the dialog
     * @param buttonLabel the label to be displayed on the button
     */
    public static void showInfoMessage(final Context context, final String title, final String message, final String buttonLabel) {
        // The positive button always stops AlarmService. stopService returns false when no
        // matching service runs, so the button also works when no alarm is playing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent intent = new Intent(context, AlarmService.class);
                context.stopService(intent);
                dialog.dismiss();
            }
        });
        // The dialog is shown at once, so the context must be able to host a window, such as an
        // activity.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a dialog with a message and a simple button to close the dialog.
     *
     * @param context the context to use
     * @param message the message of the dialog
     * @param buttonLabel the label to be displayed on the button
     */
    public static void showErrorMessage(final Context context, final String message, final String buttonLabel) {
        // This dialog has no title, and its only button just closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
