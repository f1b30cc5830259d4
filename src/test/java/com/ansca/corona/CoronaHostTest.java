/*
 * Checks the host itself: each test launches the game with the tests' listener and exits it
 * afterwards, and the assertions read what the listener recorded.
 */
package com.ansca.corona;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoronaHostTest {
	CoronaHost host;

	@Before
	public void launch() throws Exception {
		host = CoronaHost.launch(null);
	}

	@After
	public void exit() {
		host.exit();
	}

	@Test
	public void requireGivesEachPluginItsFunctionTable() {
		// Each plugin module must return a table that holds the named function.
		assertEquals("function function function function", host.lua("return type(require('plugin.chartboost').cache)"
				+ " .. ' ' .. type(require('plugin.fbLib').login) .. ' ' .. type(require('plugin.googleplus').removeButton)"
				+ " .. ' ' .. type(require('plugin.ixberia').sendLog)"));
	}

	@Test
	public void aResumeAfterASuspendReachesThePlugins() {
		host.lua("fb = require 'plugin.fbLib' fb.getTimeStamp(L)");
		// A suspend and resume must make the plugin report the time stamp again, so two identical
		// events are expected.
		host.game.pause().resume();
		host.settle();
		assertEquals("response=[{\"anon\":1797452400}] status=success type=getTimeStamp\n"
				+ "response=[{\"anon\":1797452400}] status=success type=getTimeStamp", host.events());
	}
}
