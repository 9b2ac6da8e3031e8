/*
 * Runs one HTTP GET per task on AsyncTask's background executor, reads the whole body as UTF-8 and
 * hands it to the listener on the UI thread. doGet stores the listener before executing, so each
 * task serves a single request. A failed request reaches onResponse as null; a cancelled one
 * reaches onCancelled instead.
 */
package com.cynero.myzg.sdk360.thrid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程中发出HTTP GET请求，在UI线程中把应答交给SdkHttpListener
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {
	private static final String TAG = SdkHttpTask.class.getSimpleName();

	private SdkHttpListener mListener;

	public SdkHttpTask(Context context) {
	}

	public void doGet(SdkHttpListener listener, String url) {
		mListener = listener;
		// An AsyncTask executes only once, so a second doGet on the same task throws.
		execute(url);
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Any IOException is logged and becomes a null response, including an HTTP error
			// status that makes getInputStream throw.
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				return out.toString("UTF-8");
			}
		} catch (IOException e) {
			Log.e(TAG, "GET " + urls[0] + " failed", e);
			return null;
		} finally {
			// disconnect runs on success and on failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String response) {
		mListener.onResponse(response);
	}

	@Override
	protected void onCancelled() {
		mListener.onCancelled();
	}
}
