/*
 * Moves the user through the app's screens, driven by the ordered list of view names in the app
 * config. displayNextView finds the entry after the current view and hands it to displayView.
 * While maintenance is set, displayView sends everything to the maintenance screen. Otherwise a
 * logged-in user skips past "login", "reader" opens the first sample book, and any other view goes
 * first to the optional listener and then to an activity found by reflection from the screens
 * config. Activity classes are looked up in the app package first and fall back to the core
 * package. The singleton also keeps the package override, the last BaseActivity reported and the
 * listener.
 */
package com.talmelin.core.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talmelin.core.config.v4.app.ConfigAppReaderTopBar;
import com.talmelin.core.config.v4.app.ConfigAppScreens;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.remoteconfig.RemoteConfigManager;
import com.talmelin.core.models.workspace.workspaces.Workspace;
import com.talmelin.core.ui.BaseActivity;
import com.talmelin.core.ui.reader.ReaderActivity;
import com.talmelin.core.ui.remoteconfig.MaintenanceActivity;
import com.talmelin.core.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WorkflowManager {
    private static final WorkflowManager instance = new WorkflowManager();
    /**
     * Static and shared by all lookups; when it is null, the launching activity's package name is
     * used instead.
     */
    private static String appPackage = null;
    private BaseActivity currentActivity = null;
    private IWorkflowListener workflowListener = null;


    public static WorkflowManager getInstance() {
        return instance;
    }

    public interface IWorkflowListener {
        boolean onLaunchActivity(Activity activity, String activityName);
    }

    /**
     * Example: with the workflow [splash, login, home], "login" leads to "home" and "home" leads
     * to "", so nothing is shown. An unknown name makes indexOf return -1, which yields the first
     * entry.
     */
    public void displayNextView(final Activity activity, String currentViewName, boolean clearTask) {
        ArrayList<String> workflow = ConfigManager.getInstance().getConfigApp().getWorkflow();
        int index = workflow.indexOf(currentViewName);
        String nextView = (workflow.size() > index + 1) ? workflow.get(index + 1) : "";

        // The workspace chooser appears only when there is more than one workspace; a null list
        // shows nothing and stops the workflow here.
        if (nextView.equals("workspace")) {
            UserPreferences userPreferences = (UserPreferences) DatabaseManager.getManager("UserPreferences");
            ArrayList<Workspace> workspaces = userPreferences.getWorkspaces(UsersManager.getInstance().getUserId());
            if (workspaces != null) {
                if (workspaces.size() > 1) {
                    if (!nextView.isEmpty()) {
                        displayView(activity, nextView, clearTask);
                    }
                } else {
                    // Moves on to the view after "workspace" before the default workspace is
                    // stored, so the next screen starts before either setCurrentWorkspace call.
                    // With an empty list, no default workspace is stored.
                    displayNextView(activity, "workspace", clearTask);
                    // Set default workspace
                    if (!workspaces.isEmpty()) {
                        UsersManager.getInstance().setCurrentWorkspace(activity, workspaces.get(0));
                        userPreferences.setCurrentWorkspace(UsersManager.getInstance().getUserId(), workspaces.get(0));
                    }
                }
            }
        } else {
            if (!nextView.isEmpty()) {
                displayView(activity, nextView, clearTask);
            }
        }
    }

    /**
     * When maintenance is not set, viewName must be non-null because equals is called on it. A
     * non-null intent is changed in place: extras, a class name and flags are added to it.
     */
    public void displayView(final Activity activity, final String viewName, Intent intent, Bundle extras, boolean clearTask, boolean forResult, int requestCode) {
        if (RemoteConfigManager.getInstance().getMaintenance() != null) {
            // While maintenance is set, every request opens MaintenanceActivity as a fresh task;
            // the requested view, intent and result options are ignored.
            Intent newIntent = new Intent(activity, MaintenanceActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(newIntent);
        } else {
            if (viewName.equals("login") && UsersManager.getInstance().hasLoggedUser()) {
                // Both callbacks publish the login event and continue past "login" with clearTask
                // forced to true, so a failed preferences load still lets the user through.
                UserPreferencesManager.getUserPreferences(new UserPreferencesManager.UserPrefsCallback() {
                    @Override
                    public void onError() {
                        EventsManager.getInstance().publishLoginEvent(
                                UsersManager.getInstance().getUserId(),
                                UsersManager.getInstance().getDisplayName());

                        displayNextView(activity, "login", true);
                    }

                    @Override
                    public void onSuccess() {
                        EventsManager.getInstance().publishLoginEvent(
                                UsersManager.getInstance().getUserId(),
                                UsersManager.getInstance().getDisplayName());

                        displayNextView(activity, "login", true);
                    }
                });
            } else if (viewName.equals("reader")) {
                // Start reading a sample if available
                Log.d("WorkflowManager", "displayView reader");
                // Nothing is shown when there are no samples or openBook fails; the intent,
                // extras, clearTask and result options are not used on this path.
                ArrayList<String> samples = ContentManager.getInstance().getSamples();
                if (samples.size() > 0) {
                    ConfigAppReaderTopBar topbar = ConfigManager.getInstance().getConfigApp().screens.reader.topbar;
                    // Removes every "home" occurrence from the shared config object itself, so the
                    // change persists for later reads of this top bar in the process.
                    topbar.desc = topbar.desc.replace("home", "");

                    if (ReaderEngine.getInstance().openBook(samples.get(0), Boolean.FALSE)) {
                        // Book has been opened
                        ReaderActivity.launch(activity);
                    }
                }
            } else {
                // Allow the workflow listener to handle some views differently
                boolean isHandled = false;
                if (workflowListener != null) {
                    // A return of true makes the listener responsible for the view, and nothing
                    // else is launched.
                    isHandled = workflowListener.onLaunchActivity(activity, viewName);
                }

                if (!isHandled) {
                    // default behavior: open corresponding view

                    String viewPackage = viewName.replace("_", "").toLowerCase();
                    ConfigAppScreens screens = ConfigManager.getInstance().getConfigApp().screens;

                    Field javaField = null;

                    try {
                        // The screens config needs a public field named exactly viewName, whose
                        // value has a public String field "current". A missing field throws
                        // NoSuchFieldException, which is caught below, and nothing opens.
                        javaField = screens.getClass().getField(viewName);
                        Object javaObject = javaField.get(screens);
                        Field currentField = javaObject.getClass().getField("current");
                        String current = (String) currentField.get(javaObject);

                        // Only the first letter is uppercased, so underscores stay in the class
                        // name while the package drops them. For example, "my_books" gives the
                        // package "mybooks" and a class name starting with "My_books", followed by
                        // toPascalCase of "Activity_" plus the current variant.
                        String className = Character.toUpperCase(viewName.charAt(0)) + viewName.substring(1) + StringUtils.toPascalCase("Activity_" + current);

                        if (intent == null) {
                            intent = new Intent();
                        }

                        if (extras != null) {
                            intent.putExtras(extras);
                        }

                        String appActivityClass = ".ui." + viewPackage + "." + className;
                        String coreActivityClass = "com.talmelin.core" + appActivityClass;

                        String appPackageLib = appPackage;
                        if (appPackageLib == null) {
                            appPackageLib = activity.getPackageName();
                        }
                        // The app package only decides where to look; setClassName below still
                        // uses the launching activity's package as the component package.
                        String appActivity = appPackageLib + appActivityClass;

                        try {
                            Log.d("WorkflowManager", "trying to load activity from app " + appActivity);
                            // Class.forName only checks that the app class loads. The core
                            // fallback is not checked, so a missing core activity surfaces as
                            // ActivityNotFoundException from startActivity, which is caught and
                            // printed below.
                            Class.forName(appActivity);

                            // exists in app -> launch app activity
                            intent.setClassName(activity.getPackageName(), appActivity);
                        } catch (ClassNotFoundException e) {
                            // doesn't exists in app -> launch core activity
                            Log.d("WorkflowManager", "trying to load activity from core " + coreActivityClass);
                            intent.setClassName(activity.getPackageName(), coreActivityClass);
                        }

                        if (clearTask) {
                            // The flags apply to whichever class was chosen; without clearTask the
                            // new activity goes on top of the current task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }

                        if (forResult) {
                            // requestCode is only used on this branch; the null argument means no
                            // launch options bundle is passed.
                            activity.startActivityForResult(intent, requestCode, null);
                        } else {
                            activity.startActivity(intent);
                        }
                    } catch (NoSuchFieldException | IllegalAccessException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void displayViewWithResult(final Activity activity, String viewName, boolean clearTask, int requestCode) {
        // Launches for a result with no caller intent or extras; the activity is resolved as in
        // the full displayView.
        displayView(activity, viewName, null, null, clearTask, true, requestCode);
    }

    public void displayViewWithResult(final Activity activity, String viewName, Bundle extras, boolean clearTask, int requestCode) {
        displayView(activity, viewName, null, extras, clearTask, true, requestCode);
    }

    public void displayView(final Activity activity, String viewName, boolean clearTask) {
        // Plain launch; requestCode 0 has no effect because forResult is false.
        displayView(activity, viewName, null, null, clearTask, false, 0);
    }

    public void displayView(final Activity activity, String viewName, Bundle extras, boolean clearTask) {
        displayView(activity, viewName, null, extras, clearTask, false, 0);
    }

    public BaseActivity getCurrentActivity() {
        return this.currentActivity;
    }

    public boolean hasView(String viewName) {
        // True only when the name appears in the configured workflow list, regardless of whether
        // the screens config has an entry for it.
        return ConfigManager.getInstance().getConfigApp().workflow.contains(viewName);
    }

    /**
     * Set the application package name
     *
     * @param appPackage The application package name
     */
    public void setAppPackage(String appPackage) {
        // Writes the static field, so it changes activity lookups for every caller of this
        // singleton.
        WorkflowManager.appPackage = appPackage;
    }

    /**
     * Internal last current activity assignation.
     *
     * @param activity The current activity to set
     */
    public void setCurrentActivity(Activity activity) {
        // Any activity that is not a BaseActivity clears the stored reference to null.
        currentActivity = (activity instanceof BaseActivity) ? (BaseActivity) activity : null;
    }

    /**
     * Set the workflow listener (called before starting an activity)
     *
     * @param workflowListener The workflow listener class
     */
    public void setWorkflowListener(IWorkflowListener workflowListener) {
        // Passing null removes the listener, so views other than maintenance, login and reader go
        // straight to the reflection-based lookup.
        this.workflowListener = workflowListener;
    }
}
