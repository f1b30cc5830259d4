/*
 * Robolectric tests that call IxberiaServiceClient's static helpers, and its recommendation
 * parser, directly on the Robolectric application without running the client. The parser test
 * builds a client with null and zero arguments and sets by hand the two fields the parser needs.
 * The download tests fetch from a server at localhost:18089, and a CoronaHost is launched and
 * exited before those requests.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.ansca.corona.CoronaHost;
import com.ixberia.util.EncodingUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxberiaServiceClientTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void parseRecommendationsKeepsTheFirst20AndDownloadsOnlyThose() throws Exception {
		IxberiaServiceClient client = new IxberiaServiceClient(null, (byte) 0);
		client.appContext = app;
		client.seenKeys = new HashMap<>();
		CoronaHost.launch(null).exit();
		JSONArray items = new JSONArray();
		for (int i = 0; i < 25; i++)
			items.put(new JSONObject().put("imageUrl", "http://localhost:18089/images/hoops.png?" + i));
		client.parseRecommendations(items);
		// Of the 25 items only the first 20 are kept, and each kept one adds one entry to
		// seenKeys.
		assertEquals(20, client.recommendations.size());
		assertEquals(20, client.seenKeys.size());
		// Index 19 is the last item kept, and its image file name is the md5Hex of its URL with
		// the flag true.
		assertEquals(EncodingUtil.md5Hex("http://localhost:18089/images/hoops.png?19", true), client.recommendations.get(19).imageFileName);
	}

	@Test
	public void hasPermissionOnlyForGrantedPermissions() {
		// Robolectric grants no manifest permission: grant INTERNET as Android does at install.
		shadowOf(app).grantPermissions("android.permission.INTERNET");
		assertTrue(IxberiaServiceClient.hasPermission(app, "android.permission.INTERNET"));
		assertFalse(IxberiaServiceClient.hasPermission(app, "android.permission.CAMERA"));
	}

	@Test
	public void downloadToFileSavesTheServersAnswer() throws Exception {
		CoronaHost.launch(null).exit();
		assertTrue(IxberiaServiceClient.downloadToFile(app, "http://localhost:18089/notification", "n"));
		assertEquals("daily", Files.readString(new File(app.getFilesDir(), "n").toPath()));
		// A string that is not a URL, and a path the server does not answer, both give false
		// rather than throwing.
		assertFalse(IxberiaServiceClient.downloadToFile(app, "no url", "n"));
		assertFalse(IxberiaServiceClient.downloadToFile(app, "http://localhost:18089/missing", "n"));
	}

	@Test
	public void hasCommandOutputOnlyWhenTheCommandPrints() {
		assertTrue(IxberiaServiceClient.hasCommandOutput(new SuCheckCommand("echo", "hi")));
		// "true" runs but prints nothing, and a program that does not exist prints nothing either,
		// so both give false.
		assertFalse(IxberiaServiceClient.hasCommandOutput(new SuCheckCommand("true")));
		assertFalse(IxberiaServiceClient.hasCommandOutput(new SuCheckCommand("no-such-program-ix")));
	}

	@Test
	public void inflateUndoesDeflateAndRefusesTruncatedInput() throws Exception {
		byte[] text = "hoops hoops hoops".repeat(200).getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(text);
		}
		assertArrayEquals(text, IxberiaServiceClient.inflate(out.toByteArray()));
		// The first 20 bytes of a 3400-byte input cut the stream short, so inflate must throw
		// DataFormatException rather than return partial text.
		assertThrows(DataFormatException.class, () -> IxberiaServiceClient.inflate(Arrays.copyOf(out.toByteArray(), 20)));
	}
}
