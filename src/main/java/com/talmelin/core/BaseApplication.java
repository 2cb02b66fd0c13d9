/*
 * Sets up process-wide state when the Android process starts. onCreate stores the application
 * context and a static self reference, attaches a process lifecycle observer, and initializes the
 * localization and config singletons with that context. It then registers this object for
 * background and foreground callbacks, which here only log. init is a separate step that onCreate
 * does not call: it starts the connectivity and screen services and sets the initialized flag. The
 * static current-activity and desk-item holders, and the socket, target API and test-mode fields,
 * are only stored and returned here.
 */
package com.talmelin.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.services.ScreenService;
import com.talmelin.core.utils.ApplicationLifecycleListener;
import com.talmelin.core.utils.BackgroundListenerRegistrar;
import com.talmelin.core.utils.Metrics;

import io.socket.client.Socket;

public class BaseApplication extends Application implements BackgroundListenerRegistrar.BackgroundListener {
    private static BaseApplication instance;
    /**
     * Holds whatever was last passed to setCurrentActivity, including null; nothing in this class
     * sets it on its own.
     */
    private static Activity currentActivity;
    private static Context appContext;

    private String targetAPI;
    private ApplicationLifecycleListener lifecycleListener = new ApplicationLifecycleListener();
    private final BackgroundListenerRegistrar backgroundListenerRegistrar = new BackgroundListenerRegistrar();

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables from resources everywhere in the app.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Socket socket;
    private boolean initialized;
    private boolean testMode;

    /**
     * Starts as an empty string, so getDeskItem returns null only after setDeskItem(null).
     */
    private static String deskItem = "";

    private static String logTag = "BaseApplication";

    /**
     * ProcessLifecycleOwner reports start and stop for the whole app rather than for one activity;
     * the listener already exists because the field is initialized with the object.
     */
    private void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
    }

    ///////////////////////////////
    /// Getters/Setters
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static String getDeskItem() {
        return deskItem;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        BaseApplication.currentActivity = currentActivity;
    }

    public static void setDeskItem(String deskItem) {
        BaseApplication.deskItem = deskItem;
    }

    public void enableTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getTargetAPI() {
        return targetAPI;
    }

    ///////////////////////////////
    /// Services

    public boolean init() {
        startService(new Intent(this, ConnectivityService.class));
        startService(new Intent(this, ScreenService.class));

        initialized(true);

        return true;
    }

    public void initialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public void movedToBackground() {
        Log.d("Lifecycle", "movedToBackground");
    }

    @Override
    public void movedToForeground() {
        Log.d("Lifecycle", "movedToForeground");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the two managers are initialized, because both receive this context.
        appContext = this.getApplicationContext();

        instance = this;

        registerLifecycleObserver();

        LocalizationManager.getInstance().init(appContext);
        ConfigManager.getInstance().init(appContext);

        // The registrar is handed the application first, then this object as the listener whose
        // movedToBackground and movedToForeground it calls.
        backgroundListenerRegistrar.register(this);
        backgroundListenerRegistrar.registerBackgroundListener(this);

        // Logs the screen size in dp and the diagonal in inches, each formatted with %f.
        Log.d(logTag, String.format("onCreate %fdp %f", Metrics.getScreenDp(appContext), Metrics.getDiagonalInches(appContext)));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.d("Memory", "onTrimMemory " + level);
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setTargetAPI(String targetAPI) {
        this.targetAPI = targetAPI;
    }
}
