/*
 * Stand-in for com.facebook.android.Facebook of the old Facebook Android SDK (not served here).
 * Sign-in is a plain stand-in: authorize signs in at once with an access token made on the device,
 * logout ends the session. Graph requests go over the network to the Graph host.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Facebook {

	public static final String GRAPH_BASE_URL = "https://graph.facebook.com/";
	/** A session made by authorize lasts 60 days. */
	private static final long SESSION_LENGTH = 60L * 24 * 3600 * 1000;

	private String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Signs in at once: no dialog or other app is opened. Without an app id the sign-in fails.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (mAppId == null) {
			listener.onFacebookError(new FacebookError("Facebook Application ID must be specified"));
			return;
		}
		setAccessToken(UUID.randomUUID().toString());
		setAccessExpires(System.currentTimeMillis() + SESSION_LENGTH);
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	/** authorize opens no activity, so no result belongs to the sign-in. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) {
		setAccessToken(null);
		setAccessExpires(0);
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * GETs a Graph path and returns the raw body, an error answer's body included.
	 */
	public String request(String graphPath) throws IOException {
		URL url = new URL(GRAPH_BASE_URL + graphPath + "?access_token=" + mAccessToken + "&format=json");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// An error answer (status 400 and up) keeps its body in the error stream.
		conn.getResponseCode();
		InputStream in = conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Told how a sign-in ended. */
	public static interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
	}
}
