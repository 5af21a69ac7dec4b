/*
 * Sends an alarm to the team through mailboxService off the main thread, using the first parameter
 * map, and turns the outcome into a text key. onPostExecute runs on the UI thread and looks that
 * key up in the configured texts. It shows the result as a long toast and dismisses the progress
 * dialog the caller supplied.
 */
package ch.calrerix.notfall.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import ch.calrerix.notfall.android.config.ConfigManager;
import ch.calrerix.notfall.android.messaging.MailboxService;
import ch.calrerix.notfall.android.ui.ToastHelper;

import java.io.IOException;
import java.util.Map;

import timber.log.Timber;

public class SendAlarmToTeamTask extends AsyncTask<Map<String, String>, Integer, String> {

    private final MailboxService mailboxService;
    /**
     * It is dismissed in onPostExecute whether sending succeeded or not.
     */
    private final ProgressDialog progressDialog;
    private final Context context;
    private final ConfigManager configManager;

    public SendAlarmToTeamTask(final MailboxService mailboxService, final ProgressDialog progressDialog, final ConfigManager configManager, final Context context) {
        this.mailboxService = mailboxService;
        this.progressDialog = progressDialog;
        this.configManager = configManager;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Timber.i("Task SendAlarmToTeamTask started");
    }

    @Override
    protected String doInBackground(final Map<String, String>... maps) {
        // Holds a key into the configured texts, not the text shown to the user.
        final String response;
        try {
            final Map<String, String> params = maps[0];
            final boolean success = mailboxService.sendAlarmToTeam(params);
            if (success) {
                response = "Message_Sent_Success";
            } else {
                response = "Message_Sent_Failure";
            }
        } catch (final IOException e) {
            // An IOException maps to the same key as a false return, so the user sees one failure
            // message for both cases.
            Timber.e(e, "Exception beim senden eines Alarms");
            return "Message_Sent_Failure";
        }
        return response;
    }

    @Override
    protected void onPostExecute(final String resultTextKey) {
        super.onPostExecute(resultTextKey);
        // The key is resolved against the config as it stands when the task finishes.
        final String resultText = configManager.getConfig().getTexts().getText(resultTextKey);
        ToastHelper.makeToast(context, resultText, Toast.LENGTH_LONG).show();
        this.progressDialog.dismiss();
        Timber.i("Task SendAlarmToTeamTask done");
    }
}
