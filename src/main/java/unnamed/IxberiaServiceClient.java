package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.provider.Settings;

import com.ixberia.qservicelib.OnRecommendationsReadyHandler;
import com.ixberia.qservicelib.PersonalizationService;
import com.ixberia.qservicelib.Ixberia;
import com.ixberia.util.EncodingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client that starts and binds the personalization service and caches recommendation images.
 */
public class IxberiaServiceClient {
	IQService service;

	ServiceConnection connection;

	boolean bound;

	Activity activity;

	Context appContext;

	ArrayList<RecommendationItem> recommendations;

	OnRecommendationsReadyHandler recommendationsHandler;

	HashMap<String, String> seenKeys;

	String clientKey;

	String androidId;

	boolean started;

	IxberiaServiceClient(Ixberia ixberia) {
		super();
		started = false;
		this.connection = new QServiceConnection(this);
		
	}
	public IxberiaServiceClient(Ixberia pkgName,byte b) {
		this(pkgName);
	
	}

	/**
	 * Returns "" when no running PersonalizationService is found. Callers treat that value as "not
	 * running".
	 */
	static String findServicePackage(Context context) {
		for (ActivityManager.RunningServiceInfo runningserviceinfo : ((ActivityManager) context
				.getSystemService("activity"))
				.getRunningServices(0x7fffffff)) {
			if (PersonalizationService.class.getName().equals(
					runningserviceinfo.service.getClassName()))
				return runningserviceinfo.service.getPackageName();
		}

		return "";
	}

	public static boolean hasPermission(Context context, String s) {
		// A result of 0 is PackageManager.PERMISSION_GRANTED.
		return context.checkCallingOrSelfPermission(s) == 0;
	}

	public static boolean downloadToFile(Context context, String url,
			String s1) {
		FileOutputStream fileoutputstream;
		try {
			fileoutputstream = context.openFileOutput(s1, 0);
		} catch (FileNotFoundException filenotfoundexception) {
			return false;
		}
		// Creates or truncates the private file s1 before downloading into it.
		return downloadUrl(url, fileoutputstream);

	}

	// True when the command prints at least one line.
	public static boolean hasCommandOutput(SuCheckCommand sucheckcommand) {
		boolean flag = false;
		try {

			Process process = Runtime.getRuntime().exec(sucheckcommand.command);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				if (reader.readLine() != null) {
					flag = true;
				}
			} finally {
				process.destroy();
			}

		} catch (Exception exception) {
			return false;
		}
		return flag;
	}

	public static boolean downloadUrl(String url, FileOutputStream output) {

		HttpURLConnection httpurlconnection = null;
		try {
			httpurlconnection = (HttpURLConnection) (new URL(
					url)).openConnection();
			BufferedInputStream bufferedinputstream = new BufferedInputStream(
					httpurlconnection.getInputStream());
			byte abyte0[] = new byte[1024];
			int i;
			do {
				// Copies in 1024-byte chunks until end of stream; the file and the connection
				// are closed on every path.
				if ((i = bufferedinputstream.read(abyte0)) == -1)
					break;
				output.write(abyte0, 0, i);
			} while (true);
			bufferedinputstream.close();
			output.close();
		} catch (MalformedURLException malformedurlexception) {
			return false;
		} catch (IOException ioexception) {
			return false;
		} finally {
			if (httpurlconnection != null)
				httpurlconnection.disconnect();
			try {
				output.close();
			} catch (IOException ioexception) {
			}
		}

		return true;
	}

	public static byte[] inflate(byte[] by) throws IOException,
			DataFormatException {
		// Expects zlib-format input. Truncated input, or input that needs a dictionary, throws
		// DataFormatException instead of waiting for more.
		Inflater inflater = new Inflater();
		inflater.setInput(by);
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(
				by.length);
		byte abyte0[] = new byte[1024];
		do {
			if (inflater.finished()) {

				bytearrayoutputstream.close();
				return bytearrayoutputstream.toByteArray();
			}
			int i = inflater.inflate(abyte0);
			if (i == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				throw new DataFormatException("incomplete zlib input");
			bytearrayoutputstream.write(abyte0, 0, i);
		} while (true);
	}

	public void fetchInBackground() {
		(new RecommendationFetchThread(this, (byte) 0)).start();
	}

	public void startWithDefaults(Activity activity, String key) {
		// This value is unused; the call below is the same as a plain start.
		Ixberia.PrivacyNotificationStyle style = Ixberia.PrivacyNotificationStyle.NONE;
		start(activity,  key);

	}

	public void setRecommendationsHandler(
			OnRecommendationsReadyHandler onrecommendationsreadyhandler) {
		this.recommendationsHandler = onrecommendationsreadyhandler;
	}

	void bindToPackage(String s) {
		Intent intent = new Intent();
		intent.setClassName(s, "com.ixberia.qservicelib.PersonalizationService");
		try {
			// Flag 1 is Context.BIND_AUTO_CREATE. Any failure while binding is swallowed.
			appContext.bindService(intent,
					connection, 1);

		} catch (Throwable throwable) {

		}
	}

	public void logEvent(String s, String s1) {
		// Events are dropped until start has run and the service has connected.
		if (started && service != null) {
			try {
				service.reportEventAt(s, s1, System.currentTimeMillis());
			} catch (RemoteException remoteexception) {
			}
		}
	}

	// Keeps at most 20 recommendations; images are cached under a hashed file name.
	void parseRecommendations(JSONArray jsonarray) throws JSONException {

		long l = System.currentTimeMillis();
		// Example: with 35 items in the array, only the first 20 are kept.
		ArrayList arraylist = new ArrayList(jsonarray.length());
		int maxShown = 20;
		if (jsonarray.length() < maxShown) {
			maxShown = jsonarray.length();
		}
		for (int i = 0; i <maxShown; i++) {
			RecommendationItem recommendationitem = RecommendationItem
					.fromJson(jsonarray.getJSONObject(i));
			Long.valueOf(l);
			String s1 = recommendationitem.imageUrl;
			recommendationitem.imageFileName = EncodingUtil.md5Hex(s1, true);
			// The MD5 of the image URL serves both as the file name and the cache key, so each URL
			// is downloaded once per start.
			if (seenKeys.containsKey(recommendationitem.imageFileName)) {
				recommendationitem.enabled = true;
			} else {
				recommendationitem.enabled = downloadToFile(appContext, s1,

				recommendationitem.imageFileName);
				// An image that failed to download leaves its item disabled, to be tried again.
				if (recommendationitem.enabled)
					seenKeys.put(recommendationitem.imageFileName,

					recommendationitem.imageFileName);
			}

			arraylist.add(recommendationitem);

		}

		recommendations = arraylist;

	}

	public void stop() {
		if (started) {
			seenKeys.clear();
			if (bound)
				appContext
						.unbindService(connection);
			// The service is stopped only when this app hosts it. A service running in another
			// package is only unbound.
			String s = findServicePackage(appContext);
			if (s.equals(appContext.getPackageName())) {
				Intent intent = new Intent();
				intent.setClassName(s,
						"com.ixberia.qservicelib.PersonalizationService");
				appContext.stopService(intent);
			}
			started = false;
		}
	}

	public void start(Activity activity, String clientKey) {
		PlaceholderUtil.setFlags(false, false);
		// A second start call is ignored until stop has run.
		if (!started) {
			this.activity = activity;
			this.clientKey = clientKey;
			appContext = activity.getApplicationContext();
			androidId = getAndroidId();
			seenKeys = new HashMap<>();
			String s = findServicePackage(appContext);

			// When no service is running, this app starts its own and then binds to it.
			if (s.equals("")) {
				Context context = appContext;
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(),
						"com.ixberia.qservicelib.PersonalizationService");
				context.startService(intent);
				s = appContext.getPackageName();
			}
			bindToPackage(s);
			started = true;
		}
	}

	public String getAndroidId() {
		if (appContext == null) {
			return null;
		} else {
			return Settings.Secure.getString(
					appContext.getContentResolver(), "android_id");
		}
	}

}
