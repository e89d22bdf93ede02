/*
 * Runs one JSON request off the UI thread. doInBackground writes the body, reads the whole reply
 * and parses it as a JSON object. onPostExecute, back on the UI thread, passes the outcome to the
 * callback. A null result signals failure, and the failure's message waits in error between the
 * two steps.
 */
package com.ralrato.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the JSON body with the given method to the url passed to execute, and hands the parsed
 * reply to the callback's onSuccess, or a failure's message to its onError, on the UI thread.
 */
public class RestAsyncTask extends AsyncTask<String, Void, JSONObject> {

  private final JSONObject body;
  private final String method;
  private final Callback callback;
  /**
   * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible to the
   * UI thread.
   */
  private String error;

  public RestAsyncTask(Context context, JSONObject body, String method, Callback callback) {
    this.body = body;
    this.method = method;
    this.callback = callback;
  }

  @Override
  protected JSONObject doInBackground(String... urls) {
    HttpURLConnection connection = null;
    try {
      // Only the first URL passed to execute is used.
      connection = (HttpURLConnection) new URL(urls[0]).openConnection();
      connection.setRequestMethod(method);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setDoOutput(true);
      OutputStream out = connection.getOutputStream();
      out.write(body.toString().getBytes("UTF-8"));
      out.close();
      // A non-2xx status makes getInputStream throw, which ends in the catch below as an error.
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        reply.write(buffer, 0, n);
      }
      in.close();
      return new JSONObject(reply.toString("UTF-8"));
    } catch (Exception e) {
      // String.valueOf turns a null message into "null", so onError never receives a null string.
      error = String.valueOf(e.getMessage());
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  @Override
  protected void onPostExecute(JSONObject result) {
    if (result == null) {
      callback.onError(error);
    } else {
      callback.onSuccess(result);
    }
  }
}
