/*
 * Connects a Corona Lua program to the Facebook Android SDK. invoke registers a table of Lua
 * functions, and each one starts a Graph request, an FQL query, a dialog or a login activity, then
 * reports back later through CallLuaFunction. That method moves to the UI thread and sends a task
 * to the Lua runtime, which calls the listener with a table holding name, type, status and, when
 * there is one, a response string. Most entry points keep their listener in a static registry
 * reference and their dispatcher in a static field, so each event goes to whichever listener was
 * registered last. Session state changes arrive at callback, which after an open chains /me, a
 * profile-picture query and a score query before it reports. Other fields carry state from one
 * call to the next: isReauth picks the event type for login results, fromLogin stops the logout
 * event during login, likeCalled arms a check on the next resume, and arr caches the friend list
 * used for rankings.
 */
package plugin.fbLib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is both the loader that Corona calls through invoke and the runtime listener it
 * registers, so its instance fields persist across every Lua call into the library.
 */
@SuppressLint("NewApi")
@SuppressWarnings("nls")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

	/**
	 * Registry reference to the Lua listener that CallLuaFunction calls. Every entry point that
	 * registers a listener overwrites it, so a response still in flight goes to the listener of
	 * the most recent registering call.
	 */
	static int luaFunctionReferenceKey;
	/**
	 * Set true by a "post" login whose reAuth is "true", and false by a "read" login. A "post"
	 * login with any other reAuth leaves it unchanged. callback reads it to choose its branch, and
	 * each nested response reads it again to label its event "publishPermissionLogin" or "login".
	 */
	static boolean isReauth = false;
	boolean isPublish = false;
	/**
	 * Friend list from the app-user FQL query in friendsRanking, as objects with uid, name,
	 * first_name and pic_square. It is assigned only there and never cleared, so once it is set
	 * every later ranking reuses it without querying again.
	 */
	JSONArray arr = null;
	/**
	 * Set by login just before it calls logout1, so that closing the session does not produce a
	 * "logout" event. logout1 resets it to false on every path.
	 */
	boolean fromLogin = false;
    /**
     * Holds "1" from a likeUs call until the next onResumed, which sets it back to "0" and runs
     * the page fan check.
     */
    String likeCalled = "0";
    String picResponse = "";
    /**
     * Created only when a Corona activity exists at construction. It is given callback, so state
     * changes of the active session reach callback.
     */
    public UiLifecycleHelper _uiHelper;

	/**
	 * With no Corona activity at construction, _uiHelper stays null. Otherwise the helper is
	 * created with callback, and onCreate receives the activity's intent extras as its bundle.
	 */
	@SuppressWarnings("deprecation")
	public LuaLoader() {

		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity != null) {
			_uiHelper = new UiLifecycleHelper(activity, callback);
			_uiHelper.onCreate(activity.getIntent().getExtras());
		}
	}

	/**
	 * Corona calls this when Lua requires the plugin. Argument 1 is the library name under which
	 * the functions are registered.
	 */
	@Override
	public int invoke(LuaState L) {
		// register stores each wrapper under the key its getName returns, so Lua calls the
		// functions by those names, such as login or friendsRanking. Their order in this array has
		// no effect.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {

				new checkTimeStampWrapper(),   		 
				new getTimeStampWrapper(),
				new LoginWrapper(), 
				new PostLevelWrapper(),
				new isLoggedinWrapper(), 
				new hasFriendsAppWrapper(), 
				new showDialogWrapper(), 
				new frndRankingWrapper(), 
				new logoutWrapper(), 
				new getSessionPermissionWrapper(),
				new PostMessageWrapper(), 
				new PostGraphStoryWrapper(), 
				new getRequestWrapper(), 
				new deleteRequestWrapper(), 
				new sendRequestWrapper(), 
				new askRequestWrapper(), 
				new inviteFriendsWrapper(),
				new likeUsWrapper()
		};

		String libName = L.toString(1);
		L.register(libName, luaFunctions);
		// Registering as a runtime listener is what makes onResumed run. That method refreshes the
		// timestamp and completes the like check.
		CoronaEnvironment.addRuntimeListener(this);

		// Returns one value to Lua: the top of the stack after register, which is the library
		// table.
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		System.out.println("onLoaded called");
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
		System.out.println("onStarted Called");	
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {

	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
	    // Fetches the server time again on every resume. The result goes to whichever listener was
	    // registered last, and it is dropped if no entry point has set dispatcher yet.
	    getTimeStamp();   // CHECK TIME
        // Only a resume that follows likeUs runs the like check. Clearing the flag before the
        // request limits it to one check for each likeUs call.
        if (likeCalled == "1"){
            likeCalled = "0";
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() { 
                public void run() {
                    Session session = Session.getActiveSession();
                    // FQL over page_fan for the current user and the page named in the query. A
                    // non-empty data array is taken as proof that the user is a fan.
                    String fqlQuery = "SELECT page_id FROM page_fan WHERE uid=me() AND page_id=YOUR_APP_ID";
                    Bundle params = new Bundle();
                    params.putString("q", fqlQuery);
                    Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
                        public void onCompleted(Response response) {
                            System.out.println("likeUs Completed called");
                            System.out.println("response called " +response.toString());
                            System.out.println("error called: " + response.getError());
                            System.out.println("getGraphObject called: " + response.getGraphObject());
                            // A missing graph object, a JSON error or an empty data array each
                            // report "likeUs" "failed". Success carries the JSON text of the data
                            // array as the response.
                            if(response.getGraphObject() != null) {
                                JSONObject jso = response.getGraphObject().getInnerJSONObject();
                                System.out.println("jso : " + jso);
                                JSONArray object = null;
                                try {
                                    // getJSONArray throws when data is absent or is not an array.
                                    // object then stays null, and the check below reports failure.
                                    object = jso.getJSONArray("data");
                                    System.out.println("object.length() : " + object.length());

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                if (response.getError() == null && object != null && object.length()>0 ){
                                    CallLuaFunction("likeUs","success",object.toString());
                                } else {
                                    CallLuaFunction("likeUs","failed",null);
                                }
                            }else{
                                    CallLuaFunction("likeUs","failed",null);
                            }
                        }
                    });
                    request.executeAsync();
                }
            });
        }
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
	
	}

	/**
	 * Built from the LuaState of the latest registering call. Its send queues a task to run on
	 * that Corona runtime, where the Lua state may be used.
	 */
	static CoronaRuntimeTaskDispatcher dispatcher;
	/**
	 * Value of the name field in every event table. showDialog also checks its listener against
	 * this event name.
	 */
	final String EVENT_NAME = "pluginFacebookevent";

	/**
	 * Receives the session's state changes. With isReauth set it acts on every call, whatever the
	 * state, as long as publish_actions was granted. Without isReauth only three states are
	 * handled.
	 */
	public Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,Exception exception) {
			System.out.println("sdsdsd callback Called "+ state + isReauth);
			// Reauth branch: it checks the permission first, then runs the same three-request
			// chain as the plain branch without looking at state.
			if (isReauth){
				System.out.println("Reauth If");
				List<String> PERMISSIONS = Arrays.asList("publish_actions");
				List<String> permissions = session.getPermissions();
				System.out.println("permissions: " + permissions);
				// If publish_actions is not among the session's permissions, the reauthorization
				// is reported as failed and nothing is fetched.
				if(!isSubsetOf(PERMISSIONS, permissions)){
					CallLuaFunction("publishPermissionLogin","failed",null);				
				} else{
					// Step 1 of the chain: /me returns the user JSON. It is kept as text (res) for
					// the final result and as an object (me) so its id can be read.
					final Request req = new Request(Session.getActiveSession(), "/me", null, HttpMethod.GET);
					// The session's application id is read now and used by the score query two
					// steps later.
					final String appId = Session.getActiveSession().getApplicationId();
					req.setCallback(new Request.Callback() {
						public void onCompleted(Response response) {
							if (response.getError() != null) {
								System.out.println("response.getError() 1111 ~~~~~~~ "+ response.getError());
								System.out.println("response.getError()" + response.getError());
								// isReauth is read when each response arrives, not when the chain
								// began. Every failure in the chain uses the value that is current
								// at that moment.
								if(isReauth){
									CallLuaFunction("publishPermissionLogin","failed",null);
								} else {
									CallLuaFunction("login","failed",null);
								}
							} else {
								System.out.println("Me Called 111 : " + response);
								if (response.getGraphObject() == null) {
									System.out.println("response.getGraphObject() 2222 ~~~~~~~ "+ response.getGraphObject());
									if(isReauth){
										CallLuaFunction("publishPermissionLogin","failed",null);
									} else {
										CallLuaFunction("login","failed",null);
									}
								} else {
									final String res = response.getGraphObject().getInnerJSONObject().toString();
									final JSONObject me = response.getGraphObject().getInnerJSONObject();

									// Step 2 of the chain: queries the square profile picture. The
									// whole response object becomes res1, and its data field is
									// checked before the next step.
									String fqlQuery = "SELECT pic_square FROM user WHERE uid = me()";
									Bundle params = new Bundle();
									params.putString("q", fqlQuery);
									System.out.println("res ~~~~~~~ " + res);
									Session session = Session.getActiveSession();
									Request request = new Request(session,"/fql", params, HttpMethod.GET,new Request.Callback() {
												public void onCompleted(Response response) {
													// String.valueOf turns a missing graph object into
													// the text null. Otherwise res1 is the JSON text of
													// the response object.
													final String res1 = String.valueOf(response.getGraphObject() == null ? null : response.getGraphObject().getInnerJSONObject());
													System.out.println("res1 ~~~~~~~ " + res1);
													System.out.println("FQL Completed");
													System.out.println(response.toString());
													String userId = null;
													try {
														// A /me result without an id leaves userId null and
														// only prints the exception. The chain still goes on
														// to check the picture.
														userId = me.getString("id");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													GraphObject graphObject = response.getGraphObject();
													if (graphObject != null) {
														JSONObject jso = graphObject.getInnerJSONObject();
														String picture = null;
														try {
															// getString turns the data array into its JSON text.
															// It throws when data is absent, which leaves
															// picture null and leads to a failure event.
															picture = jso.getString("data");
														} catch (JSONException e1) {
															e1.printStackTrace();
														}
														if(picture == null){
															if(isReauth){
																CallLuaFunction("publishPermissionLogin","failed",null);
															} else {
																CallLuaFunction("login","failed",null);
															}
														} else {
															// Step 3 of the chain: the user's score for this
															// app. Example: appId 123 and id 42 give ...WHERE
															// app_id =123 AND user_id = 42.
															String fqlQuery = "SELECT value FROM score WHERE app_id =" + appId + " AND user_id = " + userId;
															Bundle params = new Bundle();
															params.putString("q", fqlQuery);
															Session session = Session.getActiveSession();
															Request request = new Request(session,"/fql", params, HttpMethod.GET,new Request.Callback() {
																		public void onCompleted(Response response) {
																			final String fResponse = res + res1;
																			System.out.println("fResponse ~~~~~~~ " + fResponse);
																			System.out.println("FQL Completed");
																			System.out.println(response.toString());

																			GraphObject graphObject = response.getGraphObject();
																			if (graphObject != null) {
																				JSONObject jso = graphObject.getInnerJSONObject();
																				String score = null;
																				try {
																					score = jso.getString("data");
																				} catch (JSONException e1) {
																					e1.printStackTrace();
																				}
																				if(score == null){
																				
																					if(isReauth){
																						CallLuaFunction("publishPermissionLogin","failed",null);
																						} else {
																							CallLuaFunction("login","failed",null);
																						}
																					} else {
																						// The result joins the user JSON, the score data and
																						// the picture response with ;;. Example: res
																						// {"id":"42"}, score [{"value":7}] and res1
																						// {"data":[]} give
																						// {"id":"42"};;[{"value":7}];;{"data":[]}. Lua
																						// splits on ;; in this order.
																						String finalResponse = res + ";;" + score + ";;" + res1;

                                                                                         if(isReauth){
                                                                                        	 CallLuaFunction("publishPermissionLogin","success",finalResponse);
                                                                                         } else {
                                                                                        	 CallLuaFunction("login","success",finalResponse);
																						}

                                                                                         System.out.println("in : " + finalResponse);
																					}
																				} else {
																					if(isReauth){
																						CallLuaFunction("publishPermissionLogin","failed",null);
																					} else {
																						CallLuaFunction("login","failed",null);
																					}
																				}
																			}
																	});
															request.executeAsync();
														}
													} else {
														if(isReauth){
															CallLuaFunction("publishPermissionLogin","failed",null);
														} else {
															CallLuaFunction("login","failed",null);
														}
													}
												}
											});
											request.executeAsync();
										}
									}
								}
							});
							// Starting /me sets off the chain. Each step starts the next one only
							// from its completion callback, and nothing is reported until the
							// score response or the first failure.
							req.executeAsync();
				}

			}else {
				System.out.println("Reauth Else");
				// OPENED starts the same chain as the reauth branch. Results differ only in event
				// type, which isReauth selects when each response arrives.
				if (state == SessionState.OPENED) {
					System.out.println("Logged in...");
					final Request req = new Request(Session.getActiveSession(), "/me", null, HttpMethod.GET);
					final String appId = Session.getActiveSession().getApplicationId();
					req.setCallback(new Request.Callback() {
						public void onCompleted(Response response) {
							if (response.getError() != null) {
								System.out.println("response.getError() 2222 ~~~~~~~ "+ response.getError());
								System.out.println("response.getError()" + response.getError());
								if(isReauth){
									CallLuaFunction("publishPermissionLogin","failed",null);
								} else {
									CallLuaFunction("login","failed",null);
								}
							} else {
								System.out.println("Me Called 222 : " + response);

								if (response.getGraphObject() == null) {
									System.out.println("response.getGraphObject() 3333 ~~~~~~~ "+ response.getGraphObject());
									if(isReauth){
										CallLuaFunction("publishPermissionLogin","failed",null);
									} else {
										CallLuaFunction("login","failed",null);
									}
								} else {
									final String res = response.getGraphObject().getInnerJSONObject().toString();
									final JSONObject me = response.getGraphObject().getInnerJSONObject();

									String fqlQuery = "SELECT pic_square FROM user WHERE uid = me()";
									Bundle params = new Bundle();
									params.putString("q", fqlQuery);
									System.out.println("res ~~~~~~~ " + res);
									Session session = Session.getActiveSession();
									Request request = new Request(session,"/fql", params, HttpMethod.GET,new Request.Callback() {
												public void onCompleted(Response response) {
													final String res1 = String.valueOf(response.getGraphObject() == null ? null : response.getGraphObject().getInnerJSONObject());
													System.out.println("res1 ~~~~~~~ " + res1);
													System.out.println("FQL Completed");
													System.out.println(response.toString());
													String userId = null;
													try {
														userId = me.getString("id");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													GraphObject graphObject = response.getGraphObject();
													if (graphObject != null) {
														JSONObject jso = graphObject.getInnerJSONObject();
														String picture = null;
														try {
															picture = jso.getString("data");
														} catch (JSONException e1) {
															e1.printStackTrace();
														}
														if(picture == null){
															if(isReauth){
																CallLuaFunction("publishPermissionLogin","failed",null);
															} else {
																CallLuaFunction("login","failed",null);
															}
														} else {
															String fqlQuery = "SELECT value FROM score WHERE app_id =" + appId + " AND user_id = " + userId;
															Bundle params = new Bundle();
															params.putString("q", fqlQuery);
															Session session = Session.getActiveSession();
															Request request = new Request(session,"/fql", params, HttpMethod.GET,new Request.Callback() {
																public void onCompleted(Response response) {
																	final String fResponse = res + "," + res1;
																	System.out.println("fResponse ~~~~~~~ "+ fResponse);
																	System.out.println("FQL Completed");
																	System.out.println(response.toString());
																	GraphObject graphObject = response.getGraphObject();
																	if (graphObject != null) {
																		JSONObject jso = graphObject.getInnerJSONObject();
																		String score = null;
																		try {
																			score = jso.getString("data");
																		} catch (JSONException e1) {
																			e1.printStackTrace();
																		}
																		if(score == null){
																				if(isReauth){
																					CallLuaFunction("publishPermissionLogin","failed",null);
																				} else {
																					CallLuaFunction("login","failed",null);
																				}
																		} else {
																			// Same ;;-joined layout as the reauth branch, so Lua
																			// can parse login results from either path the same
																			// way.
																			String finalResponse = res + ";;" + score + ";;" + res1;
																			if(isReauth){
																				CallLuaFunction("publishPermissionLogin","success",finalResponse);
																			} else {
																				CallLuaFunction("login","success",finalResponse);
																			}
																			System.out.println("in : " + finalResponse);
																		}
																	} else {
																		if(isReauth){
																			CallLuaFunction("publishPermissionLogin","failed",null);
																		} else {
																			CallLuaFunction("login","failed",null);
																		}
																	}
																}
															});
															request.executeAsync();
														}
													} else {
														if(isReauth){
															CallLuaFunction("publishPermissionLogin","failed",null);
														} else {
															CallLuaFunction("login","failed",null);
														}
													}
												}
											});
											request.executeAsync();
										}
									}
								}
							});
					req.executeAsync();
				} else if (state == SessionState.CLOSED) {
					// A session that reaches CLOSED is reported under type "login" with status
					// "closed", not under "logout".
					CallLuaFunction("login","closed",null);
					System.out.println("Logged out...");
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				 	// CLOSED_LOGIN_FAILED reports "login" "failed". Every other state, such as
				 	// OPENING or OPENED_TOKEN_UPDATED, falls through without an event.
				 	CallLuaFunction("login","failed",null);

				}

						
					}

			
		}
	};

	/**
	 * Closes the active session, clears its cached token and unsets it as the active session. Only
	 * a call that did not come from login sends "logout" "success". With no active session nothing
	 * is sent, not even for a logout requested from Lua.
	 */
	public void logout1() {
		if (Session.getActiveSession() != null) {
			
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
			System.out.println("fromLogin called " + fromLogin);
			if(fromLogin == true){
				fromLogin = false;
			} else {			
				fromLogin = false;
				CallLuaFunction("logout","success",null);
			}
		} else{
			fromLogin = false;
		}
	}

	/* ===================== Login ===================== */

	public int login(LuaState L) {

		// Lua arguments: the login type ("read" or "post"), the reAuth flag as the string "true"
		// or anything else, and the listener at index 3.
		System.out.println("Login called");
		String loginType = L.toString(1);
		String reAuth = L.toString(2);
		int listenerIndex = 3;
		
		L.pushValue(listenerIndex);
		// pushValue copies the listener to the top of the stack, and ref pops it into the registry
		// and returns its key. Every entry point that registers a listener repeats this
		// copy-then-ref step, with its own listener index.
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);
		System.out.println("Called " + reAuth + loginType);
			
		// Any reAuth other than "true" starts from a closed session. The current session is closed
		// and cleared, with no logout event because fromLogin is set first.
		if(!reAuth.equals("true")){
			fromLogin = true;
			logout1();
		}

		// "read" asks for basic_info and email and clears isReauth, so callback takes its plain
		// branch. A type other than "read" or "post" starts no activity.
		if (loginType.equals("read")) {
			String[] permissionsStringArray = new String[] {"basic_info","email" };
			final Intent proxyStarter = new Intent(CoronaEnvironment.getCoronaActivity(),FbPluginActivity.class);
			proxyStarter.putExtra("permissions", permissionsStringArray);
			isReauth = false;
			proxyStarter.putExtra("isRequestingPublishPermissions", false);
			// FbPluginActivity receives the permission list and the flags as intent extras. This
			// method itself sends no event; login events come from callback.
			CoronaEnvironment.getCoronaActivity().startActivity(proxyStarter);
		} else if (loginType.equals("post")) {
			String[] permissionsStringArray = new String[] {"publish_actions" };
			
			List<String> PERMISSIONS = Arrays.asList("publish_actions");
			// Only printed; a "post" login without reAuth has just closed and dropped the session.
			List<String> permissions = Session.getActiveSession() == null ? null : Session.getActiveSession().getPermissions();
			System.out.println("permissions: " + permissions);

			// isReauth is set before the activity starts, so any state change that follows is
			// already handled by the reauth branch of callback.
			if(reAuth.equals("true")) {
				isReauth = true;
			} 

			final Intent proxyStarter = new Intent(CoronaEnvironment.getCoronaActivity(),FbPluginActivity.class);
			proxyStarter.putExtra("permissions", permissionsStringArray);	
			proxyStarter.putExtra("isRequestingPublishPermissions", true);
			if(reAuth.equals("true")) {
				System.out.println("aaa reauth called");
				isReauth = true;
				proxyStarter.putExtra("isReauthorization", true);
			}
			CoronaEnvironment.getCoronaActivity().startActivity(proxyStarter);
		}

		return 0;
	}

	/**
	 * Argument 1 is the listener. fName reads the same stack slot and is only printed.
	 */
	public int checkTimeStamp(LuaState L) {
		int listenerIndex = 1;
		String fName = L.toString(1);
		System.out.println("listenerIndex" +listenerIndex + fName);
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() { 
			public void run() {
				String fqlQuery = "SELECT now() FROM link_stat WHERE url = \'1.2\'";
				Bundle params = new Bundle();
				params.putString("q", fqlQuery);
				Session session = null;
				Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {
						System.out.println("checkTimeStamp Completed called");
						System.out.println("response called " +response.toString());
						System.out.println("error called: " + response.getError());
						// Success depends only on the request returning no error. The response
						// body is not read, and the event has no response field.
						if (response.getError() == null){
							CallLuaFunction("timeStamp","success",null);
						}else{
							CallLuaFunction("timeStamp","failed",null);	
						}
					}
				});
				request.executeAsync();
			}});
		return 0;
	}

    /**
     * Registers the listener at index 1, then runs the same time fetch that onResumed runs.
     */
    public int getTimeStamp(LuaState L) {
        int listenerIndex = 1;
        L.pushValue(listenerIndex);
        luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
        dispatcher = new CoronaRuntimeTaskDispatcher(L);
        getTimeStamp();
        return 0;
    }

    /**
     * Sends "getTimeStamp" "success" with the text of the data field as the response, or "failed"
     * on an error or a missing graph object. If data is absent, anon stays null and success is
     * sent without a response field.
     */
    public void getTimeStamp() {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() { 
            public void run() {
                String fqlQuery = "SELECT now() FROM link_stat WHERE url = \'www.\'";

                Bundle params = new Bundle();
                params.putString("q", fqlQuery);
                Session session = null;
                Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
                    public void onCompleted(Response response) {
                        if (response.getError() == null){

                            if (response.getGraphObject() != null){

                                JSONObject me = response.getGraphObject().getInnerJSONObject();
                                String anon = null;
                                try {
                                    anon =  me.getString("data");
                                    System.out.println("anon : " + anon);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                CallLuaFunction("getTimeStamp","success",anon);	

                            } else{
                                CallLuaFunction("getTimeStamp","failed",null);	
                            }
                        } else{
                            CallLuaFunction("getTimeStamp","failed",null);	
                        }
                    }
                });
                request.executeAsync();
            }});
    }
    
    
    /**
     * Listener at index 1. The flag is armed before the page opens, so the onResumed that follows
     * runs the page_fan query. This method sends no event itself.
     */
    public int likeUs(LuaState L) {
        System.out.println("likeUs called");
        int listenerIndex = 1;
        L.pushValue(listenerIndex);
        luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
        dispatcher = new CoronaRuntimeTaskDispatcher(L);
        likeCalled = "1";    
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() { 
            public void run() {
                // Opens the page through an ACTION_VIEW intent started on the UI thread. Any app
                // that handles that URI may show it.
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://www.facebook.com/ExampleStudio"));
                intent1.putExtra("client_id", "YOUR_APP_ID");
                CoronaEnvironment.getCoronaActivity().startActivity(intent1);
              }
        });
        
        return 0;
    }

	/**
	 * Registers the listener at index 1 so that the "logout" "success" event from logout1 reaches
	 * it.
	 */
	public int logout(LuaState L) {
		System.out.println("Logout called");
		int listenerIndex = 1;
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		logout1();

		return 0;
	}

	/* =======================Post Score===================== */

	public int postLevel(LuaState L) {
		// Argument 1 is the score as text and argument 2 is the listener. With no active session
		// nothing is posted and no event is sent.
		System.out.println("Post Level Called");
		final String levelNo = L.toString(1);
		int listenerIndex = 2;
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		Session session = Session.getActiveSession();
		if (session != null) {
			List<String> PERMISSIONS = Arrays.asList("publish_actions");
			List<String> permissions = session.getPermissions();
			System.out.println("permissions: " + permissions);
			// Without publish_actions the post is skipped, and Lua gets type
			// "publishPermissionLevel". postMessage and postGraphStory use "publishPermission"
			// instead.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				CallLuaFunction("publishPermissionLevel","failed",null);
			} else {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					public void run() {

						Bundle postParams = new Bundle();
						// The level text is sent unchanged as the score parameter of a POST to
						// me/scores, for example "12".
						postParams.putString("score", levelNo);

						Request.Callback callback = new Request.Callback() {
							public void onCompleted(Response response) {

								FacebookRequestError error = response.getError();
								if (error != null) {
									System.out.println("FB Error Called: "+ error.getErrorMessage());
									CallLuaFunction("postLevel","failed",null);
								} else {
									CallLuaFunction("postLevel","success",null);
								}
							}

						};

						Request request = new Request(
								Session.getActiveSession(), "me/scores",
								postParams, HttpMethod.POST, callback);

						request.executeAsync();

					}
				});
			}
		}
		return 0;

	}

	/**
	 * Listener at index 1. Events use type "isLoggedIn": "true" for an open session, and "false"
	 * when there is no session or /me fails. After a cached session is reopened, the status is
	 * "success" with the ;;-joined result, or "failed".
	 */
	public int isLoggedin(LuaState L) {
		System.out.println("isLoggedin Called");
		int listenerIndex = 1;
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);
	    
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() { 
			public void run() {
				final Session session = Session.getActiveSession();
				if (session != null) {
					if (session.isOpened()) {
					    System.out.println("IF Called");
						CallLuaFunction("isLoggedIn","true",null);
					} else {
					    System.out.println("IF Else Called");
						// A session that exists but is not open is reopened with allowLoginUI set
						// to false, so it can open only from a cached token and no login UI
						// appears. The app install is also published to the SDK first.
						Settings.publishInstallAsync(CoronaEnvironment.getCoronaActivity(),Utility.getMetadataApplicationId(CoronaEnvironment.getCoronaActivity()));
						Session.openActiveSession(CoronaEnvironment.getCoronaActivity(), false, new Session.StatusCallback() {

									@Override
									public void call(Session session,
											SessionState state, Exception exception) {

										// This status callback is separate from the field
										// callback. It repeats the same fetch chain with
										// isLoggedIn events and never reads isReauth.
										if (state == SessionState.OPENED) {
											System.out.println("Logged in...");
											final Request req = new Request(Session.getActiveSession(), "/me",null, HttpMethod.GET);
											final String appId = session.getApplicationId();
											req.setCallback(new Request.Callback() {
												public void onCompleted(
														Response response) {
													if (response.getError() != null) {
														CallLuaFunction("isLoggedIn","false",null);
													} else {
														System.out.println("Me Called: "+ response);
														if (response.getGraphObject() == null) {
															CallLuaFunction("isLoggedIn","false",null);
														} else {
															final String res = response
																	.getGraphObject()
																	.getInnerJSONObject()
																	.toString();

															 final JSONObject me = response.getGraphObject().getInnerJSONObject();

															String fqlQuery = "SELECT pic_square FROM user WHERE uid = me()";
															Bundle params = new Bundle();
															params.putString("q",fqlQuery);
															System.out.println("res ~~~~~~~ " + res);
														    Session session = Session.getActiveSession();
															Request request = new Request(session,"/fql", params,HttpMethod.GET,new Request.Callback() {
																		public void onCompleted(Response response) {
																		    final String res1 = String.valueOf(response.getGraphObject() == null ? null : response.getGraphObject().getInnerJSONObject());
																		    System.out.println("res1 ~~~~~~~ " + res1);
																			System.out.println("FQL Completed");
																			System.out.println(response.toString());
																			String userId = null;
																			try {
																				userId = me.getString("id");
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																			GraphObject graphObject = response.getGraphObject();
																			if (graphObject != null) {
																				JSONObject jso = graphObject.getInnerJSONObject();
																				String picture = null;
																				try {
																					picture = jso.getString("data");
																				} catch (JSONException e1) {
																					e1.printStackTrace();
																				}
																				if(picture == null){
																					CallLuaFunction("isLoggedIn","failed",null);	
																				} else {
																					String fqlQuery = "SELECT value FROM score WHERE app_id =" + appId + " AND user_id = " + userId;
																					Bundle params = new Bundle();
																					params.putString("q",fqlQuery);
																					Session session = Session.getActiveSession();
																					Request request = new Request(session,"/fql", params,HttpMethod.GET,new Request.Callback() {
																								public void onCompleted(Response response) {
																									final String fResponse = res + res1;
																									System.out.println("fResponse ~~~~~~~ "+ fResponse);
																									System.out.println("FQL Completed");
																									System.out.println(response.toString());
																									GraphObject graphObject = response.getGraphObject();
																									if (graphObject != null) {
																										JSONObject jso = graphObject.getInnerJSONObject();
																										String score = null;
																										try {
																											score = jso.getString("data");
																										} catch (JSONException e1) {
																											e1.printStackTrace();
																										}
																										if(score == null){
																										   CallLuaFunction("isLoggedIn","failed",null);
																									    } else { 
																											// Same layout as the login result: user JSON, then
																											// score data, then picture response, joined by ;;.
																											final String finalResponse = res + ";;" + score + ";;" + res1;
																										    CallLuaFunction("isLoggedIn","success",finalResponse);
																											System.out.println("in : " + finalResponse);
																									    }
																									} else {
																										CallLuaFunction("isLoggedIn","failed",null);
																									}
																								}
																							});
																					request.executeAsync();
																				}
																			} else {
																				CallLuaFunction("isLoggedIn","failed",null);
																			}
																		}
																	});
																request.executeAsync();
														}
													}
												}
											});
											req.executeAsync();
										} else if (state == SessionState.CLOSED) {
											CallLuaFunction("isLoggedIn","closed",null);
											System.out.println("Logged out...");
										}      
									    else if (state == SessionState.CLOSED_LOGIN_FAILED) {
										  CallLuaFunction("isLoggedIn","failed",null);
									    }
									}
								});
					}
				} else {
				    System.out.println("Else Called");
					CallLuaFunction("isLoggedIn","false",null);
			}
		}
		});

		return 1;
	}

	/**
	 * Listener at index 1. Fetches every friend with uid, name and pic_square and reports type
	 * "hasFriends": "true" with the list, or "false" when the list is empty or there is no graph
	 * object. A missing data field only prints the exception.
	 */
	public int hasFriendsApp(LuaState L) {
		System.out.println("hasFriendsApp Called");
		int listenerIndex = 1;
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		String fqlQuery = "select uid, name, pic_square from user where uid in (select uid2 from friend where uid1 = me())";
		// The parameters are built on the Lua thread and declared final so the Runnable on the UI
		// thread can capture them.
		final Bundle params = new Bundle();
		params.putString("q", fqlQuery);

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			public void run() {
				Session session = Session.getActiveSession();
				Request request = new Request(session, "/fql", params, HttpMethod.GET, new Request.Callback() {
							public void onCompleted(Response response) {
								System.out.println("FQL Completed");
								System.out.println(response.toString());
								GraphObject graphObject = response.getGraphObject();
								if (graphObject != null) {
									JSONObject innerJSONObject = graphObject.getInnerJSONObject();
									try {
										JSONArray friendsArray = innerJSONObject.getJSONArray("data");
										System.out.println("Array Length Called: "+ friendsArray.length());
										if(friendsArray.length() > 0) {
											JSONObject json_obj = null;
											for (int i = 0; i < friendsArray.length(); i++)
											{
												json_obj = friendsArray.getJSONObject(i);
												// Rewrites each uid as a string: {"uid":123,...}
												// becomes {"uid":"123",...}, because getString turns
												// numbers into text. Writing the object back at
												// index i keeps the array's size and order.
												String str = json_obj.getString("uid");
												json_obj.put("uid",str);
												friendsArray.put(i,json_obj);
												System.out.println("friendsArray after :: "+ friendsArray);
											}
											CallLuaFunction("hasFriends","true",friendsArray.toString());
										}	
										else {
											CallLuaFunction("hasFriends","false",null);}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								} else {
									CallLuaFunction("hasFriends","false",null);
								}
							}
						});
				// executeBatchAsync with one request sends a batch of one, and that request's own
				// callback still receives the response.
				Request.executeBatchAsync(request);
			}
		});
		return 1;
	}

	public int getRequest(LuaState L) {
		// Takes no arguments and lists me/apprequests for the active session. Success sends the
		// data array as JSON text; any exception while reading it is swallowed with no event.
		System.out.println("getRequest Called");
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			public void run() {
				final Request req = new Request(Session.getActiveSession(),"me/apprequests",null, HttpMethod.GET);

				req.setCallback(new Request.Callback() {
					public void onCompleted(Response response) {
						System.out.println("getRequest Completed Called: "+ response);
						if (response.getError() == null) {
							GraphObject graphObject = response.getGraphObject();
							JSONObject innerJSONObject = graphObject.getInnerJSONObject();
							try {
								JSONArray reqResult = innerJSONObject.getJSONArray("data");
								CallLuaFunction("getRequest","success",reqResult.toString());
							} catch (Exception e) {
							}
						} else {
							CallLuaFunction("getRequest","failed",null);
						}
					}
				});
				req.executeAsync();
			}
		});

		return 0;
	}

	public int deleteRequest(LuaState L) {
		// Argument 1 is a request id, used as the Graph path of a DELETE. The outcome is only
		// printed, and no Lua event is sent.
		final String requestid = L.toString(1);

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			public void run() {
				final Request req = new Request(Session.getActiveSession(),requestid, null, HttpMethod.DELETE);

				req.setCallback(new Request.Callback() {
					public void onCompleted(Response response) {
						System.out.println("getRequest Completed Called: "+ response);
						if (response.getError() == null) {
							System.out.println("Request Deleted");
						} 
					}
				});
				req.executeAsync();
			}
		});

		return 0;
	}



	public int sendRequest(LuaState L) {
		// Arguments: title, message, and a recipient string passed as to. The data payload tags
		// the request with type EnergyRecieve, and frictionlessRequests is set to "1".
		final String title = L.toString(1);
		final String message = L.toString(2);
		final String to = L.toString(3);
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			public void run() {
				Bundle parameters = new Bundle();
				parameters.putString("title", title);
				parameters.putString("message", message);
				parameters.putString("to", to);
				parameters.putString("frictionlessRequests","1");
				parameters.putString("data","{\"type\":\"EnergyRecieve\"}");

				WebDialog apprequestsDialog = new WebDialog.RequestsDialogBuilder(
						CoronaEnvironment.getCoronaActivity(),
						Session.getActiveSession(), parameters)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values,FacebookException error) {
								// Success needs both no error and a request id in the returned
								// values. Values without an id are reported as "cancelled", and an
								// error as "failed".
								if (error == null) {
									final String requestId = values.getString("request");
									if (requestId != null) {
										CallLuaFunction("sendRequest","success",null);
									} else {
										CallLuaFunction("sendRequest","cancelled",null);
									}
								} else {
									CallLuaFunction("sendRequest","failed",null);
								}
							}
						}).build();
				apprequestsDialog.show();
			}
		});

		return 0;
	}

	public int askRequest(LuaState L) {
		// Same requests dialog as sendRequest but with no to parameter and with data type
		// EnergySend. Its events use type "askRequest".
		final String title = L.toString(1);
		final String message = L.toString(2);
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			public void run() {
				Bundle parameters = new Bundle();

				parameters.putString("title", title);
				parameters.putString("message", message);
				parameters.putString("frictionlessRequests","1");
				parameters.putString("data","{\"type\":\"EnergySend\"}");

				WebDialog apprequestsDialog = new WebDialog.RequestsDialogBuilder(
						CoronaEnvironment.getCoronaActivity(),
						Session.getActiveSession(), parameters)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values,FacebookException error) {
								if (error == null) {
									final String requestId = values.getString("request");
									if (requestId != null) {
										CallLuaFunction("askRequest","success",null);
									} else {
										CallLuaFunction("askRequest","cancelled",null);
									}
								} else {
									CallLuaFunction("askRequest","failed",null);
								}
							}
						}).build();
				apprequestsDialog.show();
			}
		});

		return 0;
	}


	public int showDialog(LuaState L) {
		// Arguments 1 to 6 are type, title, message, caption, picture and link. A new listener is
		// stored only if argument 7 is a listener for pluginFacebookevent; otherwise the previous
		// one stays.
		final String type = L.toString(1);
		final String title = L.toString(2);
		final String message = L.toString(3);
		final String caption = L.toString(4);
		final String picture = L.toString(5);
		final String link = L.toString(6);
		int listenerIndex = 7;

		if (CoronaLua.isListener(L, listenerIndex, EVENT_NAME)) {
			L.pushValue(listenerIndex);
			luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		}
		// The dispatcher is replaced even when no new listener is stored. Events then reach the
		// older listener through this call's runtime.
		dispatcher = new CoronaRuntimeTaskDispatcher(L);
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				// "apprequests" shows a requests dialog reported as "inviteFriends", and "feeds"
				// shows a feed dialog reported as "bragFriends". Any other type shows nothing and
				// sends no event.
				if (type.equals("apprequests")) {
					System.out.println("title " + title);
					System.out.println("message " + message);
					Bundle parameters = new Bundle();
					parameters.putString("title", title);
					parameters.putString("message", message);

					Session session = Session.getActiveSession();
					if (session == null) {
						CallLuaFunction("inviteFriends","failed",null);
					} else {
						WebDialog apprequestsDialog = new WebDialog.RequestsDialogBuilder(
								CoronaEnvironment.getCoronaActivity(),
								Session.getActiveSession(), parameters)
								.setOnCompleteListener(new WebDialog.OnCompleteListener() {
									@Override
									public void onComplete(Bundle values,FacebookException error) {
										// Any completion without an error counts as success.
										// Unlike sendRequest, the returned values are not checked
										// for a request id.
										if (error == null) {
											CallLuaFunction("inviteFriends","success",null);
										} else {
											CallLuaFunction("inviteFriends","failed",null);
										}
									}
								}).build();
						apprequestsDialog.show();
					}
				} else if (type.equals("feeds")) {
				    System.out.println("caption " + caption);
				    System.out.println("picture " + picture);
					System.out.println("link " + link);
					Bundle params = new Bundle();
					// The feed fields map title to name and message to description; caption, link
					// and picture pass through unchanged.
					params.putString("name", title);
					params.putString("caption", caption);
					params.putString("description", message);
					params.putString("link", link);
					params.putString("picture", picture);

					Session session = Session.getActiveSession();
					if (session == null) {
						CallLuaFunction("bragFriends","failed",null);
					} else {
						WebDialog feedDialog = new WebDialog.FeedDialogBuilder(
								CoronaEnvironment.getCoronaActivity(),
								Session.getActiveSession(), params)
								.setOnCompleteListener(new WebDialog.OnCompleteListener() {
									@Override
									public void onComplete(Bundle values,FacebookException error) {
										if (error == null) {
											CallLuaFunction("bragFriends","success",null);
										} else {
											CallLuaFunction("bragFriends","failed",null);
										}
									}
								}).build();
						feedDialog.show();
					
					}
				}
			}
		});

		return 1;
	}
	
	public int inviteFriends(LuaState L) {
		// Arguments: type (only printed), title, message, a comma-separated list of ids, and the
		// listener at index 5.
		final String type = L.toString(1);
		final String title = L.toString(2);
		final String message = L.toString(3);
		final String idArray = L.toString(4);
		int listenerIndex = 5;

		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		System.out.println("type " + type);
		System.out.println("title " + title);
		System.out.println("message " + message);
		System.out.println("idArray " + idArray);
		// split followed by join normalises the list. "1,2,3" stays "1,2,3", while "1,2," becomes
		// "1,2" because split drops trailing empty strings.
		final String[] idsToSend = idArray.split(",");

		System.out.println("idsToSend " + idsToSend);
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {

				Bundle parameters = new Bundle();

				parameters.putString("title", title);
				parameters.putString("message", message);
				parameters.putString("to", TextUtils.join(",", idsToSend));

				// With no active session the dialog is not built and "inviteFriends" "failed" is
				// sent. That is the same type showDialog uses for its requests dialog.
				Session session = Session.getActiveSession();
				if (session == null) {
					CallLuaFunction("inviteFriends","failed",null);
				} else {
					WebDialog apprequestsDialog = new WebDialog.RequestsDialogBuilder(
							CoronaEnvironment.getCoronaActivity(),
							Session.getActiveSession(), parameters)
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values,FacebookException error) {
									if (error == null) {
										CallLuaFunction("inviteFriends","success",null);
									} else {
										CallLuaFunction("inviteFriends","failed",null);
									}
								}
							}).build();
					apprequestsDialog.show();
				}
			}
		});

		return 1;
	}

	/* ========================frnd rank============================ */

	public int friendsRanking(LuaState L) {
		// Listener at index 1. The app id is read from the active session on the Lua thread,
		// before any request starts.
		System.out.println("friendsRanking called");
		final String appId = Session.getActiveSession().getApplicationId();
		int listenerIndex = 1;
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			public void run() {

				// Scores request for this application. Its callback fills each score entry with
				// data from the cached friend list in arr.
				final Request req = new Request(Session.getActiveSession(),appId+ "/scores", null, HttpMethod.GET);

				req.setCallback(new Request.Callback() {
					public void onCompleted(Response response) {
						System.out.println("Completed called");
						System.out.println(response.toString());

						GraphObject graphObject = response.getGraphObject();
						if (graphObject == null) {
							CallLuaFunction("friends","failed",null);							
						} else {
							JSONObject jso = graphObject.getInnerJSONObject();

							if (jso == null) {
								CallLuaFunction("friends","failed",null);
							} else {
								JSONArray arr1 = null;
								JSONObject json_obj = null;
								JSONObject json_obj1 = null;
								try {
									arr1 = jso.getJSONArray("data");
									for (int i = 0; i < arr1.length(); i++) {
										json_obj = arr1.getJSONObject(i);
										// Each score entry's user.id is compared with every cached
										// uid. A match copies pic_square and first_name into the
										// entry. Example: {"user":{"id":"7"},"score":30} with
										// friend uid "7" gains both fields, and entries with no
										// match keep only their own fields.
										String id1 = json_obj.getJSONObject("user").getString("id");
										for (int j = 0; j < arr.length(); j++) {
											json_obj1 = arr.getJSONObject(j);
											String id2 = json_obj1.getString("uid");
											if (id1.equals(id2)) {
												json_obj.put("pic_square",json_obj1.getString("pic_square"));
                                                json_obj.put("first_name",json_obj1.getString("first_name"));
											}
										}
										arr1.put(i, json_obj);
									}
									System.out.println("Ater Array: " + arr1.toString());

									// Success carries the merged score array as JSON text. A JSON
									// error, such as a missing key, is printed and no event is
									// sent.
									CallLuaFunction("friends","success",arr1.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

				// FQL for friends who also use the app. Its result fills arr, which the scores
				// callback uses to add names and pictures.
				final String fqlQuery = "select uid, name, first_name, pic_square from user where uid in (select uid2 from friend where uid1 = me()) AND is_app_user";
				Bundle params = new Bundle();
				params.putString("q", fqlQuery);
				Session session = Session.getActiveSession();
				Request request = new Request(session, "/fql", params,HttpMethod.GET, new Request.Callback() {
							public void onCompleted(Response response) {
								System.out.println("FQL Completed");
								System.out.println(response.toString());
								GraphObject graphObject = response.getGraphObject();
								if (graphObject != null) {
									JSONObject jso = graphObject.getInnerJSONObject();
									try {
										arr = jso.getJSONArray("data");
										// The scores request is started from the query callback, so
										// on the first call it runs only once the friends are known.
										req.executeAsync();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									CallLuaFunction("friends","failed",null);
								}
							}
						});
				// With arr already cached, the friend query is skipped and only the scores are
				// fetched.
				if (arr == null) {
					Request.executeBatchAsync(request);
				} else {
					req.executeAsync();
				}
			}
		});
        
		return 1;
	}

	/**
	 * True when every element of subset is in superset, and always true for an empty subset. The
	 * callers pass a one-element list to test for publish_actions.
	 */
	private static boolean isSubsetOf(Collection<String> subset,Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/* ===================== session permission ===================== */

	public int getSessionPermission(LuaState L) {
		// Listener at index 1. With no active session the event is "sessionCheck" "notActive".
		// Otherwise the type is "permissions" and the status field, not the response, carries the
		// permission names as a JSON array, for example ["email","publish_actions"].
		int listenerIndex = 1;
		System.out.println("init called");
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		Session session = Session.getActiveSession();
		if (session == null) {
			CallLuaFunction("sessionCheck","notActive",null);
		} else {
			JSONArray json = new JSONArray();
			for (String p : Session.getActiveSession().getPermissions()) {
				json.put(p);
			}
			String ps = json.toString();
			CallLuaFunction("permissions",ps,null);
		}
		return 1;

	}

	/* =======================Post Message======================= */

	public int postMessage(LuaState L) {
		// The listener is at index 6, after five strings: title, description, caption, picture and
		// game link. With no active session nothing is sent; without publish_actions Lua gets
		// "publishPermission" "failed".
		System.out.println("post Message called");
		int listenerIndex = 6;
		System.out.println("init called");
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);
		final String title = L.toString(1);
		final String description = L.toString(2);
		final String caption = L.toString(3);
		final String picture = L.toString(4);
		final String gameLink = L.toString(5);
		Session session = Session.getActiveSession();
		if (session != null) {
			List<String> PERMISSIONS = Arrays.asList("publish_actions");
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				CallLuaFunction("publishPermission","failed",null);
			} else {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					public void run() {
						Bundle postParams = new Bundle();
						postParams.putString("name", title);
						postParams.putString("caption", caption);
						postParams.putString("description", description);
						postParams.putString("link", gameLink);
						postParams.putString("picture", picture);
						Session session = Session.getActiveSession();
						
						// The session is read again on the UI thread. If it has become null in the
						// meantime, no dialog is shown and no event is sent.
						if (session != null) {
							WebDialog feedDialog = new WebDialog.FeedDialogBuilder(
									CoronaEnvironment.getCoronaActivity(),
									Session.getActiveSession(), postParams)
									.setOnCompleteListener(new WebDialog.OnCompleteListener() {
										@Override
										public void onComplete(Bundle values,FacebookException error) {
											System.out.println("values" + values);
											System.out.println("error" + error);
											if (error == null) {
												// Success requires a post_id in the dialog values.
												// Values without one, like errors, are reported as
												// "post" "failed".
												final String postId = values.getString("post_id");
												if (postId != null) {
													CallLuaFunction("post","success",null);
												} else {
													CallLuaFunction("post","failed",null);
												}
											} else {
												CallLuaFunction("post","failed",null);
											}
										}
									}).build();
							feedDialog.show();
						}
					}
				});
			}
		}
		return 0;
	}

	public int postGraphStory(LuaState L) {
		// Arguments: action, object type, object URL, and the listener at index 4. Example: action
		// "game:complete" with type "level" posts to me/game:complete with a level parameter set
		// to the URL.
		final String action = L.toString(1);
		final String objectType = L.toString(2);
		final String objectUrl = L.toString(3);
		int listenerIndex = 4;
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher(L);

		// As in postLevel: no session reports nothing, and without publish_actions Lua gets
		// "publishPermission" "failed".
		Session session = Session.getActiveSession();
		if (session != null) {
			List<String> PERMISSIONS = Arrays.asList("publish_actions");
			if (!isSubsetOf(PERMISSIONS, session.getPermissions())) {
				CallLuaFunction("publishPermission","failed",null);
			} else {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					public void run() {
						// The Open Graph action me/<action> takes its object as objectType=objectUrl.
						Bundle postParams = new Bundle();
						postParams.putString(objectType, objectUrl);
						Request request = new Request(Session.getActiveSession(), "me/" + action,
								postParams, HttpMethod.POST, new Request.Callback() {
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									CallLuaFunction("postGraphStory","failed",null);
								} else {
									CallLuaFunction("postGraphStory","success",null);
								}
							}
						});
						request.executeAsync();
					}
				});
			}
		}
		return 0;
	}

	/* =======================lua call back======================= */

	void CallLuaFunction(final String type, final String status,
			final String response) {
		// Callers on any thread reach the dispatcher only through this UI-thread Runnable. The Lua
		// state itself is touched only inside the task, on the runtime.
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CoronaRuntimeTask task = new CoronaRuntimeTask() {

					@Override
					public void executeUsing(CoronaRuntime runtime) {
						try {
							LuaState L = runtime.getLuaState();
							// Pushes the stored listener. luaFunctionReferenceKey is read when the
							// task runs, so the event goes to the listener registered last at that
							// moment, not the one current when the request began.
							L.rawGet(LuaState.REGISTRYINDEX,luaFunctionReferenceKey);
							// newTable(0, 1) only sizes the table's hash part; up to four fields
							// are still set on it.
							L.newTable(0, 1);
							int iEvent = L.getTop();
							L.pushString(EVENT_NAME);
							L.setField(iEvent, "name");

							L.pushString(type);
							L.setField(iEvent, "type");

							L.pushString(status);
							L.setField(iEvent, "status");

							// A null response leaves the field out, so Lua sees event.response as
							// nil.
							if (response != null) {
								L.pushString(response);
								L.setField(iEvent, "response");
							}

							// Calls the listener with the event table as its only argument and
							// discards any results. A Lua error is caught below and only printed.
							L.call(1, 0);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				};
				// The dispatcher is also static and holds the last one assigned. getRequest,
				// deleteRequest, sendRequest and askRequest never assign it, so their events use
				// the dispatcher and listener left by an earlier call, and are dropped before any.
				if (dispatcher != null) {
					dispatcher.send(task);
				}
			}
		});
	}
	/**
	 * Each wrapper binds the Lua name from getName to the method of the same instance. Its invoke
	 * returns that method's count of Lua results.
	 */
	private class likeUsWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "likeUs";
        }
        @Override
        public int invoke(LuaState L) {
            return likeUs(L);
        }
    }

	private class inviteFriendsWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "inviteFriends";
		}

		@Override
		public int invoke(LuaState L) {
			return inviteFriends(L);
		}
	}

	private class askRequestWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "askRequest";
		}

		@Override
		public int invoke(LuaState L) {
			return askRequest(L);
		}
	}
	
	private class sendRequestWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "sendRequest";
		}

		@Override
		public int invoke(LuaState L) {
			return sendRequest(L);
		}
	}
	
	private class deleteRequestWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "deleteRequest";
		}

		@Override
		public int invoke(LuaState L) {
			return deleteRequest(L);
		}
	}

	private class getRequestWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getRequest";
		}

		@Override
		public int invoke(LuaState L) {
			return getRequest(L);
		}
	}

	private class PostGraphStoryWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "postGraphStory";
		}

		@Override
		public int invoke(LuaState L) {
			return postGraphStory(L);
		}
	}

	private class PostMessageWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "postMessage";
		}

		@Override
		public int invoke(LuaState L) {
			return postMessage(L);
		}
	}

	private class getSessionPermissionWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getSessionPermission";
		}

		@Override
		public int invoke(LuaState L) {
			return getSessionPermission(L);
		}

	}

	private class logoutWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "logout";
		}

		@Override
		public int invoke(LuaState L) {
			return logout(L);
		}
	}

	/**
	 * Lua calls this function as friendsRanking.
	 */
	private class frndRankingWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "friendsRanking";
		}

		@Override
		public int invoke(LuaState L) {
			return friendsRanking(L);
		}
	}
	
	private class showDialogWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showDialog";
		}

		@Override
		public int invoke(LuaState L) {
			return showDialog(L);
		}
	}

	private class hasFriendsAppWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hasFriendsApp";
		}

		@Override
		public int invoke(LuaState L) {
			return hasFriendsApp(L);
		}
	}

	/**
	 * The Lua name is isLoggedin, while the events it causes use type "isLoggedIn".
	 */
	private class isLoggedinWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isLoggedin";
		}

		@Override
		public int invoke(LuaState L) {
			return isLoggedin(L);
		}
	}

	private class PostLevelWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "postLevel";
		}

		@Override
		public int invoke(LuaState L) {
			return postLevel(L);
		}
	}

	/**
	 * checkTimeStamp and getTimeStamp both run a now() FQL query, but only getTimeStamp returns
	 * the time, in the response field.
	 */
	private class checkTimeStampWrapper implements NamedJavaFunction{
    
	    @Override
	    public String getName(){
		    return "checkTimeStamp";
	    }
    
	    @Override
	    public int invoke(LuaState L){
		    return checkTimeStamp(L);
	    }
	}
    
    private class getTimeStampWrapper implements NamedJavaFunction{
        
        @Override
        public String getName(){
            return "getTimeStamp";
        }
        
        @Override
        public int invoke(LuaState L){
            return getTimeStamp(L);
        }
    }

	/**
	 * Lua calls this as login. Its arguments are read at indexes 1 to 3 by the login method.
	 */
	private class LoginWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "login";
		}

		@Override
		public int invoke(LuaState L) {
			return login(L);
		}
	}

}
