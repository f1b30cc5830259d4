/*
 * Starts and binds the personalization service for an app, forwards events to it once connected,
 * and turns a JSON array of recommendations into items whose images are downloaded to private
 * files. start must run before logEvent, parseRecommendations or stop do anything useful, because
 * it sets the application context, the cache of downloaded image names and the started flag that
 * stop clears. The service is looked up among running services. When none is found, this app's own
 * copy is started and bound. The static helpers download, inflate and run commands without an
 * instance.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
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

public class IxberiaServiceClient {
	/**
	 * Remote interface to the service. logEvent drops events while it is null.
	 */
	IQService service;

	ServiceConnection connection;

	/**
	 * stop unbinds only when this is true.
	 */
	boolean bound;

	Activity activity;

	Context appContext;

	ArrayList<RecommendationItem> recommendations;

	OnRecommendationsReadyHandler recommendationsHandler;

	/**
	 * Names of image files already downloaded, each mapped to itself. start creates the map and
	 * stop clears it.
	 */
	HashMap<String, String> seenKeys;

	String clientKey;

	String androidId;

	/**
	 * Makes repeated start calls, or repeated stop calls, do nothing until the other one has run.
	 */
	boolean started;

	/**
	 * Only creates the connection callback tied to this client. The ixberia argument is not
	 * stored.
	 */
	IxberiaServiceClient(Ixberia ixberia) {
		super();
		started = false;
		this.connection = new QServiceConnection(this);
		
	}
	public IxberiaServiceClient(Ixberia ixberia,byte b) {
		this(ixberia);
	
	}

	/**
	 * Returns the package of the first running service whose class name matches
	 * PersonalizationService, or an empty string when none matches. start and stop compare this
	 * result with "" and with the app's own package.
	 */
	static String findServicePackage(Context context) {
		for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE)) {
			if (PersonalizationService.class.getName().equals(
					info.service.getClassName()))
				return info.service.getPackageName();
		}

		return "";
	}

	/**
	 * True when the calling process or this app holds the permission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns false when the file cannot be opened, and otherwise returns downloadUrl's result.
	 */
	public static boolean downloadToFile(Context context, String url,
			String fileName) {
		FileOutputStream output;
		try {
			output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			return false;
		}
		// Creates or truncates the private file before downloading into it.
		return downloadUrl(url, output);

	}

	// True when the command prints at least one line.
	public static boolean hasCommandOutput(SuCheckCommand command) {
		// Any failure to start the process or read its output yields false. Only the first line is
		// read before the process is destroyed.
		boolean hasOutput = false;
		try {

			Process process = Runtime.getRuntime().exec(command.command);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				if (reader.readLine() != null) {
					hasOutput = true;
				}
			} finally {
				process.destroy();
			}

		} catch (Exception exception) {
			return false;
		}
		return hasOutput;
	}

	/**
	 * Returns true only when the whole body was copied. A bad URL or any I/O error returns false,
	 * possibly after part of the file has been written.
	 */
	public static boolean downloadUrl(String url, FileOutputStream output) {

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) (new URL(
					url)).openConnection();
			BufferedInputStream input = new BufferedInputStream(
					connection.getInputStream());
			byte[] buffer = new byte[1024];
			int count;
			do {
				// Copies in 1024-byte chunks until end of stream; the file and the connection
				// are closed on every path.
				if ((count = input.read(buffer)) == -1)
					break;
				output.write(buffer, 0, count);
			} while (true);
			input.close();
			output.close();
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
			try {
				output.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	/**
	 * The output buffer starts at the input length and grows as needed. For example, input that
	 * expands to 2500 bytes is read in three inflate calls of 1024, 1024 and 452 bytes, and then
	 * finished() ends the loop.
	 */
	public static byte[] inflate(byte[] data) throws IOException,
			DataFormatException {
		// Expects zlib-format input. Truncated input, or input that needs a dictionary, throws
		// DataFormatException instead of waiting for more.
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream output = new ByteArrayOutputStream(
				data.length);
		byte[] buffer = new byte[1024];
		do {
			if (inflater.finished()) {

				output.close();
				return output.toByteArray();
			}
			int count = inflater.inflate(buffer);
			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				throw new DataFormatException("incomplete zlib input");
			output.write(buffer, 0, count);
		} while (true);
	}

	/**
	 * Each call starts a separate fetch thread for this client, so calls are not merged.
	 */
	public void fetchInBackground() {
		(new RecommendationFetchThread(this, (byte) 0)).start();
	}

	/**
	 * Behaves exactly like start.
	 */
	public void startWithDefaults(Activity activity, String key) {
		start(activity,  key);

	}

	public void setRecommendationsHandler(
			OnRecommendationsReadyHandler handler) {
		this.recommendationsHandler = handler;
	}

	/**
	 * Names the service class explicitly in the given package, and BIND_AUTO_CREATE creates the
	 * service if it is not running.
	 */
	void bindToPackage(String packageName) {
		Intent intent = new Intent();
		intent.setClassName(packageName, "com.ixberia.qservicelib.PersonalizationService");
		try {
			// Any failure while binding is swallowed.
			appContext.bindService(intent,
					connection, Context.BIND_AUTO_CREATE);

		} catch (Throwable throwable) {

		}
	}

	public void logEvent(String name, String value) {
		// Events are dropped until start has run and the service has connected.
		if (started && service != null) {
			try {
				// Remote errors are ignored, so the event is lost if the call fails.
				service.reportEventAt(name, value, System.currentTimeMillis());
			} catch (RemoteException e) {
			}
		}
	}

	// Keeps at most 20 recommendations; images are cached under a hashed file name.
	void parseRecommendations(JSONArray json) throws JSONException {

		ArrayList<RecommendationItem> items = new ArrayList<>(json.length());
		// Caps the count at 20. For example, 35 entries keep the first 20 and 7 entries keep all
		// 7.
		int maxShown = 20;
		if (json.length() < maxShown) {
			maxShown = json.length();
		}
		for (int i = 0; i <maxShown; i++) {
			RecommendationItem item = RecommendationItem
					.fromJson(json.getJSONObject(i));
			String imageUrl = item.imageUrl;
			// The file name depends only on the image URL, so the same URL reuses one cached file.
			item.imageFileName = EncodingUtil.md5Hex(imageUrl, true);
			if (seenKeys.containsKey(item.imageFileName)) {
				item.enabled = true;
			} else {
				item.enabled = downloadToFile(appContext, imageUrl,

				item.imageFileName);
				// An image that failed to download leaves its item disabled, to be tried again.
				if (item.enabled)
					seenKeys.put(item.imageFileName,

					item.imageFileName);
			}

			items.add(item);

		}

		// The list is replaced as a whole. A JSONException on any entry leaves the earlier list in
		// place.
		recommendations = items;

	}

	/**
	 * Stops the service only when the running copy belongs to this app, so another app's service
	 * keeps running. The flag is cleared so that start can run again.
	 */
	public void stop() {
		if (started) {
			seenKeys.clear();
			if (bound)
				appContext
						.unbindService(connection);
			String packageName = findServicePackage(appContext);
			if (packageName.equals(appContext.getPackageName())) {
				Intent intent = new Intent();
				intent.setClassName(packageName,
						"com.ixberia.qservicelib.PersonalizationService");
				appContext.stopService(intent);
			}
			started = false;
		}
	}

	public void start(Activity activity, String clientKey) {
		// Runs on every call, even when the client is already started. The rest of the method runs
		// once until stop.
		PlaceholderUtil.setFlags(false, false);
		if (!started) {
			this.activity = activity;
			this.clientKey = clientKey;
			appContext = activity.getApplicationContext();
			androidId = getAndroidId();
			seenKeys = new HashMap<>();
			// When no service is running, this app starts its own copy and binds to it. Otherwise
			// it binds to the package that hosts the running one.
			String packageName = findServicePackage(appContext);

			if (packageName.equals("")) {
				Intent intent = new Intent();
				intent.setClassName(appContext.getPackageName(),
						"com.ixberia.qservicelib.PersonalizationService");
				appContext.startService(intent);
				packageName = appContext.getPackageName();
			}
			bindToPackage(packageName);
			started = true;
		}
	}

	/**
	 * Returns null until start has set appContext.
	 */
	public String getAndroidId() {
		if (appContext == null) {
			return null;
		} else {
			return Settings.Secure.getString(
					appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

}
