// Stand-in for the sign-in SDK's WebDialog (no web page can be shown here): show() completes
// later on the main looper as if the person pressed send.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		final Session session;
		final String key; // the id the dialog answers with
		OnCompleteListener listener;

		Builder(Context context, Session session, Bundle params, String key) {
			this.session = session;
			this.key = key;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() { return new WebDialog(this); }
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "request");
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params, "post_id");
		}
	}

	private static int ids;
	private final Builder b;

	WebDialog(Builder b) { this.b = b; }

	// Answers a new "request" or "post_id"; without an open session, (null, an exception).
	public void show() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (b.listener == null) return;
			if (b.session == null || !b.session.isOpened()) {
				b.listener.onComplete(null, new FacebookException("no open session"));
				return;
			}
			Bundle values = new Bundle();
			values.putString(b.key, String.valueOf(1000000 + ++ids));
			b.listener.onComplete(values, null);
		});
	}
}
