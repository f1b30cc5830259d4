package plugin.googleplus;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.rvappstudios.basketball.R;

/**
 * Bridges Lua and Android for a single Google+ +1 button. Most state is static, so a second
 * instance shares the same button, client and Lua reference.
 */
public class LuaLoader implements  JavaFunction, CoronaRuntimeListener,  GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{

	
	// Name of the events dispatched by this plugin
	private static final String EVENT_NAME = "plugingoogleplusevent";
	private CoronaActivity fParentActivity;
	public  Context context;

	/** Your Lua listener callback function. */
	private int fListener;
	
	public  Boolean connect=false;

	
    static PlusOneButton mPlusOneSmallButton;

    private static final int PLUS_ONE_REQUEST_CODE = 0;

	private static PlusClient mPlusClient;
   static boolean plusButtonClicked =false;

	static LinearLayout layout;
	/**
	 * Read nowhere in this class.
	 */
	static int xmlid=R.layout.com_facebook_friendpickerfragment;
	int x;
	int y;
	static String URL="https://play.google.com/store/apps/details?id=com.example.game";

	/**
	 * Filled by every init call with a registry reference to argument 3; the next init and the
	 * runtime's exit release it.
	 */
	static int luaFunctionReferenceKey = CoronaLua.REFNIL;
	static CoronaRuntimeTaskDispatcher dispatcher;
	/**
	 * Must be constructed while a Corona activity exists; otherwise construction throws before any
	 * field is set.
	 */
	public LuaLoader() {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// A reference to an activity is required, so exit if we don't have one.
		if (activity == null) {
			throw new IllegalArgumentException("Activity cannot be null.");
		}
		
		fParentActivity = activity;
		context = fParentActivity;
		CoronaEnvironment.addRuntimeListener(this);
		
		// Keep track of the Lua listener callback function reference.
		fListener = CoronaLua.REFNIL;
	
	}

	/**
	 * Called when this library is included into Lua via the Corona plugin API's require() method.
	 * @param L Reference to the Lua state that the require() method is being called in.
	 * @return Returns the number of values that the require() method will return on the Lua stack.
	 */
	@SuppressWarnings("unused")
	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new InitWrapper(),new removeButtonWrapper()
		};
		// The library is registered under the name that require() passed as its first argument.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// Returning 1 means we want the value on top of the Lua stack returned by this require().
		// In other words, after this require() call, the returned value can be stored in a global
		// variable that is used for accessing this library's functions.
		return 1;
	}
	//======================================================================
	// CoronaRuntimeListener
	//
	/**
	 * Called after the Corona runtime has been created and just before executing the "main.lua" file.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		
	}

	/**
	 * Called just after the Corona runtime has executed the "main.lua" file.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	/**
	 * Called just after the Corona runtime has been suspended.
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	/**
	 * Called just after the Corona runtime has been resumed after a suspend.
	 * Re-initializes the +1 button, if there is one.
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onResumed(CoronaRuntime runtime) {
        // Either value may be null here, for example when init has not run or removeButton has
        // cleared the button.
        System.out.println("CoronaLua onResumed "+mPlusClient+" "+mPlusOneSmallButton);
	   	
		 // Runs on the UI thread because the button is a view. Re-initializing restores the +1
		 // state after a resume; it is skipped once removeButton has set the button to null.
		 CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		        public void run() {
		        	if(mPlusOneSmallButton!=null){
		           mPlusOneSmallButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		        	}
		        }
		   });
	}

	/**
	 * Called just before the Corona runtime terminates.
	 * @param runtime Reference to the CoronaRuntime object that is being terminated.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Fetch the Lua state from the runtime.
		LuaState L = runtime.getLuaState();
		// fListener may still be REFNIL if init never received a valid listener.
		CoronaLua.deleteRef(L, fListener);
		fListener = CoronaLua.REFNIL;
		CoronaLua.deleteRef(L, luaFunctionReferenceKey);
		luaFunctionReferenceKey = CoronaLua.REFNIL;
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
	}

	  @Override
		public void onConnectionFailed(ConnectionResult result) {
		  System.out.println("onConnectionFailed  "+result);
			
		}

		   @Override
		public void onConnected(Bundle connectionHint) {
			   System.out.println("onConnected  "+connectionHint);
		
			
		}

		@Override
		public void onDisconnected() {
			System.out.println("onDisconnected");
			
		}



	// [Lua] library.init( x, y, listener )
	@SuppressWarnings("unused")
	public int init( LuaState L ) {
		// Get listener key.
		final int listenerIndex = 3;
		// Pushes argument 3 unchecked and stores it in the registry, so even a non-listener value
		// gets a reference.
		CoronaLua.deleteRef(L, luaFunctionReferenceKey);
		L.pushValue(listenerIndex);
		luaFunctionReferenceKey=L.ref(LuaState.REGISTRYINDEX);
		dispatcher = new CoronaRuntimeTaskDispatcher( L );
		// fListener is set only when argument 3 is a listener for EVENT_NAME, and the earlier one
		// is released; otherwise it keeps its previous value.
		if ( CoronaLua.isListener( L, listenerIndex, EVENT_NAME ) )
		{
			CoronaLua.deleteRef( L, fListener );
			fListener = CoronaLua.newRef( L, listenerIndex );
		}
		// Arguments 1 and 2 must be integer strings in Corona coordinates. A non-integer value
		// throws NumberFormatException before any UI work is queued.
		x=Integer.parseInt(L.toString(1));
		y=Integer.parseInt(L.toString(2));
		System.out.println("CoronaLua init X = " +x+" Y = "+y);
		final int coronaX = x, coronaY = y;
		// On the main UI thread, create the +1 button and place it at the given point.

		fParentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// This call's own point: a later init may change the fields before this runs.
				int x = coronaX, y = coronaY;
				// This object serves as both the connection and the failure callback, so the
				// results arrive at onConnected and onConnectionFailed, which only log them. An
				// earlier client is disconnected first.
				if (mPlusClient != null) {
					mPlusClient.disconnect();
				}
				mPlusClient = new PlusClient.Builder(fParentActivity, LuaLoader.this, LuaLoader.this).clearScopes().build();

				// A new button replaces the static reference and the earlier button on every init.
				if (mPlusOneSmallButton != null) {
					CoronaEnvironment.getCoronaActivity().getOverlayView().removeView(mPlusOneSmallButton);
				}
				mPlusOneSmallButton = new PlusOneButton(fParentActivity);
				mPlusOneSmallButton.setSize(3);

		 // The view has to be added before getLayoutParams below, because an unattached view has
		 // no layout params.
		 CoronaEnvironment.getCoronaActivity().getOverlayView().addView(mPlusOneSmallButton);
		 mPlusOneSmallButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
		 if (mPlusClient != null) {
		 mPlusClient.connect();
		 } 
	            // Converts the Corona point to Android pixels. If the conversion returns null, x
	            // and y are used unchanged.
	            Point p =CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(x, y);
		           if(p!=null){
			            x=p.x;
			            y=p.y;
			            System.out.println("in x" +x+" y "+y);
		            }
		              System.out.println("out x" +x+" y "+y);

					// This object is immediately overwritten by the button's own params.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
										android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
										android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

					 layoutParams = (FrameLayout.LayoutParams) mPlusOneSmallButton.
					               getLayoutParams();

					 // The margins change the params object in place without calling
					 // setLayoutParams.
					 layoutParams.setMargins(x, y, 0, 0);

			        }
			    });
		return 0;
	}
	private class InitWrapper implements NamedJavaFunction {
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		@SuppressWarnings("unused")
		public String getName() {
			return "init";
		}
		
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *                 Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		@SuppressWarnings("unused")
		public int invoke(LuaState L) {
			// Lua-facing entry; returns no values to Lua.
			return init(L);
		}
	}
	
	
	   
	/******************************************************************************* 
	 *                               Removes the +1 button's views.
	 ********************************************************************************/
	@SuppressWarnings("unused")
	public int removeButton(LuaState L){
		 // Only clears the button's child views and drops the static reference, and disconnects the
		 // client. The button view itself is not removed from the overlay.
		 CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
		        public void run() {
		          if(mPlusOneSmallButton!=null){
		          mPlusOneSmallButton.removeAllViews();
		          mPlusOneSmallButton=null;
		          }
		          if(mPlusClient!=null){
		          mPlusClient.disconnect();
		          }
		        }
		    });
		return 0;
	}
	private class removeButtonWrapper implements NamedJavaFunction {
		
		
		@Override
		public String getName() {
			return "removeButton";
		}
		
		@SuppressWarnings
		("unused")
		@Override
		public int invoke(LuaState L) {
			return removeButton(L);
		}
	}
}
