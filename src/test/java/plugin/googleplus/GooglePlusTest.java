/*
 * Robolectric tests that drive the googleplus plugin from Lua through a launched CoronaHost and
 * check the views it leaves on the game's overlay. Each test starts from a fresh host with the
 * plugin required as the global gp. It then takes the last overlay child as the +1 button, which
 * assertPlusOne expects to hold exactly one Button labelled "+1" and tagged with LuaLoader.URL.
 */
package plugin.googleplus;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import com.ansca.corona.CoronaHost;
import com.google.android.gms.plus.PlusOneButton;
import org.luaj.vm2.LuaError;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {
	CoronaHost host;

	@Before public void launch() throws Exception {
		// The button reference is static and outlives the host, so it is reset before each launch;
		// otherwise a test could start with a button left by an earlier one.
		LuaLoader.mPlusOneSmallButton = null;
		host = CoronaHost.launch(null);
		host.lua("gp = require 'plugin.googleplus'");
	}

	@After public void exit() { host.exit(); }

	FrameLayout overlay() { return host.game.get().getOverlayView(); }

	PlusOneButton button() { return (PlusOneButton) overlay().getChildAt(overlay().getChildCount() - 1); }

	void assertPlusOne(PlusOneButton b) {
		assertEquals(1, b.getChildCount());
		assertEquals("+1", ((Button) b.getChildAt(0)).getText().toString());
		assertEquals(LuaLoader.URL, b.getChildAt(0).getTag());
	}

	@Test public void initPutsAPlusOneButtonAtTheConvertedPoint() {
		host.lua("gp.init('10', 20, L)");
		assertPlusOne(button());
		// The expected margins come from the activity's own conversion. At density 1.5, for
		// example, (10, 20) is expected as margins (15, 30). Passing the string '10' also shows
		// that init accepts a numeric string.
		Point p = host.game.get().convertCoronaPointToAndroidPoint(10, 20);
		ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) button().getLayoutParams();
		assertEquals(p.x + "," + p.y, m.leftMargin + "," + m.topMargin);
	}

	@Test public void aSecondInitReplacesTheButton() {
		host.lua("gp.init(1, 2, L) gp.init(3, 4, L)");
		assertEquals(1, overlay().getChildCount());
	}

	@Test public void removeButtonClearsItsViewsAndDropsIt() {
		host.lua("gp.init(1, 2, L) gp.removeButton()");
		// After removeButton the emptied view stays on the overlay, so button() still finds it.
		assertEquals(0, button().getChildCount());
		assertNull(LuaLoader.mPlusOneSmallButton);
	}

	@Test public void resumeReinitializesAButtonStillThereButNotARemovedOne() {
		host.lua("gp.init(1, 2, L)");
		// Emptying the button by hand makes it look lost; the pause and resume that follow must
		// rebuild it, while a removed button must stay empty.
		button().removeAllViews();
		host.game.pause().resume();
		host.settle();
		assertPlusOne(button());
		host.lua("gp.removeButton()");
		host.game.pause().resume();
		host.settle();
		assertEquals(0, button().getChildCount());
	}

	@Test public void initTakesANonFunctionListenerButRejectsNonIntegers() {
		host.lua("gp.init(1, 2, 'x')");
		assertPlusOne(button());
		int n = overlay().getChildCount();
		assertThrows(LuaError.class, () -> host.lua("gp.init('a', 2, L)"));
		assertThrows(LuaError.class, () -> host.lua("gp.init(1.5, 2, L)"));
		// Neither rejected call may add a view, so the child count is unchanged.
		assertEquals(n, overlay().getChildCount());
	}
}
