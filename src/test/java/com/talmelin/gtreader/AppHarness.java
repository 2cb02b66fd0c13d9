package com.talmelin.gtreader;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import org.robolectric.RuntimeEnvironment;

import com.talmelin.core.SDKManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.stubs.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for a test: starts the backend stand-in, launches the manifest's
 * MAIN/LAUNCHER activity with the targetApi extra pointing at it, and drives Robolectric (main
 * looper as time passes, worker threads, the activities the app starts).
 */
public final class AppHarness implements AutoCloseable {
    static {
        // As on a device, Retrofit (and OkHttp) see Android's VM: Retrofit calls back on the main
        // looper, where the screens' callbacks touch their views. Set before any Retrofit class loads.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Upper bound for every drive() call, in real milliseconds.
     */
    public static long timeoutMs = 60_000;
    /** Called with each activity the app shows, once it is resumed (AppStartTest prints them). */
    public static java.util.function.Consumer<Activity> onScreen = a -> {};

    private final BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> external = new ArrayList<>();
    private final List<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new ArrayList<>();
    /**
     * The last time the main looper was advanced to; step() moves it on by the real time elapsed
     * since.
     */
    private long clock = System.currentTimeMillis();

    private AppHarness(BackendServer server) {
        this.server = server;
    }

    /** Launches the app and drives it until the launcher activity has handed over to the next screen. */
    public static AppHarness launch() throws Exception {
        return launch(BackendServer.start(0));
    }

    /** Launches the app against a backend the test has started (and configured); close() closes it. */
    public static AppHarness launch(BackendServer server) throws Exception {
        AppHarness h = new AppHarness(server);
        h.installProviders();
        // The launcher intent, with targetApi pointing the app at this harness's backend.
        Intent intent = h.app.getPackageManager().getLaunchIntentForPackage(h.app.getPackageName());
        intent.putExtra("targetApi", h.server.baseUrl());
        h.start(intent);
        Activity splash = h.current();
        // Waits until the launcher screen has handed over to a different screen.
        h.drive(() -> h.current() != splash && h.current() != null);
        return h;
    }

    /** Creates the manifest's content providers once per application, as the system does before the first screen. */
    @SuppressWarnings("unchecked")
    private void installProviders() throws Exception {
        // Providers are set up once per Application, and each test gets its own Application.
        if (providersOf == app) return;
        // The old application's listener is removed, and the process owner's counters are reset to
        // their state before any activity starts. Without this, a start in the new run would not
        // be reported as the process coming to the foreground.
        if (providersOf instanceof com.talmelin.core.BaseApplication) { // a new Application in this JVM: the (static) process lifecycle starts afresh, as in a new process
            Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
            java.lang.reflect.Field f = com.talmelin.core.BaseApplication.class.getDeclaredField("lifecycleListener");
            f.setAccessible(true);
            ((LifecycleOwner) owner).getLifecycle().removeObserver((androidx.lifecycle.LifecycleObserver) f.get(providersOf));
            for (String n : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
                f = owner.getClass().getDeclaredField(n);
                f.setAccessible(true);
                f.set(owner, n.endsWith("Sent") ? (Object) true : (Object) 0);
            }
        }
        providersOf = app;
        android.content.pm.ProviderInfo[] ps = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        // The package may declare no providers, so ps can be null.
        if (ps != null) for (android.content.pm.ProviderInfo p : ps)
            Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(p.name), p.authority);
    }

    private static Application providersOf;

    public BackendServer server() {
        return server;
    }

    /** The resumed activity in front. */
    public Activity current() {
        // The topmost activity that is not finishing. Finished ones stay in the stack until step()
        // destroys them.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return null;
    }

    public <T extends Activity> T waitFor(Class<T> c) {
        drive(() -> c.isInstance(current()));
        return c.cast(current());
    }

    /** Idles the main looper and runs its clock with real time until cond holds; fails after timeoutMs. */
    public void drive(java.util.function.BooleanSupplier cond) {
        // The deadline is in real time, so sleeping counts toward it.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // One step comes before the first check, so a condition that already holds still runs
            // one step.
            step();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; in front: " + current());
            try {
                // The short sleep lets worker threads and the backend make progress between steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void step() {
        long now = System.currentTimeMillis();
        // The main looper is advanced by the real time elapsed, so delayed posts run after their
        // real delay; max(0) guards against the clock stepping back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        // started services are created as the system would (ConnectivityService sets the online flag)
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                // Flags 0 and start id 1, as for a first start.
                services.add(Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(next.getComponent().getClassName()), next).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Walked from the top so remove(i) skips no entry.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) moveTo(stack.remove(i), Lifecycle.State.DESTROYED);
        }
        // Web views are refitted on every step, since layouts can change whenever the looper runs.
        for (ActivityController<? extends Activity> c : stack) frameWebViews(c.get().getWindow().peekDecorView());
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** A WebView hands its frame to the browser engine, which Robolectric lacks: give the laid-out ones their measured size. */
    private static void frameWebViews(View v) {
        // Only laid-out web views whose frame differs from their measured size are changed.
        if (v instanceof android.webkit.WebView && v.isLaidOut() && (v.getWidth() != v.getMeasuredWidth() || v.getHeight() != v.getMeasuredHeight()))
            reflector(ViewFrame.class, v).setFrame(v.getLeft(), v.getTop(), v.getLeft() + v.getMeasuredWidth(), v.getTop() + v.getMeasuredHeight());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) frameWebViews(((android.view.ViewGroup) v).getChildAt(i));
    }

    /** Moves an activity down its lifecycle as the system does when it is covered or finished. */
    private static void moveTo(ActivityController<? extends Activity> c, Lifecycle.State to) {
        // Moves only downward, one step at a time. For example, RESUMED to CREATED pauses then
        // stops, and STARTED to STARTED does nothing.
        Lifecycle.State s = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
        if (s == Lifecycle.State.RESUMED && to != s) c.pause();
        if (s.isAtLeast(Lifecycle.State.STARTED) && to.compareTo(Lifecycle.State.CREATED) <= 0) c.stop();
        if (s != Lifecycle.State.DESTROYED && to == Lifecycle.State.DESTROYED) c.destroy();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        // An intent without a component goes to another app, so it is recorded, not started.
        if (intent.getComponent() == null) {
            external.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // CLEAR_TASK finishes every earlier screen.
            boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            for (ActivityController<? extends Activity> old : stack) {
                // Earlier screens are paused before the new one is set up, as the system does.
                moveTo(old, Lifecycle.State.STARTED);
                if (clear) old.get().finish();
            }
            // setup() takes the new activity through create, start and resume.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            shadowOf(Looper.getMainLooper()).idle();
            onScreen.accept(stack.get(stack.size() - 1).get());
            // Once the new screen is shown, older screens that finished are destroyed and the rest
            // are stopped.
            for (int i = stack.size() - 2; i >= 0; i--) {
                boolean gone = stack.get(i).get().isFinishing();
                moveTo(gone ? stack.remove(i) : stack.get(i), gone ? Lifecycle.State.DESTROYED : Lifecycle.State.CREATED);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class for " + intent, e);
        }
    }

    /** Fills the login screen's form, presses its sign-in button and waits for the next screen. */
    public <T extends Activity> T logIn(String email, String password, Class<T> next) {
        Activity login = current();
        ((EditText) view(login, "email")).setText(email);
        ((EditText) view(login, "password")).setText(password);
        view(login, "btSignIn").performClick();
        return waitFor(next);
    }

    /** The intents the app sent to other apps (gallery, mail, browser: no component), oldest first. */
    public List<Intent> external() {
        return external;
    }

    /** Presses the top-bar menu entry the config names (e.g. "action_language") on a desk or reader screen. */
    public void pressMenu(Activity a, String configId) {
        // The menu handler is called directly, then one step picks up any screen it started.
        a.onOptionsItemSelected(menuItem(a, configId));
        step();
    }

    /** Pushes config.json, as {@code change} leaves it, the way the app takes a new config (its NewConfigEvent). */
    public static void publishConfig(java.util.function.Consumer<com.google.gson.JsonObject> change) throws java.io.IOException {
        // Read from the source tree, relative to the directory the tests run in.
        com.google.gson.JsonObject config = com.google.gson.JsonParser.parseString(
                java.nio.file.Files.readString(java.nio.file.Path.of("src/main/assets/config.json"))).getAsJsonObject();
        change.accept(config);
        EventsManager.getInstance().publishNewConfigEvent(config.toString());
    }

    /** The top-bar menu entry that the config names, as the desk or reader built it (null if it left it out). */
    public static android.view.MenuItem menuItem(Activity a, String configId) {
        try {
            // getMenuItemById is private to ShelfBaseActivity, so it is reached by reflection.
            java.lang.reflect.Method m = com.talmelin.core.ui.ShelfBaseActivity.class.getDeclaredMethod("getMenuItemById", String.class);
            m.setAccessible(true);
            return (android.view.MenuItem) m.invoke(a, configId);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends the app to the background (the screen in front stopped, as on Home) and brings it back to the foreground. */
    public void backgroundAndBack() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        moveTo(c, Lifecycle.State.CREATED);
        long end = System.currentTimeMillis() + 1000;
        drive(() -> System.currentTimeMillis() > end); // the process lifecycle reports the stop after 700 ms
        // The same activity is restarted and resumed, as when it comes back from the background.
        c.restart().resume();
        step();
    }

    /** Waits until the screens above have finished and one of that class is in front, then restarts and resumes it as the system does. */
    public <T extends Activity> T backTo(Class<T> c) {
        T a = waitFor(c);
        // In two passes: restart the activity if it is below STARTED, then resume it if it is
        // STARTED.
        for (ActivityController<? extends Activity> ac : stack)
            if (ac.get() == a && !((LifecycleOwner) a).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) ac.restart();
        for (ActivityController<? extends Activity> ac : stack)
            if (ac.get() == a && ((LifecycleOwner) a).getLifecycle().getCurrentState() == Lifecycle.State.STARTED) ac.resume();
        step();
        return a;
    }

    /** Recreates the screen in front, as a rotation does. */
    public Activity recreate() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        c.recreate();
        step();
        return c.get();
    }

    /** Drives until the screen shows the dialog fragment (android.app, as the login and register screens use) of that tag. */
    public android.app.Dialog waitForDialog(Activity a, String tag) {
        drive(() -> a.getFragmentManager().findFragmentByTag(tag) instanceof android.app.DialogFragment
                && ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog() != null
                && ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A request to the backend as a browser makes it (a mailed link, a form); returns the HTTP status. */
    public int http(String method, String path, String form) throws java.io.IOException {
        // Sent from the test thread straight to the backend, not through the app.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    public static View view(Activity a, String idName) {
        // An unknown name gives id 0 and no view, which fails here.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + idName + " in " + a);
        return v;
    }

    /** Ends the run; the next launch in this JVM starts init() again on a fresh event bus. */
    @Override
    public void close() {
        end();
        server.close();
    }

    /** Ends the app and launches it again against the same backend, as after its process was killed. */
    public AppHarness restart() throws Exception {
        end();
        return launch(server);
    }

    private void end() {
        // Screens are destroyed from the top down.
        for (int i = stack.size() - 1; i >= 0; i--) moveTo(stack.get(i), Lifecycle.State.DESTROYED);
        stack.clear();
        services.forEach(c -> c.destroy());
        services.clear();
        // Lets the next launch in this JVM initialise again.
        SDKManager.getInstance().initialize(false);
        try {
            // eventBus is static, so it is cleared for the next launch to create a fresh one.
            java.lang.reflect.Field bus = EventsManager.class.getDeclaredField("eventBus");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
