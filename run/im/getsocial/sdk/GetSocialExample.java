/*
 * Drives the SDK end to end inside a Robolectric activity against a local SocialApiServer. The
 * server is started at the address from the same manifest meta-data that GetSocial reads, so both
 * sides agree on it. GetSocial.getInstance(activity) must run first, because it builds the Cache
 * and the Session that the later calls without a context return. The session then gets its game
 * and a user, plug-ins are registered, and a page of components is opened through the shared
 * Controller. Between UI steps, settle() runs the main-looper work that the SDK posted.
 */
package im.getsocial.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.Controller;
import im.getsocial.sdk.UI.components.FacebookButton;
import im.getsocial.sdk.UI.components.Follow;
import im.getsocial.sdk.UI.components.Input;
import im.getsocial.sdk.UI.components.InviteButton;
import im.getsocial.sdk.UI.components.Likes;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resources.Entity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.SocialApiServer;

/**
 * The social SDK's example, under Robolectric (the Android host here) against the API stand-in:
 * the SDK is started in an activity, the game authenticated, a sign-in and an invite plug-in
 * registered (plain ones: they stand in for outside services), and a window opened with a page of
 * components; a second page is pushed, then back, then the window is closed. It prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class GetSocialExample {

    /**
     * Prefixes each line so the example's steps stand out from other output.
     */
    static void step(String text) {
        System.out.println("example: " + text);
    }

    /**
     * Advances the main looper by one second of simulated time, running every task that falls due,
     * including delayed ones such as animations.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A bare page that reports when the window makes it visible and when it is destroyed, so the
     * printed steps show the page lifecycle.
     */
    static class Page extends ContentView {
        Page(Context context, String title) {
            super(context);
            setTitle(title);
        }

        @Override
        public void resume() {
            step("page \"" + getTitle() + "\" shown");
        }

        @Override
        public void onDestroy() {
            step("page \"" + getTitle() + "\" destroyed");
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocialApiServer api = new SocialApiServer();
        api.addGame("game-1", "key-1", "The Incorruptibles");
        // The API address is the app's API_URL_META_DATA value, the same one the GetSocial
        // constructor appends the API prefix to.
        api.start(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData.getString(GetSocial.API_URL_META_DATA));
        try {
            GetSocial getSocial = GetSocial.getInstance(activity);
            // Called without a context; this works only because the GetSocial constructor has
            // already called Session.getInstance(context).
            Session session = Session.getInstance();
            step("session " + session.get(Session.Entity.Type.SESSION).getGuid() + " on " + GetSocial.API);
            session.ensureGame("game-1", "key-1");
            step("game authenticated: " + session.has(Session.Entity.Type.GAME));
            JSONObject me = api.addUser("Me");
            // The user's guid and secret, as created by the server, are stored as the session's
            // USER entity, so later calls act as "Me".
            session.put(Session.Entity.Type.USER, me.getString("guid"), me.getString("secret"));

            // The cast picks AuthPlugin as the lambda's target type; the plug-in completes at once
            // with no UI.
            PluginManager.getInstance().registerPlugin("facebook", (AuthPlugin) (context, observer, interactive) -> observer.onComplete());
            PluginManager.getInstance().registerPlugin("mail", new InvitePlugin() {
                public String getName() { return "Mail"; }
                // The icon is a classpath resource beside GetSocial, given as its URL string.
                public String getIconUrl() { return GetSocial.class.getResource("UI/default/iconInviteFriendsColored.png").toString(); }
                public void inviteFriends(Context context, PluginUtils.Source source) { step("invite by mail from " + source); }
            });

            Page first = new Page(activity, "Community");
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            Likes likes = new Likes(activity);
            likes.setNumberOfLikes(3);
            column.addView(likes);
            column.addView(new Input(activity, "Say something", (input, text) -> step("comment posted: " + text)));
            Follow follow = new Follow(activity, true);
            JSONObject robin = api.addUser("Robin");
            follow.setEntity(new Entity(robin, "users"));
            column.addView(follow);
            InviteButton invite = new InviteButton(activity);
            invite.setStyle(1);
            // The invite button spans the column's width and is 48 design units tall, for example
            // 96 pixels at density 2.
            column.addView(invite, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, new Utilities.Scaler(activity).scale(48)));
            FacebookButton facebook = new FacebookButton(activity);
            facebook.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
                public void onFacebookLoginStarted() { step("facebook login started"); }
                public void onFacebookLoginFailure() { step("facebook login failed"); }
                public void onFacebookLoginSuccess() { step("facebook login succeeded"); }
            });
            column.addView(facebook);
            first.addView(column);

            Controller controller = GetSocial.getController();
            controller.openScreen(activity, first);
            settle();
            // Reads the third child of the Likes view as a TextView to show the text it displays
            // next to the count of 3.
            step("window open: " + controller.hasScreen() + ", likes: 3 " + ((android.widget.TextView) likes.getChildAt(2)).getText());
            facebook.performClick();
            follow.performClick();
            // Waits up to about five seconds, 50 ms at a time, until the server records Me
            // following Robin, then settles the looper.
            for (int i = 0; i < 100 && !api.follows(me.getString("guid"), robin.getString("guid")); i++) {
                Thread.sleep(50);
            }
            settle();
            step("following Robin on the API: " + api.follows(me.getString("guid"), robin.getString("guid")));
            controller.addContentView(new Page(activity, "Second page"));
            settle();
            // Pops "Second page"; the call returns true because a window is open.
            step("back: " + getSocial.handleBackButtonPressed());
            settle();
            // Clicks the view with id 5 in the content of the most recent popup window, then
            // settles before checking whether the window is still open.
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(5).performClick();
            settle();
            step("closed, window open: " + controller.hasScreen());
        } finally {
            // Stops the server even when a step throws, so a failed run leaves nothing listening.
            api.stop();
        }
    }
}
