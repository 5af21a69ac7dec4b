/*
 * Entry screen that, on each onStart, turns an incoming app-scheme link into extras and starts
 * MainActivity in a fresh task. A masterhost link forwards the host of its name parameter and a
 * login link forwards its token parameter. Any other intent starts MainActivity with no extras.
 */
package ch.calrerix.notfall.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class StartActivity extends Activity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotfallApplication app = (NotfallApplication)getApplication();
        app.DiContainer().inject(this);

        setContentView(R.layout.activity_start);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, MainActivity.class);
        String appScheme = getString(R.string.app_scheme);

        // get URL for configuration
        Uri data = getIntent().getData();
        if (data != null && appScheme.equals(data.getScheme())) {
            if ("masterhost".equals(data.getHost())) {
                String url = data.getQueryParameter("name");

                // only plain subdomains of the master host are accepted
                if (url != null && url.matches("^https\\:\\/\\/([a-zA-Z0-9.-]+)\\.alert-portal\\.example")) {
                    // String.matches needs the whole value to fit the pattern, so a name with any
                    // path, port or query after the domain adds no extra.
                    intent.putExtra("masterhost", Uri.parse(url).getHost());
                }
            } else if ("login".equals(data.getHost())) {
                String token = data.getQueryParameter("token");

                if (token != null) {
                    intent.putExtra("login", token);
                }
            }
        }

        // NEW_TASK with CLEAR_TASK replaces the existing task, this activity included, with
        // MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
