/*
 * Drives the Controller's popup screen under Robolectric. It covers opening the screen over an
 * activity, sizing it to the visible frame, pushing and popping pages with the back view and the
 * back key, closing it with its close view or the backdrop, forwarding network changes, and
 * choosing ScreenAnimator styles. Each Page writes its lifecycle and network calls into the shared
 * events list, so the tests can assert the exact order of resume, pause, destroy and online
 * entries. settle runs the main looper forward after each step, because the screen posts its work
 * there and nothing shows until that work runs.
 */
package im.getsocial.sdk.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A screen larger than the window, so the backdrop shows around it. */
@Config(qualifiers = "w480dp-h800dp")
public class ScreenTest extends SdkTestBase {

    private final List<String> events = new ArrayList<>();
    private final Controller controller = GetSocial.getController();

    class Page extends ContentView {
        Page(Context context, String title) {
            super(context);
            setTitle(title);
        }

        /**
         * Each hook records "<title> <event>", for example "Second pause".
         */
        public void resume() { events.add(getTitle() + " resume"); }
        public void pause() { events.add(getTitle() + " pause"); }
        public void onDestroy() { events.add(getTitle() + " destroy"); }
        public void onNetworkStateChanged(boolean connected) { events.add(getTitle() + " online " + connected); }
    }

    private static void settle() {
        // Runs everything posted to the main looper, plus anything delayed by up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void windowFillsTheVisibleFrameBelowAStatusBar() {
        Activity activity = open();
        // An anchor whose visible frame starts 24 pixels down, as it would below a status bar.
        View anchor = new View(activity) {
            /** The frame on a device whose status bar takes the top 24 pixels. */
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 24, 480, 800);
            }
        };
        activity.addContentView(anchor, new ViewGroup.LayoutParams(1, 1));
        settle();
        // The window takes the anchor's visible frame: a width of 480 - 0 = 480 and a height of
        // 800 - 24 = 776.
        controller.invalidateLayers(anchor);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(480, popup.getWidth());
        assertEquals(800 - 24, popup.getHeight());
    }

    private Activity open() {
        startSdk(false);
        // setup() takes the activity through create, start and resume, so it can host the popup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.openScreen(activity, new Page(activity, "First"));
        settle();
        return activity;
    }

    private static View popupRoot() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String title() {
        return ((TextView) ((ViewGroup) popupRoot().findViewById(1)).getChildAt(1)).getText().toString();
    }

    @Test
    public void windowPushesAndPopsPagesThroughBackButtonAndBackKey() {
        Activity activity = open();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals("First", title());
        // View 3 serves as the back control: it is hidden while only one page is open, and tapping
        // it below pops the top page.
        assertEquals(View.GONE, popupRoot().findViewById(3).getVisibility());

        controller.addContentView(new Page(activity, "Second"));
        settle();
        assertEquals("Second", title());
        tap(popupRoot().findViewById(3));
        settle();
        assertEquals("First", title());

        controller.addContentView(new Page(activity, "Third"));
        settle();
        // The back key pops Third; a second press on the last page closes the whole window rather
        // than leaving it empty.
        press(KeyEvent.KEYCODE_BACK);
        settle();
        assertEquals("First", title());
        assertTrue(popup.isShowing());
        press(KeyEvent.KEYCODE_BACK);
        settle();
        assertFalse(controller.hasScreen());
        assertFalse(popup.isShowing());
        // A page is paused whenever another page covers it or it leaves, resumed when it returns
        // to the top, and destroyed only after its pause when popped or closed.
        assertEquals(List.of("First resume", "First pause", "Second resume", "Second pause", "Second destroy",
                "First resume", "First pause", "Third resume", "Third pause", "Third destroy",
                "First resume", "First pause", "First destroy"), events);
        // With no screen left, the SDK no longer consumes the back key.
        assertFalse(GetSocial.getInstance().handleBackButtonPressed());
    }

    @Test
    public void closeButtonAndBackdropTouchCloseTheWindow() {
        Activity activity = open();
        // View 5 is the close control.
        tap(popupRoot().findViewById(5));
        settle();
        assertFalse(controller.hasScreen());

        controller.openScreen(activity, new Page(activity, "Again"));
        settle();
        // A touch near the corner lands on the backdrop outside the page, which closes the window
        // as well.
        tapAt(2, 2);
        settle();
        assertFalse(controller.hasScreen());
        assertEquals(List.of("First resume", "First pause", "First destroy", "Again resume", "Again pause", "Again destroy"), events);
    }

    private void setConnected(boolean connected) {
        // Replaces the active network with a Wi-Fi network in the given state, then broadcasts
        // CONNECTIVITY_ACTION so the screen's receiver reads it again; settle delivers the
        // broadcast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @Test
    public void networkChangesReachEveryPageWhileOpenAndExtractPausesThem() {
        Activity activity = open();
        controller.addContentView(new Page(activity, "Second"));
        settle();
        // Drops the resume and pause entries from opening and pushing, so only network and removal
        // events are compared.
        events.clear();
        setConnected(false);
        setConnected(true);
        // removeScreen(false) pauses both pages without destroying them, and the disconnect after
        // it reaches neither page, as the expected list shows.
        controller.removeScreen(false);
        setConnected(false);
        // Every page on the stack hears each change, bottom page first, not only the visible one.
        assertEquals(List.of("First online false", "Second online false", "First online true", "Second online true",
                "First pause", "Second pause"), events);
    }

    @Test
    public void animatorStyles() {
        startSdk(false);
        View background = new View(app), panel = new View(app);
        ScreenAnimator animator = new ScreenAnimator(300, 400);
        // The default style gives the panel an AnimationSet; setAnimation then switches the style
        // for later calls, 1 to a scale and 2 to a fade.
        animator.animateIn(background, panel);
        assertTrue(panel.getAnimation() instanceof AnimationSet);
        animator.setAnimation(1, 100);
        animator.animateOut(background, panel);
        assertTrue(panel.getAnimation() instanceof ScaleAnimation);
        animator.setAnimation(2, 100);
        animator.animateIn(background, panel);
        assertTrue(panel.getAnimation() instanceof AlphaAnimation);
        assertEquals(333, background.getAnimation().getDuration());
    }
}
