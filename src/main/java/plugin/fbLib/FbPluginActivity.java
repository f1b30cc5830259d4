/*
 * Runs a Facebook session request in its own activity, driven by the intent extras "permissions"
 * (a string array), "isReauthorization" and "isRequestingPublishPermissions". onCreate makes sure
 * an active Session exists. It then either opens that Session for read or publish with the
 * callback from luaLoader, or requests new read or publish permissions on it. The result arrives
 * in onActivityResult, which passes it to the active session and then finishes this activity. Both
 * steps run on the Corona activity's UI thread.
 */
package plugin.fbLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ansca.corona.CoronaEnvironment;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FbPluginActivity extends Activity {

	/**
	 * Only its callback field is used here, as the open request's status callback.
	 */
	private LuaLoader luaLoader = new LuaLoader();

	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
        System.out.println("Activity OnCreate Called");

        // Read before the post and kept final so the runnable can capture it.
        final boolean isReauthSet = getIntent().getExtras().getBoolean("isReauthorization");
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable(){
			public void run(){

				// Used only by the two open calls in the non-reauthorization branch.
				Session.OpenRequest openRequest = new Session.OpenRequest(FbPluginActivity.this);
                openRequest.setPermissions(Arrays.asList((String[]) getIntent().getExtras().get("permissions")));
				openRequest.setCallback(luaLoader.callback);

                System.out.println("cccc Called"+isReauthSet);

				// create a new active session if none exists
			    if (Session.getActiveSession() == null) {
				    // Built only when no session is active, so an existing session is reused for
				    // both opens and permission requests.
				    Session session = new Session.Builder(FbPluginActivity.this).build();
				    Session.setActiveSession(session);
			    }

                System.out.println("aaaa Called"+isReauthSet);

                // Reauthorization requests the new publish permissions, or with the publish flag
                // unset the new read permissions; the result finishes this activity.
                if ( isReauthSet ) {
                    if(getIntent().getExtras().getBoolean("isRequestingPublishPermissions")){
                        System.out.println("isReauth Called");
                        reauthorizeWithNewPublishPermissions(getIntent().getExtras());
                    }
                    else {
                        // Uses the same "permissions" extra as the open request.
                        Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(
                                FbPluginActivity.this, Arrays.asList((String[]) getIntent().getExtras().get("permissions"))));
                    }
                }
                else {
                    if(getIntent().getExtras().getBoolean("isRequestingPublishPermissions")){
                        Session.getActiveSession().openForPublish(openRequest);
                    }
                    else {
                         Session.getActiveSession().openForRead(openRequest);
                    }

                }
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable(){
			public void run(){
				// Hands the result to the active session so the pending open or permission request
				// can complete; finish() follows in the same runnable.
				Session.getActiveSession().onActivityResult(FbPluginActivity.this, requestCode, resultCode, data);
			    finish();
			}
		});
	    
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}

    /**
     * Returns true when every element of subset is in superset; an empty subset gives true.
     */
    private static boolean isSubsetOf( Collection<String> subset, Collection<String> superset ) {
        for ( String string : subset ) {
            if ( !superset.contains(string) ) {
                return false;
            }
        }
        return true;
    }


    private void reauthorizeWithNewPublishPermissions(Bundle outState) {
        final String[] permissions = (String[]) getIntent().getExtras().get("permissions");
        List<String> permissionsList = Arrays.asList(permissions);

        Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(FbPluginActivity.this, permissionsList) ;
        // Publish permissions are requested with the EVERYONE default audience.
        req.setDefaultAudience(SessionDefaultAudience.EVERYONE);
        Session.getActiveSession().requestNewPublishPermissions(req);
    }

}
