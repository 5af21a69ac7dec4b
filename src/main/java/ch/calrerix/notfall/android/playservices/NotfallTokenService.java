/*
 * Fetches the FCM instance ID token, then either registers it with the push service URL from the
 * config or checks it, blocking, for presence. The constructor injects configManager at once
 * through the application's DI container, so the context's application must be a
 * NotfallApplication. RegisterToken returns immediately, and its listener later starts
 * APHISRegistrationTask with the token. HasToken blocks on Tasks.await and therefore has to run
 * off the main thread.
 */
package ch.calrerix.notfall.android.playservices;

import android.content.Context;

import ch.calrerix.notfall.android.NotfallApplication;
import ch.calrerix.notfall.android.aphis.APHISRegistrationTask;
import ch.calrerix.notfall.android.aphis.APHISRegistrationTaskParams;
import ch.calrerix.notfall.android.config.ConfigManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import timber.log.Timber;

public class NotfallTokenService implements INotfallTokenService {

    private final Context context;
    @Inject
    public ConfigManager configManager;
    public NotfallTokenService(Context context) {
        this.context = context;
        ((NotfallApplication)context.getApplicationContext()).DiContainer().inject(this);
    }

    @Override
    public void RegisterToken() {

        // With no executor given, the completion listener runs on the main thread once the
        // instance ID task finishes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // When the fetch fails, the error is logged and nothing is registered.
                        if (!task.isSuccessful()) {
                            Timber.w(task.getException(), "Fetching FCM registration token failed");
                            return;

                        }

                        String token = task.getResult().getToken();
                        if (token != null) {
                            // Any exception from the config lookup or from starting the task is
                            // caught and logged here, including the case where configManager is
                            // null.
                            try {
                                Timber.d("Try send Token to backend");

                                if (configManager == null) {
                                    Timber.e("ConfigManager is NULL. Can't use ConfigManager");
                                }
                                // The registration outcome is not reported back to RegisterToken's
                                // caller.
                                new APHISRegistrationTask().execute(new APHISRegistrationTaskParams(context,
                                        configManager.getConfig().getPushServiceUrl(), token));
                            } catch (Exception e) {
                                Timber.e(e, "Could not register token with server.");
                            }
                        }
                    }
                });
    }

    @Override
    public boolean HasToken() {
        Task<InstanceIdResult> t = FirebaseInstanceId.getInstance().getInstanceId();
        InstanceIdResult result = null;
        try {
            // Blocks the calling thread until the task finishes. Tasks.await throws
            // IllegalStateException on the main thread, and that exception is not caught here.
            result = Tasks.await(t);
        } catch (ExecutionException e) {
            Timber.e(e,"Exception beim auslesen des FCM Tokens");
            return false;
        } catch (InterruptedException e) {
            Timber.e(e,"Exception beim auslesen des FCM Tokens");
            return false;
        }

        // True only when await returned a result, the task succeeded and the token is neither null
        // nor empty; a token of "" gives false.
        return result != null && t.isSuccessful() && result.getToken() != null && !result.getToken().isEmpty();
    }
}
