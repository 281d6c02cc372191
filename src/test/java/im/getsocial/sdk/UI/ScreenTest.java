package im.getsocial.sdk.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScreenTest extends SdkTestBase {

    private final List<String> events = new ArrayList<>();
    private final Controller controller = GetSocial.getController();

    class Page extends ContentView {
        Page(Context context, String title) {
            super(context);
            setTitle(title);
        }

        public void resume() { events.add(getTitle() + " resume"); }
        public void pause() { events.add(getTitle() + " pause"); }
        public void onDestroy() { events.add(getTitle() + " destroy"); }
        public void onNetworkStateChanged(boolean connected) { events.add(getTitle() + " online " + connected); }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Activity open() {
        startSdk(false);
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
        assertEquals(View.GONE, popupRoot().findViewById(3).getVisibility());

        controller.addContentView(new Page(activity, "Second"));
        settle();
        assertEquals("Second", title());
        popupRoot().findViewById(3).performClick();
        settle();
        assertEquals("First", title());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(popupRoot().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        settle();
        assertFalse(controller.hasScreen());
        assertFalse(popup.isShowing());
        assertEquals(List.of("First resume", "First pause", "Second resume", "Second pause", "Second destroy",
                "First resume", "First pause", "First destroy"), events);
        assertFalse(GetSocial.getInstance().handleBackButtonPressed());
    }

    @Test
    public void closeButtonAndBackdropTouchCloseTheWindow() {
        Activity activity = open();
        popupRoot().findViewById(5).performClick();
        settle();
        assertFalse(controller.hasScreen());

        controller.openScreen(activity, new Page(activity, "Again"));
        settle();
        long now = SystemClock.uptimeMillis();
        ViewGroup screenRoot = (ViewGroup) ((ViewGroup) popupRoot()).getChildAt(0);
        screenRoot.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        assertFalse(controller.hasScreen());
        assertEquals(List.of("First resume", "First pause", "First destroy", "Again resume", "Again pause", "Again destroy"), events);
    }

    @Test
    public void networkStateReachesEveryPageAndExtractPausesThem() {
        Activity activity = open();
        Screen screen = new Screen(activity);
        Page a = new Page(activity, "A");
        screen.addContentView(a);
        screen.addContentView(new Page(activity, "B"));
        settle();
        events.clear();
        screen.onInternetIsConnectedChanged(false);
        assertEquals(a, screen.extractContent().get(0));
        assertEquals(List.of("A online false", "B online false", "A pause", "B pause"), events);
    }

    @Test
    public void animatorStyles() {
        startSdk(false);
        View background = new View(app), panel = new View(app);
        ScreenAnimator animator = new ScreenAnimator(300, 400);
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
