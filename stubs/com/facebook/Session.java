// Stand-in for the sign-in SDK's Session (the sign-in service can't be had here): login is an
// activity asked for with the action "com.facebook.LOGIN"; its result opens the session, and
// the granted permissions are kept as the token in the app's SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.facebook.internal.Utility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) { this.context = context; }

		public Session build() { return new Session(context); }
	}

	public static class OpenRequest {
		final Activity activity;
		List<String> permissions = new ArrayList<>();
		StatusCallback callback;

		public OpenRequest(Activity activity) { this.activity = activity; }

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest extends OpenRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			this.permissions = permissions;
		}

		/**
		 * The audience is ignored in this stub, whereas the SDK applies it to the publish
		 * permissions being asked for.
		 */
		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) { return this; }
	}

	static final int LOGIN_CODE = 0xface;
	private static final String TOKEN = "token";
	private static Session active;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<>();
	private final List<String> permissions = new ArrayList<>();
	private List<String> asked; // permissions of the login now waiting for its result
	private boolean adding;      // true when that login adds to an open session
	private SessionState state = SessionState.CREATED;

	Session(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static Session getActiveSession() { return active; }

	public static void setActiveSession(Session session) { active = session; }

	// Opens a new active session from the token an earlier login kept; null when there is none.
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		String token = prefs(activity).getString(TOKEN, null);
		if (token == null) return null;
		Session s = new Session(activity);
		setActiveSession(s);
		if (callback != null) s.callbacks.add(callback);
		s.permissions.addAll(Arrays.asList(TextUtils.split(token, ",")));
		s.change(SessionState.OPENED, null);
		return s;
	}

	public void openForRead(OpenRequest request) { ask(request, false); }

	public void openForPublish(OpenRequest request) { ask(request, false); }

	public void requestNewPublishPermissions(NewPermissionsRequest request) { ask(request, true); }

	public void requestNewReadPermissions(NewPermissionsRequest request) { ask(request, true); }

	private void ask(OpenRequest r, boolean add) {
		if (r.callback != null && !callbacks.contains(r.callback)) callbacks.add(r.callback);
		asked = new ArrayList<>(r.permissions);
		adding = add;
		r.activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_CODE);
	}

	// The login activity's answer: RESULT_OK grants the asked permissions. False if not ours.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_CODE || asked == null) return false;
		List<String> p = asked;
		asked = null;
		if (resultCode == Activity.RESULT_OK) {
			if (!adding) permissions.clear();
			for (String s : p) if (!permissions.contains(s)) permissions.add(s);
			prefs(context).edit().putString(TOKEN, TextUtils.join(",", permissions)).apply();
			change(adding ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
		} else if (adding) {
			change(SessionState.OPENED, new FacebookException("new permissions were not granted"));
		} else {
			permissions.clear();
			change(SessionState.CLOSED_LOGIN_FAILED, null);
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) return;
		permissions.clear();
		asked = null;
		prefs(context).edit().remove(TOKEN).apply();
		change(SessionState.CLOSED, null);
	}

	public List<String> getPermissions() { return new ArrayList<>(permissions); }

	public String getApplicationId() { return Utility.getMetadataApplicationId(context); }

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	private void change(SessionState s, Exception e) {
		state = s;
		for (StatusCallback c : new ArrayList<>(callbacks)) c.call(this, s, e);
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("com.facebook.session", Context.MODE_PRIVATE);
	}
}
