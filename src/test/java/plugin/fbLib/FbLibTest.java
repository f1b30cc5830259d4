package plugin.fbLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ansca.corona.CoronaHost;
import com.facebook.Request;
import com.facebook.Session;

import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FbLibTest {
	static final String READ = "fb.login('read', 'false', L)";
	static final String POST = "fb.login('post', 'true', L)";
	/**
	 * The login response joins three results with ";;": the user, the score query's rows and the
	 * picture query's data.
	 */
	static final String ME = "{\"id\":\"1001\",\"name\":\"Ann Example\",\"first_name\":\"Ann\"};;[{\"value\":42}];;"
			+ "{\"data\":[{\"pic_square\":\"https:\\/\\/graph.example\\/1001\\/picture\"}]}";
	static final String STAMP = "response=[{\"anon\":1797452400}] status=success type=getTimeStamp";
	static final String FRIENDS = "select uid, name, pic_square from user where uid in (select uid2 from friend where uid1 = me())";
	static final String FAN = "SELECT page_id FROM page_fan WHERE uid=me() AND page_id=YOUR_APP_ID";
	CoronaHost host;

	@Before
	public void launch() throws Exception {
		Session.setActiveSession(null);
		LuaLoader.isReauth = false;
		host = CoronaHost.launch(null);
		host.lua("fb = require 'plugin.fbLib'");
	}

	@After
	public void exit() {
		host.exit();
	}

	/** Runs the chunk and gives the events it brought. */
	String call(String chunk) {
		// Clearing events first makes the result hold only what this chunk and the settling after
		// it brought.
		host.lua("events = {} " + chunk);
		return host.events();
	}

	@Test
	public void loginReadGivesMeScoreAndPicture() {
		assertEquals("response=" + ME + " status=success type=login", call(READ));
	}

	@Test
	public void cancelledLoginFails() {
		host.acceptLogin = false;
		assertEquals("status=failed type=login", call(READ));
	}

	@Test
	public void publishLoginAfterReadLoginSucceeds() {
		call(READ);
		// With read permissions granted, asking for publish with re-authorization reports
		// publishPermissionLogin rather than login.
		assertEquals("response=" + ME + " status=success type=publishPermissionLogin", call(POST));
	}

	@Test
	public void publishLoginNotGrantedFails() {
		call(READ);
		host.acceptLogin = false;
		assertEquals("status=failed type=publishPermissionLogin", call(POST));
	}

	@Test
	public void publishLoginWithoutReAuthOpensANewSession() {
		// With 'false' and no open session, the publish login opens a new session and reports as a
		// plain login.
		assertEquals("response=" + ME + " status=success type=login", call("fb.login('post', 'false', L)"));
	}

	@Test
	public void reauthorizationForReadPermissionsAsksForThemAndFinishes() {
		call(READ);
		// Starts the plugin activity directly for a re-authorization. After settling it must have
		// finished, which shows as an empty list because the host removes finishing activities,
		// and the new permission is appended.
		host.game.get().startActivity(new Intent(host.game.get(), FbPluginActivity.class)
				.putExtra("permissions", new String[] {"user_friends"}).putExtra("isReauthorization", true));
		host.settle();
		assertTrue(host.activities.isEmpty());
		assertEquals(List.of("basic_info", "email", "user_friends"), Session.getActiveSession().getPermissions());
	}

	@Test
	public void aFailedPictureQueryReportsFailedInPublishLoginAndKeptTokenLogin() {
		call(READ);
		// Without the picture query the publish login fails. A built but unopened Session then
		// stands for a restart, and isLoggedin on the kept token fails the same way.
		Request.graph.remove("SELECT pic_square FROM user WHERE uid = me()");
		assertEquals("status=failed type=publishPermissionLogin", call(POST));
		Session.setActiveSession(new Session.Builder(host.game.get()).build());
		assertEquals("status=failed type=isLoggedIn", call("fb.isLoggedin(L)"));
	}

	@Test
	public void isLoggedinIsTrueWithAnOpenSessionAndFalseWithout() {
		assertEquals("status=false type=isLoggedIn", call("fb.isLoggedin(L)"));
		call(READ);
		assertEquals("status=true type=isLoggedIn", call("fb.isLoggedin(L)"));
	}

	@Test
	public void isLoggedinOpensTheKeptTokenAfterARestart() {
		call(READ);
		// A new, unopened Session stands for a restart; isLoggedin opens it from the token kept by
		// the earlier login and reports the full login response.
		Session.setActiveSession(new Session.Builder(host.game.get()).build());
		assertEquals("response=" + ME + " status=success type=isLoggedIn", call("fb.isLoggedin(L)"));
	}

	@Test
	public void logoutClosesTheSession() {
		call(READ);
		// the login's session callback hears the close too
		assertEquals("status=closed type=login\nstatus=success type=logout", call("fb.logout(L)"));
		assertNull(Session.getActiveSession());
	}

	@Test
	public void checkTimeStampSucceedsAndFailsWithoutTheQuery() {
		assertEquals("status=success type=timeStamp", call("fb.checkTimeStamp(L)"));
		// Removing this query's graph entry makes the same call fail.
		Request.graph.remove("SELECT now() FROM link_stat WHERE url = '1.2'");
		assertEquals("status=failed type=timeStamp", call("fb.checkTimeStamp(L)"));
	}

	@Test
	public void getTimeStampGivesTheDataAndAgainOnResume() {
		call(READ);
		call(POST);
		assertEquals(STAMP, call("fb.getTimeStamp(L)"));
		host.lua("events = {}");
		// A pause and resume must report the time stamp again.
		host.game.pause().resume();
		host.settle();
		assertEquals(STAMP, host.events());
	}

	@Test
	public void postLevelAfterPublishLoginPostsTheScore() {
		call(READ);
		call(POST);
		assertEquals("status=success type=postLevel", call("fb.postLevel('5', L)"));
		// The score is stored under me/scores as the string that was passed.
		assertEquals("{\"score\":\"5\"}", Request.graph.optJSONObject("me/scores").toString());
	}

	@Test
	public void publishCallsFailWithoutPublishActions() {
		call(READ);
		assertEquals("status=failed type=publishPermissionLevel", call("fb.postLevel('5', L)"));
		assertEquals("status=failed type=publishPermission", call("fb.postMessage('t', 'd', 'c', 'p', 'l', L)"));
		assertEquals("status=failed type=publishPermission", call("fb.postGraphStory('play', 'game', 'u', L)"));
	}

	@Test
	public void hasFriendsAppGivesUidsAsStringsAndFalseWhenEmpty() throws Exception {
		Request.graph.put(FRIENDS, new JSONObject("{data: [{uid: 7, name: 'Bo'}]}"));
		// The numeric uid comes back as a string; with no rows the status is false and no response
		// is given.
		assertEquals("response=[{\"uid\":\"7\",\"name\":\"Bo\"}] status=true type=hasFriends", call("fb.hasFriendsApp(L)"));
		Request.graph.put(FRIENDS, new JSONObject("{data: []}"));
		assertEquals("status=false type=hasFriends", call("fb.hasFriendsApp(L)"));
	}

	/** Each dialog call, after the event type it reports. */
	static final String[][] DIALOGS = {
			{"inviteFriends", "fb.showDialog('apprequests', 't', 'm', nil, nil, nil, L)"},
			{"bragFriends", "fb.showDialog('feeds', 't', 'm', nil, nil, nil, L)"},
			{"inviteFriends", "fb.inviteFriends('apprequests', 't', 'm', '1002,1003', L)"},
			{"sendRequest", "fb.sendRequest('Energy', 'm', '1002')"},
			{"askRequest", "fb.askRequest('Energy', 'm')"}};

	void assertDialogs(String status) {
		for (String[] dialog : DIALOGS) {
			// Each dialog must report the given status under its own type; the apprequests dialog
			// reports inviteFriends and the feeds dialog bragFriends.
			assertEquals("status=" + status + " type=" + dialog[0], call(dialog[1]));
		}
	}

	@Test
	public void dialogsSucceedWithAnOpenSession() {
		call(READ);
		assertDialogs("success");
	}

	@Test
	public void dialogsFailWithoutASession() {
		assertDialogs("failed");
	}

	@Test
	public void friendsRankingAddsFriendsPictureAndFirstName() {
		call(READ);
		// The own entry stays as the graph gives it; the friend's entry, id 1002, gains pic_square
		// and first_name.
		assertEquals("response=[{\"user\":{\"id\":\"1001\",\"name\":\"Ann Example\"},\"score\":42},"
				+ "{\"user\":{\"id\":\"1002\",\"name\":\"Bob Example\"},\"score\":30,"
				+ "\"pic_square\":\"https:\\/\\/graph.example\\/1002\\/picture\",\"first_name\":\"Bob\"}]"
				+ " status=success type=friends", call("fb.friendsRanking(L)"));
	}

	@Test
	public void getSessionPermissionGivesThePermissionsOrNotActive() {
		assertEquals("status=notActive type=sessionCheck", call("fb.getSessionPermission(L)"));
		call(READ);
		// After a read login the permissions come back as a JSON array in the status field.
		assertEquals("status=[\"basic_info\",\"email\"] type=permissions", call("fb.getSessionPermission(L)"));
	}

	@Test
	public void postMessageAndGraphStoryAfterPublishLogin() {
		call(READ);
		call(POST);
		assertEquals("status=success type=post", call("fb.postMessage('t', 'd', 'c', 'p', 'l', L)"));
		assertEquals("status=success type=postGraphStory", call("fb.postGraphStory('play', 'game', 'u', L)"));
		// The story's action names the path me/<action>, and its object type becomes the key of
		// the URL.
		assertEquals("{\"game\":\"u\"}", Request.graph.optJSONObject("me/play").toString());
	}

	@Test
	public void getRequestGivesTheRequestsAndNoneAfterDelete() {
		call("fb.checkTimeStamp(L)");
		assertEquals("response=[{\"id\":\"5001_1001\",\"message\":\"Take this energy\",\"from\":{\"id\":\"1002\"}}]"
				+ " status=success type=getRequest", call("fb.getRequest()"));
		// Deleting reports no event, and the request is gone from the next getRequest.
		assertEquals("", call("fb.deleteRequest('5001_1001')"));
		assertEquals("response=[] status=success type=getRequest", call("fb.getRequest()"));
	}

	@Test
	public void likeUsChecksTheFanRowOnReturn() {
		// likeUs opens a page, so the host pauses and resumes the game; the resume brings the time
		// stamp event before the fan check.
		assertEquals(STAMP + "\nresponse=[{\"page_id\":\"100200300400\"}] status=success type=likeUs", call("fb.likeUs(L)"));
	}

	@Test
	public void likeUsFailsWithoutAFanRowAndChecksOnlyOnce() throws Exception {
		Request.graph.put(FAN, new JSONObject("{data: []}"));
		assertEquals(STAMP + "\nstatus=failed type=likeUs", call("fb.likeUs(L)"));
		host.lua("events = {}");
		host.game.pause().resume();
		host.settle();
		// After a failed check, a further resume brings only the time stamp, so the fan row is
		// checked once.
		assertEquals(STAMP, host.events());
	}

	@Test
	public void graphErrorsReportFailed() {
		// Each removed entry breaks one step; the Session is cleared between the failing logins so
		// each READ starts a fresh one.
		Request.graph.remove("SELECT value FROM score WHERE app_id =100200300400 AND user_id = 1001");
		assertEquals("status=failed type=login", call(READ));
		Session.setActiveSession(null);
		Request.graph.remove("SELECT pic_square FROM user WHERE uid = me()");
		assertEquals("status=failed type=login", call(READ));
		Session.setActiveSession(null);
		Request.graph.remove("/me");
		assertEquals("status=failed type=login", call(READ));
		Request.graph.remove("SELECT now() FROM link_stat WHERE url = 'www.'");
		assertEquals("status=failed type=getTimeStamp", call("fb.getTimeStamp(L)"));
		Request.graph.remove("me/apprequests");
		assertEquals("status=failed type=getRequest", call("fb.getRequest()"));
		Request.graph.remove("select uid, name, first_name, pic_square from user where uid in (select uid2 from friend where uid1 = me()) AND is_app_user");
		assertEquals("status=failed type=friends", call("fb.friendsRanking(L)"));
	}
}
