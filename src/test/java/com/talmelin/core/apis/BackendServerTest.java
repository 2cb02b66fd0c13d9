/*
 * Runs real API calls through APIServiceV2 against a BackendServer on a free port. setUp points
 * the application at the server and makes a fresh v2 API current before each test. call turns a
 * callback request into a blocking one by idling the main looper until the callback fires. The
 * tests cover a login whose session a licenses call accepts, the 404 for a wrong password, and the
 * 400 plus TokenExpiredEvent once the server expires a session.
 */
package com.talmelin.core.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginParamsDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.events.api.TokenExpiredEvent;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.stubs.BackendServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The app's API layer, set up as ReaderApplication.init does, against the backend stand-in
 * (the application is the manifest's ReaderApplication; only its API wiring is run).
 * Retrofit calls back on the main looper (java.vm.name set as AppHarness does, whichever test loads
 * Retrofit first), so the tests idle it while they wait on latches.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {
    static {
        // Runs when the class loads, before setUp creates any API object.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private BackendServer server;
    private APIServiceV2 api;
    /**
     * Counted down by onTokenExpired, which only receives events while the expiry test has this
     * object registered on the bus.
     */
    private final CountDownLatch expired = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which is why the base URL is read back from
        // it.
        server = BackendServer.start(0);
        BaseApplication.getInstance().setTargetAPI(server.baseUrl());
        APIManager.addAPI("v2", new APIServiceV2(BaseApplication.getInstance().getTargetAPI()));
        APIManager.setCurrentAPI("v2");
        api = (APIServiceV2) APIManager.getCurrentAPI();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Subscribe
    public void onTokenExpired(TokenExpiredEvent event) {
        expired.countDown();
    }

    /** Runs a request and returns what reached the callback: the APIResponse or the APIError. */
    private Object call(Consumer<APICallback<Object>> request) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array because the anonymous callback can only write through an effectively
        // final variable.
        Object[] result = new Object[1];
        request.accept(new APICallback<Object>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onError(APIError error) {
                result[0] = error;
                done.countDown();
            }
        });
        // Up to 1000 rounds of idling plus a 10 ms wait, about ten seconds; the assertion below
        // fails the test if no callback came by then.
        for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
        return result[0];
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object login(String password) throws InterruptedException {
        // The raw cast lets the Object-typed callback stand in the typed callback parameter of
        // login.
        return call(cb -> api.login(new APILoginParamsDistrib("default", "gtreader", "ann@reader.example", password, "androidTablet"), (APICallback) cb));
    }

    @Test
    public void loginGetsTheSessionOfTheApp() throws Exception {
        APILoginResponseDistrib user = (APILoginResponseDistrib) ((APIResponse<?>) login("reader-pass")).getResponse();

        assertEquals("1001", user.id);
        assertEquals(32, user.getSession().length());
        // The session from login must also be accepted by an authenticated call.
        assertTrue(call(cb -> api.getLicenses(user.getSession(), cb)) instanceof APIResponse);
    }

    @Test
    public void wrongPasswordIsAnsweredWithTheLoginErrorCode() throws Exception {
        APIError error = (APIError) login("wrong-pass");

        assertEquals(404, error.getCode());
        assertEquals("Wrong login or password", error.getMessage());
    }

    @Test
    public void tokenExpiredByTheServerRaisesTokenExpiredEvent() throws Exception {
        String token = ((APILoginResponseDistrib) ((APIResponse<?>) login("reader-pass")).getResponse()).getSession();
        UsersManager.getInstance().displayUserTokenExpiredMessage(false);
        // Registered only after the login, so the latch reflects the getLicenses call; it is
        // unregistered before the asserts so a failed assertion leaves the bus as it was.
        EventsManager.getEventBus().register(this);
        // The server expires the session only now, so the login above succeeded with it.
        server.state().expireToken(token);

        APIError error = (APIError) call(cb -> api.getLicenses(token, cb));

        EventsManager.getEventBus().unregister(this);
        assertEquals(400, error.getCode());
        // The event may be posted after the callback returned, so the test waits up to five
        // seconds for it.
        assertTrue(expired.await(5, TimeUnit.SECONDS));
    }
}
