/*
 * Checks the SDK's small views under Robolectric: the Facebook login button, the follow toggle,
 * the comment input, the invite button with its page of plugin rows, the invite row's image
 * loading, and the likes counter. Each test starts the SDK through activity() and places the view
 * on screen so that taps reach it. Callbacks are recorded in order in the shared events list.
 * Outcomes that depend on API calls or image loads happen off the test's thread, so the tests wait
 * for them with await instead of asserting at once. Bitmaps are compared by identity with the ones
 * the Configuration hands out.
 */
package im.getsocial.sdk.UI.components;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.SdkTestBase;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resources.Entity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ComponentsTest extends SdkTestBase {

    private final List<String> events = new ArrayList<>();

    private Activity activity(boolean withGame) {
        // The SDK starts before the activity is built, with or without a game as asked.
        startSdk(withGame);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The view laid out as the activity's content, so that taps reach it. */
    private static <T extends View> T onScreen(Activity activity, T view) {
        // Full width and 96 pixels tall; idle then runs the layout so the view has a size before
        // it is tapped.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
        idle();
        return view;
    }

    private static Bitmap shown(View view) {
        // Assumes the background is a BitmapDrawable; any other background throws
        // ClassCastException.
        return ((BitmapDrawable) view.getBackground()).getBitmap();
    }

    @Test
    public void facebookButtonTellsStartThenThePluginsOutcome() {
        Activity activity = activity(false);
        FacebookButton button = onScreen(activity, new FacebookButton(activity));
        button.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
            public void onFacebookLoginStarted() { events.add("started"); }
            public void onFacebookLoginFailure() { events.add("failure"); }
            public void onFacebookLoginSuccess() { events.add("success"); }
        });
        // Tapped before any plugin is registered: only "started" is recorded, with neither
        // outcome.
        tap(button);
        PluginManager.getInstance().registerPlugin("facebook", (AuthPlugin) (context, observer, interactive) -> {
            // The outcome depends on how many events exist when the plugin runs. On the second tap
            // the list holds two entries, so the login completes; on the third tap it holds four,
            // so the login fails.
            if (events.size() < 3) {
                observer.onComplete();
            } else {
                observer.onError(new Exception("declined"));
            }
        });
        tap(button);
        tap(button);
        assertEquals(List.of("started", "started", "success", "started", "failure"), events);
    }

    @Test
    public void followShowsTheStatusTogglesItOnTheApiAndHidesForOwnUser() throws Exception {
        Activity activity = activity(false);
        Follow follow = onScreen(activity, new Follow(activity, true));
        JSONObject me = signIn("Me");
        JSONObject robin = api.addUser("Robin");
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        follow.setEntity(new Entity(robin, "users"));
        // Robin starts out unfollowed, so the button shows followIcon.
        assertSame(configuration.getBitmap("followIcon"), shown(follow));

        tap(follow);
        await(() -> shown(follow) == configuration.getBitmap("followedIcon"));
        assertTrue(api.follows(me.getString("guid"), robin.getString("guid")));
        tap(follow);
        await(() -> shown(follow) == configuration.getBitmap("followIcon"));
        assertFalse(api.follows(me.getString("guid"), robin.getString("guid")));

        follow.setEntity(new Entity(me, "users"));
        // For the signed-in user's own entity the button turns INVISIBLE, keeping its space, and
        // it shows again for another user.
        assertEquals(View.INVISIBLE, follow.getVisibility());
        follow.setEntity(new Entity(robin, "users"));
        assertEquals(View.VISIBLE, follow.getVisibility());
    }

    @Test
    public void inputEnablesPostSubmitsAndKeepsTheLimit() {
        Activity activity = activity(false);
        Input input = onScreen(activity, new Input(activity, "Comment", (in, text) -> events.add(text)));
        // Before any action is added, the input row is child 1, holding the field at index 0 and
        // the post view at index 1.
        ViewGroup row = (ViewGroup) input.getChildAt(1);
        EditText field = (EditText) row.getChildAt(0);
        View post = row.getChildAt(1);
        // Post stays disabled while the field is empty.
        assertFalse(post.isEnabled());
        field.setText("Nice shot");
        assertTrue(post.isEnabled());
        tap(post);
        input.setLimit(4);
        // With a limit of 4, the 9 characters of "Nice shot" are refused with a toast and not
        // submitted.
        tap(post);
        assertEquals("Please do not exceed 4 characters.", ShadowToast.getTextOfLatestToast());
        input.setLimit(null);
        input.setEnabled(false);
        // Removing the limit is not enough here: a disabled input submits nothing, so events keeps
        // only the first post.
        tap(post);
        assertEquals(List.of("Nice shot"), events);
        input.clear();
        // clear empties the field, which disables post again.
        assertFalse(post.isEnabled());

        View action = new View(activity);
        input.addInputAction(action);
        input.showTopDivider();
        // addInputAction puts the action at index 1, ahead of the input row.
        assertEquals(action, input.getChildAt(1));
        assertEquals(View.VISIBLE, input.getChildAt(0).getVisibility());
        assertEquals(View.GONE, input.getChildAt(3).getVisibility());
    }

    @Test
    public void removableInviteButtonHidesAndStoresItOnTheVerifiedUser() throws Exception {
        Activity activity = activity(false);
        InviteButton button = onScreen(activity, new InviteButton(activity));
        button.setStyle(1);
        JSONObject me = signIn("Me");
        // Marked verified so that the hidden button can be saved on this user.
        UserSession.getInstance().update(UserSession.State.verified, new Entity(me, "users"));
        button.setRemovable(true);
        tap(button);
        // The button hides at once; the flag reaches the user's properties through the API later,
        // hence the await.
        assertEquals(View.GONE, button.getVisibility());
        await(() -> api.user(me.optString("guid")).optJSONObject("properties").optBoolean("invite_button_hidden"));
    }

    /**
     * A depth-first search that includes the root and lists matches in child order, so index 1 is
     * the second match in layout order.
     */
    private static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Throws IndexOutOfBoundsException when nothing of that type is found.
        return findAll(view, type).get(0);
    }

    private InvitePlugin plugin(String name) {
        return new InvitePlugin() {
            public String getName() { return name; }
            // A file that does not exist, so rows built from this plugin keep their default image.
            public String getIconUrl() { return "file:///missing.png"; }
            // Records the plugin name and the source it was invoked with.
            public void inviteFriends(Context context, PluginUtils.Source source) { events.add("invite " + name + " " + source); }
        };
    }

    @Test
    public void inviteButtonSharesTheGameOrOpensTheInvitePageWithARowForEachPlugin() throws Exception {
        Activity activity = activity(true);
        ContentView page = new ContentView(activity);
        InviteButton button = new InviteButton(activity);
        button.setStyle(1);
        page.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        // The button sits in a page opened as a screen; the tap waits until the button has been
        // laid out with a height.
        GetSocial.getController().openScreen(activity, page);
        GetSocial.getInstance().setInviteFriendsListener(() -> events.add("intent"));
        await(() -> button.getHeight() > 0);
        // With no invite plugin registered, the tap opens an ACTION_SEND share whose text names
        // the game.
        tap(button);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me in The Incorruptibles! Find it with the game id game-1.", share.getStringExtra(Intent.EXTRA_TEXT));

        PluginManager.getInstance().registerPlugin("mail", plugin("Mail"));
        PluginManager.getInstance().registerPlugin("chat", plugin("Chat"));
        // With plugins registered, the tap opens the invite page instead, with one InviteRow per
        // plugin: Mail first and Chat second.
        tap(button);
        View window = shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView();
        await(() -> findAll(window, InviteRow.class).size() == 2);
        View second = findAll(window, InviteRow.class).get(1);
        assertEquals("Chat", find(second, MultiTextView.class).getText().toString());
        // Each row is at least 64 pixels tall after scaling by Utilities.Scaler for this activity.
        assertTrue(second.getHeight() >= new Utilities.Scaler(activity).scale(64));
        tap(second);
        await(() -> events.size() == 3);
        // Both taps on the button called the invite listener, and the row tap ran the Chat plugin
        // with source Developer.
        assertEquals(List.of("intent", "intent", "invite Chat Developer"), events);
    }

    @Test
    public void inviteRowShowsItsTitleAndLoadedImageOrKeepsTheDefault() throws Exception {
        InviteRow row = new InviteRow(activity(false));
        AvatarView avatar = find(row, AvatarView.class);
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        row.setTitle("Mail");
        assertEquals("Mail", find(row, MultiTextView.class).getText().toString());

        // A URL that cannot load: after the 200 ms sleep and idle, the avatar still shows the
        // default provider bitmap.
        row.setImageUrl("file:///missing.png");
        File image = File.createTempFile("icon", ".png");
        // A bundled icon copied to a temporary file gives a URL that does load.
        Files.copy(Configuration.class.getResourceAsStream("default/followIcon.png"), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Thread.sleep(200);
        idle();
        assertSame(configuration.getBitmap("defaultInviteProvider"), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        row.setImageUrl(image.toURI().toString());
        // The wait ends when the avatar's bitmap is 96 pixels wide, meaning the loaded file has
        // replaced the default.
        await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96);
    }

    @Test
    public void likesShowCountAndLabel() {
        Likes likes = new Likes(activity(false));
        likes.setNumberOfLikes(1);
        // The count is child 0 and the label is child 2; a count of 1 gives "like" and 0 gives the
        // plural "likes".
        assertEquals("1", ((TextView) likes.getChildAt(0)).getText().toString());
        assertEquals("like", ((TextView) likes.getChildAt(2)).getText().toString());
        likes.setNumberOfLikes(0);
        assertEquals("likes", ((TextView) likes.getChildAt(2)).getText().toString());
    }
}
