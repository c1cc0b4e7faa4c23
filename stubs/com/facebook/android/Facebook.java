// Stand-in for com.facebook.android.Facebook of Facebook's Android SDK, whose served build needs a
// support library that no registry serves, and whose service can't be reached from here. It signs
// in the user that a test or try names with setUser, keeps the session (token, expiry), answers
// "me" and keeps what is posted to "me/feed" under the token's user.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Facebook {

	/**
	 * The SDK's DialogListener also has onFacebookError and onError; this one has only these two
	 * methods.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	private static final long SESSION_MS = 60L * 24 * 3600 * 1000;
	/** Who signs in next; with nobody, sign-in is cancelled. */
	private static String user;
	private static final Map<String, String> users = new HashMap<String, String>();
	private static final Map<String, List<String>> feeds = new HashMap<String, List<String>>();
	private static int sessions;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public static void setUser(String name) {
		user = name;
	}

	/** The messages posted to the user's feed, oldest first. */
	public static List<String> getFeed(String name) {
		List<String> feed = feeds.get(name);
		return feed == null ? new ArrayList<String>() : feed;
	}

	/**
	 * The SDK shows a sign-in dialog; this completes or cancels at once, depending on setUser.
	 */
	public void authorize(Activity activity, DialogListener listener) {
		if (user == null) {
			listener.onCancel();
			return;
		}
		accessToken = appId + "|" + (++sessions);
		accessExpires = System.currentTimeMillis() + SESSION_MS;
		users.put(accessToken, user);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_MS / 1000));
		listener.onComplete(values);
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * The SDK sends any Graph request over HTTP; this answers only GET me and POST me/feed, from
	 * memory.
	 */
	public String request(String graphPath, Bundle params, String method) throws IOException {
		String name = isSessionValid() ? users.get(accessToken) : null;
		if (name == null)
			throw new IOException("Invalid OAuth access token");
		if (graphPath.equals("me") && method.equals("GET"))
			return "{\"name\":" + JSONObject.quote(name) + "}";
		if (graphPath.equals("me/feed") && method.equals("POST")) {
			List<String> feed = getFeed(name);
			feed.add(params.getString("message"));
			feeds.put(name, feed);
			return "{\"id\":" + JSONObject.quote(name + "_" + feed.size()) + "}";
		}
		throw new IOException("Unsupported request: " + method + " " + graphPath);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
