/*
 * Exercises Session, the store of typed entities (game, session, user) that the SDK keeps and uses
 * to sign requests. One test builds a session against the API, then drops the singleton and
 * rebuilds it with the API stopped, so the result can only come from storage. The others check
 * put, get, has and clear, a failed game authentication, and request signing. The shared recorder
 * writes every entity change as "TYPE:old>new". Each test that registers it removes it again in a
 * finally block, because observers are added through a static method and would otherwise outlive
 * the test.
 */
package im.getsocial.sdk;

import static org.junit.Assert.*;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.AuthenticateGame;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SessionTest extends SdkTestBase {

    /**
     * Filled by the recorder; entities print as their guid here, so a first game reads
     * "GAME:null>game-1".
     */
    private final List<String> changes = new ArrayList<>();
    private final EntityChangedObserver recorder = new EntityChangedObserver(false) {
        @Override
        protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
            changes.add(type + ":" + oldEntity + ">" + newEntity);
        }
    };

    @Test
    public void sessionIsCreatedOnTheApiThenRestoredFromStorageWithoutARequest() throws Exception {
        startSdk(true);
        String session = Session.getInstance().get(Session.Entity.Type.SESSION).getGuid();
        assertEquals("game-1", Session.getInstance().get(Session.Entity.Type.GAME).getGuid());

        // Stopping the API means no request made during the restore could succeed, so a matching
        // guid below shows the session was read from storage.
        api.stop();
        // Without clearing the singleton, getInstance(app) would return the session already in
        // memory and nothing would be restored.
        clearStatic(Session.class, "singleton");
        Session.addEntityChangedObserver(recorder);
        try {
            Session restored = Session.getInstance(app);
            restored.ensureSession();
            assertEquals(session, restored.get(Session.Entity.Type.SESSION).getGuid());
            assertTrue(restored.has(Session.Entity.Type.GAME));
            // Only the game is reported; restoring the SESSION entity adds no recorded change.
            assertEquals(List.of("GAME:null>game-1"), changes);
        } finally {
            Session.removeOnEntityChangedObserver(recorder);
            // Restarted in finally so that a failing assertion does not leave later tests without
            // the API.
            api.start(GetSocial.API);
        }
    }

    @Test
    public void putGetHasClearTellObservers() {
        startSdk(false);
        Session session = Session.getInstance();
        Session.addEntityChangedObserver(recorder);
        try {
            session.put(Session.Entity.Type.USER, "u1", "s1");
            session.put(Session.Entity.Type.USER, "u2", "s2");
            assertEquals("s2", session.get(Session.Entity.Type.USER).getSecret());
            session.clear();
            assertFalse(session.has(Session.Entity.Type.USER));
            // Traced: the first put gives null>u1, the second gives u1>u2 with secret s2 replacing
            // s1, and clear gives u2>null.
            assertEquals(List.of("USER:null>u1", "USER:u1>u2", "USER:u2>null"), changes);
        } finally {
            Session.removeOnEntityChangedObserver(recorder);
        }
    }

    @Test
    public void wrongGameKeyStoresNoGameAndFails() {
        startSdk(false);
        List<String> outcome = new ArrayList<>();
        AuthenticateGame authenticate = new AuthenticateGame("game-1", "wrong");
        authenticate.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                outcome.add("success");
            }

            @Override
            protected void onFailure(OperationBase operation) {
                outcome.add("failure");
            }
        });
        OperationHandler.getInstance().execute(authenticate);
        // Checked right after execute, so the observer must have been called before execute
        // returned.
        assertEquals(List.of("failure"), outcome);

        Session.getInstance().ensureGame("game-1", "wrong");
        // A rejected key stores no GAME entity.
        assertFalse(Session.getInstance().has(Session.Entity.Type.GAME));
    }

    @Test
    public void requestsAreSignedAndABadSignatureIsRefused() throws Exception {
        startSdk(true);
        Session session = Session.getInstance();
        GetSocialCommunication info = session.signCommunication(new GetSocialCommunication("GET", GetSocial.API + "games/game-1", null));
        assertTrue(info.send().contains("The Incorruptibles"));

        GetSocialCommunication forged = session.signCommunication(new GetSocialCommunication("GET", GetSocial.API + "games/game-1", null));
        // Overwriting the CAP_SIG header with a hash of other text makes the API refuse the
        // request, which send reports as an IOException.
        forged.setHeader("CAP_SIG", Utilities.sha1("forged"));
        assertThrows(IOException.class, forged::send);

        session.put(Session.Entity.Type.SESSION, "guid", "key");
        // With a known SESSION guid and key, the signature of "abc" is fixed, so the expected
        // digest pins how signString combines them.
        assertEquals("36096e109609be59938bcd2fde6252df0e1eded5", session.signString("abc"));
    }

    @Test
    public void buildConfigIsReadFromBuildConfig() {
        assertEquals(BuildConfig.VERSION_NAME, GetSocialBuildConfig.VERSION_NAME);
        assertEquals(BuildConfig.API_PREFIX, GetSocialBuildConfig.API_PREFIX);
        // Tests run against a build whose GetSocialBuildConfig reports the master environment.
        assertTrue(GetSocialBuildConfig.isMasterEnvironment());
    }
}
