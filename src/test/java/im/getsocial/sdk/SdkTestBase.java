/*
 * Base class for the SDK tests. Before each test, it nulls the SDK's static singletons, empties
 * the shared plug-in map, and starts a local API server with one game registered. After each test,
 * it closes the SDK screen, stops the server and resets Parse. Helpers bring up a running SDK or a
 * signed-in user, and feed taps and key presses through the UI automation shadow.
 */
package im.getsocial.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.parse.ParseReset;

import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.plugins.PluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUiAutomation;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.SocialApiServer;

/** Fresh SDK singletons and an API stand-in for each test; statics outlive a Robolectric test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected SocialApiServer api;
    protected Context app;

    /**
     * Nulls a private static field by name; a misspelt name throws NoSuchFieldException and fails
     * setup.
     */
    static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void setUpSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clearStatic(Session.class, "singleton");
        clearStatic(GetSocial.class, "instance");
        clearStatic(Cache.class, "singleton");
        // PluginManager's instance field is final, so its map is emptied instead of the field
        // being nulled.
        Field plugins = PluginManager.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<?, ?>) plugins.get(PluginManager.getInstance())).clear();
        api = new SocialApiServer();
        // startSdk authenticates with exactly this game id and key.
        api.addGame("game-1", "key-1", "The Incorruptibles");
        // The server listens at the URL stored under GetSocial.API_URL_META_DATA in the app's
        // manifest meta-data.
        api.start(app.getPackageManager().getApplicationInfo(app.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData.getString(GetSocial.API_URL_META_DATA));
    }

    @After
    public void tearDownSdk() {
        GetSocial.getController().removeScreen(true);
        api.stop();
        ParseReset.reset();
    }

    /** The SDK going, with an unidentified user and, if asked, the game authenticated. */
    protected GetSocial startSdk(boolean withGame) {
        GetSocial getSocial = GetSocial.getInstance(app);
        // The order matters: the SDK is built first, then the user state is set, then the game
        // from setup is authenticated.
        UserSession.getInstance().update(UserSession.State.unidentified);
        if (withGame) {
            Session.getInstance().ensureGame("game-1", "key-1");
        }
        return getSocial;
    }

    /** A user signed in on the stand-in and stored in the Session; answers the user's data. */
    protected org.json.JSONObject signIn(String name) throws Exception {
        org.json.JSONObject user = api.addUser(name);
        // Storing the guid and secret as the USER entity lets user operations such as
        // SetUserProperties find the user.
        Session.getInstance().put(Session.Entity.Type.USER, user.getString("guid"), user.getString("secret"));
        return user;
    }

    /** A tap at the view's centre, delivered as the system delivers it to the topmost window there. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // For a view at 100, 200 that is 80 wide and 40 high, the tap lands at 140, 220.
        tapAt(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    public static void tapAt(float x, float y) {
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN 50 ms later at the same point, then the looper runs so the click gets
        // handled.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A key press delivered as the system delivers it to the focused window. */
    public static void press(int keyCode) {
        // Unlike tapAt, this does not idle, so callers run the looper themselves.
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Each round moves the main looper clock 50 ms and runs what fell due, then sleeps 20
            // ms for other threads; 500 rounds give the 10 s of sleep and 25 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Running out of rounds fails the test with an AssertionError.
        fail("condition not met in time");
    }
}
