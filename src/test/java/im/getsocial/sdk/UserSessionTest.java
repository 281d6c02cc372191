/*
 * Tests how UserSession restores a user and tears it down. A signed-in user's data is cached and
 * Facebook auth info is saved; restore must rebuild a verified user from them. Clearing the USER
 * entity in Session must then drop the user, its cache entry and the auth info. A second test
 * restores with nothing cached and expects no user.
 */
package im.getsocial.sdk;

import static org.junit.Assert.*;

import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSessionTest extends SdkTestBase {

    @Test
    public void userAndAuthInfoAreRestoredThenDroppedWhenTheUserLeavesTheSession() throws Exception {
        startSdk(false);
        UserSession userSession = UserSession.getInstance();
        List<UserSession.State> states = new ArrayList<>();
        // Records each state the session reports, in order.
        UserSession.UserSessionObserver observer = u -> states.add(u.getState());
        userSession.addUserSessionObserver(observer);
        try {
            JSONObject user = signIn("Robin");
            // Caches the user under users/<guid>; the second test shows that restore yields no
            // user without such data.
            Cache.getInstance().cache("users/" + user.getString("guid"), null, user.toString().getBytes());
            userSession.saveAuthenticationInfoForProvider("facebook", Map.of(AuthPluginUtils.KEY_USER_ID, "fb1", AuthPluginUtils.KEY_ACCESS_TOKEN, "t1"));
            userSession.deleteAuthenticationInfo();
            // Saved, deleted and saved again, so the info checked below comes from the second
            // save.
            userSession.saveAuthenticationInfoForProvider("facebook", Map.of(AuthPluginUtils.KEY_USER_ID, "fb1", AuthPluginUtils.KEY_ACCESS_TOKEN, "t1"));

            userSession.restore();
            assertEquals(UserSession.State.verified, userSession.getState());
            assertEquals("Robin", userSession.getUser().getEntityBasic().getDisplayName());
            assertTrue(userSession.canClean());
            // Only the given keys are compared: the token alone matches, while a different user id
            // does not.
            assertTrue(userSession.hasAuthenticationInfoForProvider("facebook", Map.of(AuthPluginUtils.KEY_ACCESS_TOKEN, "t1")));
            assertFalse(userSession.hasAuthenticationInfoForProvider("facebook", Map.of(AuthPluginUtils.KEY_USER_ID, "fb2")));

            Session.getInstance().put(Session.Entity.Type.USER, null, null);
            // Clearing the USER entity reaches UserSession off this thread, so the test waits for
            // the unidentified state.
            await(() -> userSession.getState() == UserSession.State.unidentified);
            assertNull(userSession.getUser());
            assertNull(Cache.getInstance().retrieve("users.local", null));
            assertFalse(userSession.hasAuthenticationInfoForProvider("facebook", Map.of(AuthPluginUtils.KEY_USER_ID, "fb1")));
            // signIn added no state of its own; only the restore and the teardown were reported.
            assertEquals(List.of(UserSession.State.verified, UserSession.State.unidentified), states);
        } finally {
            userSession.removeUserSessionObserver(observer);
        }
    }

    @Test
    public void restoreWithNothingCachedStaysUnidentified() throws Exception {
        startSdk(false);
        signIn("Robin");
        UserSession.getInstance().restore();
        assertEquals(UserSession.State.unidentified, UserSession.getInstance().getState());
        assertNull(UserSession.getInstance().getUser());
    }
}
