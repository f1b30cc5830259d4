package plugin.ixberia;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.ixberia.qservicelib.Ixberia;

/**
 * Bridges Lua calls to the Ixberia service. ixberia and ixberiaOn are static, so every instance
 * shares them.
 */
public class LuaLoader implements  JavaFunction, CoronaRuntimeListener {
	

	private static Ixberia ixberia=null;


	// Name of the events dispatched by this plugin
	private static final String EVENT_NAME = "pluginquettraevent";

	/** Your Lua listener callback function. */
	private int fListener;

	/** The dictionary page that show put over the game; the next show replaces it. */
	private WebView dictionaryView;
	

	
	/**
	 * Tracks whether init has run since the last turnOfAnalytics, so close is called at most once
	 * per init.
	 */
	private static boolean ixberiaOn =false;

	public LuaLoader() {
		// Registers itself for runtime events so that onExiting can release the listener
		// reference.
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
			new InitWrapper(),new ShowWrapper(),new TurnOfAnalyticsWrapper(),new SendLogWrapper(),new GetRecommendationsWrapper()
		};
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
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onResumed(CoronaRuntime runtime) {
	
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
		
		CoronaLua.deleteRef(L, fListener);
		fListener = CoronaLua.REFNIL;
	}

	// [Lua] library.init( listener )
	@SuppressWarnings("unused")
	public int init( LuaState L ) {

	
		// Get listener key.
		final int listenerIndex = 1;
		// fListener changes only if argument 1 is a listener for EVENT_NAME, and the earlier one is
		// released. No event is ever dispatched from this class.
		if ( CoronaLua.isListener( L, listenerIndex, EVENT_NAME ) )
		{
			CoronaLua.deleteRef( L, fListener );
			fListener = CoronaLua.newRef( L, listenerIndex );
		}
		
		System.out.println("Called Init");
		ixberiaOn=true;
		// Initializes the service with the running activity and its own package name. Calling init
		// again initializes it again.
		ixberia=Ixberia.getQService();
		ixberia.initialize(CoronaEnvironment.getCoronaActivity(),CoronaEnvironment.getCoronaActivity().getPackageName());
			
			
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
			return init(L);
		}
	}
	
	/*******************************************
	 * 		Init event above this 
	 ********************************************/
	
	
	
	@SuppressWarnings("unused")
	public int turnOfAnalytics(LuaState L) {
		
		System.out.println("Called turnOfAnalytics");
		// Does nothing if init was never called or analytics were already turned off.
		if(ixberiaOn){
			System.out.println("called IF");
			
				ixberiaOn=false;
				ixberia=Ixberia.getQService();
					// ixberia stays non-null after close, so sendLog and getRecommendations still
					// forward their calls.
					ixberia.close(CoronaEnvironment.getCoronaActivity().getPackageName());
		
		}

	
		
		return 0;
	}
	private class TurnOfAnalyticsWrapper implements NamedJavaFunction {
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		@SuppressWarnings("unused")
		public String getName() {
			return "turnOfAnalytics";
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
			return turnOfAnalytics(L);
		}
	}
	
	/**************************** 
	 *        Log a click event
	 * 
	 */
	
	@SuppressWarnings("unused")
	public int sendLog(LuaState L) {
		// L.toString returns null for nil arguments, so missing arguments reach logClick as null.
		final String  name=L.toString(1);
		final String  value=L.toString(2);
		System.out.println("Called sendLog");
		
		// Without init, only an error is logged and nothing is sent.
		if (ixberia!=null) {

			ixberia.logClick(name, value);
		} else {
			Log.e("Ixberia","Please Call init Before Calling any other Method");

		}
				
		return 0;
	}
	private class SendLogWrapper implements NamedJavaFunction {
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		@SuppressWarnings("unused")
		public String getName() {
			return "sendLog";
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
			return sendLog(L);
		}
	}
	
	
	
	
	/***********************+* 
	 *     Recommendation 
	 * 
	 */

	// [Lua] corona.getRecommendations()
	@SuppressWarnings("unused")
	public int getRecommendations(LuaState L)
	{
		
		// The first argument is forwarded as it is; no result is returned to Lua.
		final String  params=L.toString(1);
		
		System.out.println("Called getRecommendations");
		if (ixberia!=null) {

			ixberia.getRecommendations(params);

		}
		
		
		return 0;
	}

	private class GetRecommendationsWrapper implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "getRecommendations";
		}

		@SuppressWarnings("unused")
		@Override
		public int invoke( LuaState L )
		{
			return getRecommendations(L);
		}
	}
	/*******************************************
	 * 		Show a dictionary page in a web view
	 ********************************************/
	//[Lua] corona.show( word )
	@SuppressWarnings("unused")
	public int show( LuaState L )
	{
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if ( activity != null )
		{
			// checkString raises a Lua error when argument 1 is not a string, so the "corona"
			// fallback below is not reached in that case.
			String term = L.checkString( 1 );
			if (term == null) {
				term = "corona";
			}
			
			
			if ( activity != null )
			{
				// The term is URL-encoded, so spaces and symbols stay inside the path segment.
				final String url = "https://dictionary.reference.com/browse/" + Uri.encode(term);
				activity.runOnUiThread(new Runnable() {
					@Override					
					public void run() 
					{
						// Create a Corona activity reference.
				        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				        // The activity is fetched again because it may be gone by the time the UI
				        // thread runs this.
				        if ( activity != null )
						{
							// Create a web-view to display the given web url.
					        WebView view = new WebView(activity);
					        view.setWebViewClient(
						        new WebViewClient() {
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
										// Returning false keeps link navigation inside this
										// WebView.
										return false;
									}
								});
					        // Each call replaces the page of the call before.
					        if (dictionaryView != null) {
					        	activity.getOverlayView().removeView(dictionaryView);
					        	dictionaryView.destroy();
					        }
					        dictionaryView = view;
					        activity.getOverlayView().addView(view);
							view.loadUrl(url);
						}
					}
				});
			}
		}
		
		return 0;
	}
	
	private class ShowWrapper implements NamedJavaFunction {
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		@SuppressWarnings("unused")
		public String getName() {
			return "show";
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
			return show(L);
		}
	}
	
}
