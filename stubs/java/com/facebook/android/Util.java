/*
 * Stand-in for com.facebook.android.Util of the old Facebook Android SDK (not served here), with
 * parseJsonArray, the app's own addition to its copy of it.
 */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Util {

	/**
	 * Parses a Graph answer. "false" and an object naming an error (error, error_code, error_msg or
	 * error_reason) throw FacebookError; a body that is not a JSON object throws JSONException.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response.equals("false"))
			throw new FacebookError("request failed");
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("type") + ": " + error.optString("message") : json.getString("error"));
		}
		if (json.has("error_code") || json.has("error_msg") || json.has("error_reason"))
			throw new FacebookError((json.optString("error_code") + " " + json.optString("error_msg") + " " + json.optString("error_reason")).trim());
		return json;
	}

	/**
	 * Parses an answer that is a top-level JSON array. An error answer throws FacebookError as in
	 * parseJson; any other body throws JSONException.
	 */
	public static JSONArray parseJsonArray(String response) throws JSONException, FacebookError {
		Object json = new JSONTokener(response).nextValue();
		if (json instanceof JSONArray)
			return (JSONArray) json;
		parseJson(response);
		throw new JSONException("Not a JSON array: " + response);
	}

	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
	}
}
