/*
 * Listener with two outcomes: a failure carrying a message, or success carrying a JSON object.
 */
package com.ralrato.util;

import org.json.JSONObject;

public interface Callback {

  void onError(String message);

  void onSuccess(JSONObject json);

}
