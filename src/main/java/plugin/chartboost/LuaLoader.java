/*
 * Connects a Lua runtime to the Chartboost interstitial SDK. require() calls invoke, which
 * registers init, show, cache, memoryPrint and hide as a Lua library. init has to run first: it
 * stores the Lua listener in the registry, creates the task dispatcher, and on the UI thread
 * creates and starts the shared Chartboost instance with the delegate. show, cache and hide post
 * their SDK calls to the UI thread and do nothing while chartboost is still null. The delegate's
 * interstitial callbacks update the shared flags and report events through CallLuaFunction, which
 * calls the stored listener with an event table built from those flags.
 */
package plugin.chartboost;

import android.content.Context;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for Chartboost services
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Written to the "name" field of every event table passed to the Lua listener.
     */
    private static final String EVENT_NAME = "PluginChartboostevent";
    private CoronaActivity fParentActivity = null;
    Context context;
    /**
     * Created by init; CallLuaFunction sends each event task through it so the listener runs on
     * the Lua runtime's side.
     */
    CoronaRuntimeTaskDispatcher dispatcher;
    /**
     * Registry reference to the Lua listener, set once by init and read by every dispatched event
     * task.
     */
    int luaFunctionReferenceKey;
    private Chartboost chartboost;

    /**
     * Starts true and becomes false after a failed interstitial load; nothing in this class sets
     * it back, so every later event reports adLoaded false.
     */
    boolean adLoaded = true;
    /**
     * Sent to Lua as the "status" field; true after a cache callback or when cache() finds an
     * interstitial already cached, false when cache() has to request one.
     */
    boolean interestialCached = false;
    /**
     * Set true by show and false by hide, and returned from shouldDisplayInterstitial, so an
     * interstitial that arrives after hide is not displayed until show runs again.
     */
    boolean displayAd = true;

    /**
     * Passed to chartboost.onCreate in init. Only five interstitial callbacks reach Lua, as phases
     * "cache", "close", "click", "isShown" and "fail"; the More Apps callbacks only print.
     */
    private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            System.out.println("displayAd 2"+displayAd);
            return displayAd;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            System.out.println("chartboost shouldRequestInterstitial called");
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            System.out.println("chartboost didCacheInterstitial called");
            // Set before the event is sent, so the "cache" event carries status true.
            interestialCached = true;
            // The only event that returns the location; the others send an empty string, or a
            // single space for "fail".
            CallLuaFunction("cache", location);
        }

        @Override
        public void didDismissInterstitial(String location) {
            System.out.println("chartboost didDismissInterstitial called");
        }

        @Override
        public void didCloseInterstitial(String location) {
            System.out.println("chartboost didCloseInterstitial called");
            CallLuaFunction("close", "");
        }

        @Override
        public void didClickInterstitial(String location) {
            System.out.println("chartboost didClickInterstitial called");
            CallLuaFunction("click", "");
        }

        @Override
        public void didShowInterstitial(String location) {
            System.out.println("chartboost didShowInterstitial called");
            CallLuaFunction("isShown", "");
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
            System.out.println("chartboost shouldDisplayLoadingViewForMoreApps called");
            return true;
        }

        @Override
        public boolean shouldRequestMoreApps() {
            System.out.println("chartboost shouldRequestMoreApps called");
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
            System.out.println("chartboost shouldDisplayMoreApps called");
            return true;
        }

        @Override
        public void didCacheMoreApps() {
            System.out.println("chartboost didCacheMoreApps called");
        }

        @Override
        public void didDismissMoreApps() {
            System.out.println("chartboost didDismissMoreApps called");
        }

        @Override
        public void didCloseMoreApps() {
            System.out.println("chartboost didCloseMoreApps called");
        }

        @Override
        public void didClickMoreApps() {
            System.out.println("chartboost didClickMoreApps called");
        }

        @Override
        public void didShowMoreApps() {
            System.out.println("chartboost didShowMoreApps called");
        }

        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
            System.out.println("chartboost shouldRequestInterstitialsInFirstSession called");
            return true;
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            System.out.println("chartboost didFailToLoadInterstitial called. Error : " + error.toString());
            // Cleared before CallLuaFunction, so the "fail" event's adLoaded field reads false.
            adLoaded = false;
            CallLuaFunction("fail", " ");
        }

        @Override
        public void didFailToLoadMoreApps(CBError.CBImpressionError error) {

        }

        @Override
        public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback) {
            // Returning false tells the SDK not to pause the click for confirmation.
            return false;
        }
        
        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
        }
    };

    /**
     * Requires a running Corona activity and throws IllegalArgumentException without one;
     * registers this object for the runtime lifecycle callbacks below.
     */
    public LuaLoader() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if(activity==null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }
        fParentActivity = activity;
        context = fParentActivity;
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        System.out.println("lua Invoke called");
        // Each wrapper pairs a fixed Lua name with the matching method of this instance, so all
        // five share its fields.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new InitWrapper(),
                new ShowWrapper(),
                new CacheWrapper(),
                new MemoryWrapper(),
                new HideWrapper()

        };

        // Index 1 holds the module name passed to require(), which becomes the name of the
        // registered library.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // When the Corona runtime exits, the whole app process is ended, not only the runtime.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Lua call shape is init(appId, appSignature, listener). pushValue copies the listener to the
     * top and ref pops that copy, so indices 1 and 2 still hold the id and signature when they are
     * read below. Returns 0 Lua results.
     */
    public int init(final LuaState L) {
        // Assuming that the listener function is the 3rd item pushed on the stack.
        int listenerIndex = 3;
        // Set the Lua listener "reference".
        // Note: This call will assign a value to the luaFunctionReferenceKey class-level
        // variable and should not be called more than once.
        L.pushValue( listenerIndex );
        luaFunctionReferenceKey = L.ref( LuaState.REGISTRYINDEX );

        // Set up the Corona runtime task dispatcher.
        // Note: This call will assign a value to the dispatcher class-level variable
        // and should only be called once.
        dispatcher = new CoronaRuntimeTaskDispatcher(L);
        final String appId          = L.toString(1);
        final String appSignature   = L.toString(2);

        // Setup runs later on the UI thread, so chartboost stays null for a moment after init
        // returns; show, cache and hide check for that.
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable(){
            public void run(){

                // The SDK is created, then started for the activity, then given a session, in that
                // order.
                chartboost = Chartboost.sharedChartboost();
                chartboost.onCreate(CoronaEnvironment.getCoronaActivity(), appId, appSignature, chartBoostDelegate);
                chartboost.onStart(CoronaEnvironment.getCoronaActivity());
                chartboost.startSession();
            }
        });
        return 0;
    }

    public int show(final LuaState L) {

        final String location = L.toString(1);
        // Set on the calling thread before the post, so shouldDisplayInterstitial returns true for
        // the interstitial this call asks to show.
        displayAd = true;
        System.out.println("lua show location "+location);
       
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
            	System.out.println("displayAd 1"+displayAd);

                    // Before init has set chartboost there is nothing to show, as in hide and cache.
                    if(chartboost != null){
                        chartboost.showInterstitial(location);
                    }
                
                
            }
        });
        return 0;
    }
    /**
     * Takes no Lua arguments; HideWrapper drops the LuaState when it forwards the call.
     */
    public int hide() {

        displayAd = false;
        if(chartboost != null){
        	 CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable(){
                 public void run(){
                // The SDK's back-press handling is what closes a showing interstitial here.
                chartboost.onBackPressed();
                 }
             });
        }
       
        
        return 0;
    }
    /**
     * Lua call shape is cache(location).
     */
    public int cache(final LuaState L) {
        final String location = L.toString(1);
        System.out.println("lua cache location "+location);

        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(chartboost != null ) {

                    // When the interstitial is already cached, no request is made and no "cache"
                    // event follows; Lua only sees a status of true on the next event.
                    if( chartboost.hasCachedInterstitial(location) ) {
                        interestialCached = true;
                    }else{

                        interestialCached = false;
                       chartboost.cacheInterstitial(location);
                    }
                }

            }
        });
        return 0;
    }
    /**
     * Used memory is total minus free; for example, 64 MB total and 20 MB free prints 44 MB, in
     * bytes. Only printed, and no value is returned to Lua.
     */
    public int memoryPrint(final LuaState L) {
        System.out.println("Memor Print");
                Runtime info = Runtime.getRuntime();
                    long freeSize = info.freeMemory();
                    long totalSize = info.totalMemory();
                    long usedSize = totalSize - freeSize;
                    System.out.println("usedSize: " + usedSize);

        
        return 0;
    }

    /**
     * Posts to the UI thread, which hands a task to the dispatcher. adLoaded and interestialCached
     * are read when that task runs, not when the callback fired.
     */
    private void CallLuaFunction(final String phase, final String locationToReturn)
    {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                CoronaRuntimeTask task = new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        try {
                            LuaState L = runtime.getLuaState();

                            // Push the stored listener, then build the event table
                            L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                            // Preallocates one hash slot; the five fields set below grow the table
                            // as needed.
                            L.newTable(0, 1);
                            // Index of the new table; the listener fetched from the registry sits
                            // just below it.
                            int top = L.getTop();
                            L.pushString(EVENT_NAME);
                            L.setField(top, "name");
                            L.pushString(phase);
                            L.setField(top, "phase");
                            L.pushBoolean(adLoaded);
                            L.setField(top, "adLoaded");
                            L.pushBoolean(interestialCached);
                            L.setField(top, "status");
                            L.pushString(locationToReturn);
                            L.setField(top, "locationToReturn");
                            // Calls the listener with the table as its only argument and discards
                            // its results; a Lua error comes back as an exception that is only
                            // printed.
                            L.call(1, 0);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                dispatcher.send(task);
            }
        });
    }

    /**
     * Each wrapper class returns a fixed Lua name and forwards to the matching method of the
     * enclosing LuaLoader.
     */
    private class InitWrapper implements  NamedJavaFunction
    {
        @Override
        public String getName() {
            return "init";
        }
        @Override
        public int invoke(LuaState L) {
            return init(L);
        }
    }
    private class ShowWrapper implements  NamedJavaFunction
    {
        @Override
        public String getName() {
            return "show";
        }
        @Override
        public int invoke(LuaState L) {
            return show(L);
        }
    }
    private class CacheWrapper implements  NamedJavaFunction
    {
        @Override
        public String getName() {
            return "cache";
        }
        @Override
        public int invoke(LuaState L) {
            return cache(L);
        }
    }
    private class MemoryWrapper implements  NamedJavaFunction
    {
        @Override
        public String getName() {
            return "memoryPrint";
        }
        @Override
        public int invoke(LuaState L) {
            return memoryPrint(L);
        }
    }
    private class HideWrapper implements  NamedJavaFunction
    {
        @Override
        public String getName() {
            return "hide";
        }
        @Override
        public int invoke(LuaState L) {
            return hide();
        }
    }
}
