// Stand-in for the sign-in SDK's Request with an in-memory Graph server (the real one can't be
// had here): `graph` maps graph paths (for "/fql", the query "q") to JSON objects, and requests
// are answered later on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public static JSONObject graph = new JSONObject();
	private static int ids;

	private final String path;
	private final Bundle params;
	private final HttpMethod method;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle params, HttpMethod method) {
		this(session, graphPath, params, method, null);
	}

	public Request(Session session, String graphPath, Bundle params, HttpMethod method, Callback callback) {
		this.path = graphPath;
		this.params = params;
		this.method = method == null ? HttpMethod.GET : method;
		this.callback = callback;
	}

	public void setCallback(Callback callback) { this.callback = callback; }

	public void executeAsync() { executeBatchAsync(this); }

	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Request r : requests) {
				Response res = r.run();
				if (r.callback != null) r.callback.onCompleted(res);
			}
		});
	}

	private Response run() {
		String key = "/fql".equals(path) && params != null ? params.getString("q") : path;
		if (key == null) return new Response(null, "no graph path");
		try {
			if (method == HttpMethod.POST) {
				JSONObject o = new JSONObject();
				if (params != null) for (String k : params.keySet()) o.put(k, params.getString(k));
				// A POST replaces whatever is stored at the path with its parameters as strings
				// and answers with a counter id. The Graph API would instead create a new object
				// under that path.
				graph.put(key, o);
				return new Response(new JSONObject().put("id", String.valueOf(++ids)), null);
			}
			if (method == HttpMethod.DELETE) {
				boolean had = graph.remove(key) != null;
				for (Iterator<String> it = graph.keys(); it.hasNext(); ) {
					JSONObject o = graph.optJSONObject(it.next());
					JSONArray data = o == null ? null : o.optJSONArray("data");
					for (int i = data == null ? -1 : data.length() - 1; i >= 0; i--) {
						JSONObject d = data.optJSONObject(i);
						if (d != null && key.equals(d.optString("id", null))) {
							data.remove(i);
							had = true;
						}
					}
				}
				return new Response(had ? new JSONObject().put("success", true) : null, "nothing at " + key);
			}
			JSONObject o = graph.optJSONObject(key);
			// A copy, so callers' changes don't reach the server.
			return new Response(o == null ? null : new JSONObject(o.toString()), "nothing at " + key);
		} catch (JSONException e) {
			return new Response(null, e.getMessage());
		}
	}
}
