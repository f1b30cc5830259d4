/*
 * Drives plugin.chartboost through CoronaHost after an init with the tests' listener. Each event
 * is checked as its sorted fields, and a shown ad is found as the TextView that is the last child
 * of the activity's content view.
 */
package plugin.chartboost;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;
import com.ansca.corona.CoronaHost;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ChartboostTest {
	static final String CACHE = "adLoaded=true locationToReturn=home phase=cache status=true";
	static final String SHOWN = "\nadLoaded=true locationToReturn= phase=isShown status=true";
	CoronaHost host;

	@Before public void launch() throws Exception {
		// Clears the recorded process kills so exitEndsTheAppProcess sees only its own.
		ShadowProcess.clearKilledProcesses();
		host = CoronaHost.launch(null);
		host.lua("cb = require 'plugin.chartboost' cb.init('app', 'sig', L)");
	}

	@After public void exit() { if (host != null) host.exit(); }

	ViewGroup content() { return host.game.get().findViewById(android.R.id.content); }

	TextView ad() {
		ViewGroup c = content();
		// Null means no ad is on screen, since the last child is then not a TextView.
		return c.getChildAt(c.getChildCount() - 1) instanceof TextView ? (TextView) c.getChildAt(c.getChildCount() - 1) : null;
	}

	@Test public void cacheReportsTheLocationOnceEvenWhenCachedAgain() {
		host.lua("cb.cache('home')");
		host.lua("cb.cache('home')");
		assertEquals(CACHE, host.events());
	}

	@Test public void showPutsTheCachedAdOverTheActivityAndWithoutOneFails() {
		host.lua("cb.cache('home') cb.show('home')");
		assertEquals(CACHE + SHOWN, host.events());
		assertEquals("Ad home", ad().getText().toString());
		host.lua("events = {} cb.show('level')");
		assertEquals("adLoaded=false locationToReturn=  phase=fail status=true", host.events());
	}

	@Test public void showBeforeInitShowsNothing() {
		// Dropping the loaded module makes require give a fresh, uninitialized plugin.
		host.lua("package.loaded['plugin.chartboost'] = nil require('plugin.chartboost').show('home')");
		assertEquals("", host.events());
	}

	@Test public void hideClosesTheShowingAd() {
		host.lua("cb.cache('home') cb.show('home')");
		host.lua("cb.hide()");
		assertEquals(CACHE + SHOWN + "\nadLoaded=true locationToReturn= phase=close status=true", host.events());
		assertNull(ad());
	}

	@Test public void hideVetoesAPendingShowUntilTheNextShow() {
		host.lua("cb.cache('home')");
		// show and hide run in one chunk, before the host settles, so the hide stops the pending
		// show; a later show still works.
		host.lua("cb.show('home') cb.hide()");
		assertEquals(CACHE, host.events());
		assertNull(ad());
		host.lua("cb.show('home')");
		assertEquals(CACHE + SHOWN, host.events());
	}

	@Test public void clickOnTheShownAdReportsClick() {
		host.lua("cb.cache('home') cb.show('home')");
		ad().performClick();
		host.settle();
		assertEquals(CACHE + SHOWN + "\nadLoaded=true locationToReturn= phase=click status=true", host.events());
	}

	@Test public void memoryPrintPrintsTheHeapInUse() {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try { host.lua("cb.memoryPrint()"); } finally { System.setOut(out); }
		// The used heap must be printed as a positive number without a leading zero, followed by a
		// line break.
		assertTrue(b.toString(), b.toString().matches("(?s).*usedSize: [1-9]\\d*\\R.*"));
	}

	@Test public void exitEndsTheAppProcess() {
		host.exit();
		// Cleared so the @After exit does not end the game a second time.
		host = null;
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
