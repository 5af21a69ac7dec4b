/*
 * Posts one map of string pairs as a JSON object to the logging API URL from the configuration, on
 * a background thread, and reports whether the server answered with HTTP 200. doInBackground opens
 * the connection, has Jackson write the map straight into the request body, then reads the status.
 * onPreExecute and onPostExecute only log the start and end of the task.
 */
package ch.calrerix.notfall.android.tasks;

import android.os.AsyncTask;

import ch.calrerix.notfall.android.config.ConfigManager;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import timber.log.Timber;

public class LogPhoneCallTask extends AsyncTask<Map<String, String>, Integer, Boolean> {

	/**
	 * The config is read in doInBackground, not here, so the URL used is whatever the config holds
	 * when the task runs.
	 */
	private final ConfigManager configManager;

	public LogPhoneCallTask(final ConfigManager configManager) {
		this.configManager = configManager;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Timber.i("Task LogPhoneCallTask started");
	}

	@Override
	protected Boolean doInBackground(final Map<String, String>... maps) {
		// This stays false on any caught exception or on any status other than 200, so callers get
		// the same false for network failures and server rejections.
		boolean success = false;
		// Only the first map is sent and any further maps are ignored; executing with no argument
		// makes maps[0] throw.
		final Map<String, String> params = maps[0];
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(configManager.getConfig().getLoggingApiUrl()).openConnection();
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// Output must be enabled before getOutputStream is called, or that call is refused.
			connection.setDoOutput(true);

			final ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.writeValue(connection.getOutputStream(), params);

			// This waits for the reply; only exactly 200 counts, so for example 201 or 204 is
			// logged as a failure.
			final int responseStatus = connection.getResponseCode();
			if (responseStatus == HttpURLConnection.HTTP_OK) {
				success = true;
				Timber.i("Successfully sent log entry to logging api: %s", params.toString());
			} else {
				Timber.e("Got HTTP status code %d when attempting to log entry via logging api.", responseStatus);
			}
		} catch (ProtocolException e) {
			// Each catch below prints the stack trace and leaves success false, so the task still
			// returns normally.
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection is null when building the URL or opening the connection threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return success;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
		Timber.i("Task LogPhoneCallTask done");
	}
}
