/*
 * Background thread that builds the recommendations URL from the server string resource, the
 * client key and the device id, and downloads it with httpGet. It hands the parsed JSON array to
 * the client, then calls the client's handler on this same thread with client.recommendations. Any
 * failure, whether a non-200 answer, I/O or bad JSON, is only logged, and the handler is then not
 * called.
 */
package unnamed;

import android.util.Log;

import com.rvappstudios.basketball.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

/** Fetches the recommendations for the client's key and device, then tells its handler. */
public final class RecommendationFetchThread extends Thread {
	private final IxberiaServiceClient client;

	public RecommendationFetchThread(IxberiaServiceClient client, byte b) {
		this.client = client;
	}

	@Override
	public void run() {
		try {
			String url = client.appContext.getString(R.string.ixberia_server)
					+ "/recommendations?key=" + encode(client.clientKey) + "&id=" + encode(client.androidId);
			client.parseRecommendations(new JSONArray(httpGet(url)));
			if (client.recommendationsHandler != null)
				client.recommendationsHandler.onRecommendationsReady(client.recommendations);
		} catch (Exception e) {
			Log.e("Ixberia", "Fetching recommendations failed", e);
		}
	}

	private static String encode(String s) throws IOException {
		// A null key or id becomes empty, so the query reads "key=&id=..." rather than failing.
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	/** GET url and return the body as UTF-8 text; IOException unless the answer is 200. */
	public static String httpGet(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = c.getResponseCode();
			if (code != 200)
				throw new IOException("HTTP " + code + " from " + url);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, the non-200 throw included.
			c.disconnect();
		}
	}
}
