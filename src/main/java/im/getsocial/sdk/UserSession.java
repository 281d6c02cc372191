/*
 * Tracks the current user's state and profile and notifies observers on every update. Per-provider
 * login details are kept in a map that is serialized into the cache under "users.local". restore
 * rebuilds the user from cached data when Session holds a USER entity. A Session observer
 * registered in the constructor returns the state to unidentified when that entity is removed.
 * Moving to unidentified also erases the stored login details.
 */
package im.getsocial.sdk;

import android.text.TextUtils;

import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UserSession {
	public enum State {
		unidentified, verifying, verified, cleaning,
	}

	public interface UserSessionObserver {
		void onUserSessionUpdated(UserSession userSession);
	}

	public static synchronized UserSession getInstance() {
		return instance;
	}

	private List<UserSessionObserver> userSessionObservers = new CopyOnWriteArrayList<UserSessionObserver>();
	private static final UserSession instance = new UserSession();
	private static final String LOG = UserSession.class.getCanonicalName();

	private State state;
	private Entity user;
	private Map<String, Map<String, String>> authenticationInfo = new HashMap<String, Map<String, String>>();

	public State getState() {
		return state;
	}

	public Entity getUser() {
		return user;
	}

	public boolean canClean() {
		return state == State.verified;
	}

	/**
	 * Verification is allowed in every state except verifying and cleaning, including when the
	 * user is already verified.
	 */
	public boolean canVerify() {
		return state != State.cleaning && state != State.verifying;
	}

	/**
	 * Add observer of user session state
	 */
	public void addUserSessionObserver(UserSessionObserver userSessionObserver) {
		userSessionObservers.add(userSessionObserver);
	}

	/**
	 * Remove observer of user session state
	 */
	public void removeUserSessionObserver(UserSessionObserver userSessionObserver) {
		userSessionObservers.remove(userSessionObserver);
	}

	/**
	 * Update session state
	 *
	 */
	public synchronized void update(State state, Entity user) {
		this.state = state;
		this.user = user;

		// Stored provider details are wiped from memory and cache before observers run.
		if (state == State.unidentified) {
			deleteAuthenticationInfo();
		}

		notifyAllObservers();
	}

	/**
	 * Update session state
	 */
	public synchronized void update(State state) {
		update(state, null);
	}

	/**
	 * Notify all observers about current state
	 */
	private void notifyAllObservers() {
		// The copy-on-write list lets observers add or remove themselves during notification.
		// Notification runs inside the caller's synchronized update.
		for (UserSessionObserver observer : userSessionObservers) {
			if (observer != null) {
				observer.onUserSessionUpdated(this);
			}
		}
	}

	/**
	 * Restore user session from persistent storage
	 */
	protected void restore() {
		// Any failure, such as a missing cache entry or bad JSON, is caught and printed, and the
		// state is left unchanged.
		try {
			Session session = Session.getInstance();
            if (session.has(Session.Entity.Type.USER)) {
                // The cached profile is keyed by "users/" plus the USER guid. It is wrapped as
                // {"data": profile, "uri": key} for ResourceFactory, and the first resource it
                // returns becomes the user.
                String userInfo = new String(Cache.getInstance().retrieve("users/" + session.get(Session.Entity.Type.USER), null));

                JSONObject data = new JSONObject();
                data.put("data", new JSONObject(userInfo));
                data.put("uri", "users/" + session.get(Session.Entity.Type.USER));
                Entity user = new ResourceFactory<Entity>(Entity.class, data).get(0);

                restoreAuthenticationInfo();

                update(State.verified, user);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Save authentication info
	 */
	protected synchronized void saveAuthenticationInfoForProvider(String provider, Map<String, String> info) {
		authenticationInfo.put(provider, info);
		// The whole map is serialized and cached on every save, not just the changed provider.
		Cache.getInstance().cache("users.local", null, serializeAuthenticationInfoToByteArray(authenticationInfo));
		Log.d(LOG, "Added authentication info for provider " + provider);
	}

	/**
	 * Check if authentication info exists
	 */
	protected synchronized boolean hasAuthenticationInfoForProvider(String provider, Map<String, String> info) {
		boolean result = false;

		if (authenticationInfo.get(provider) != null) {
			Map<String, String> app = authenticationInfo.get(provider);
			// Matches when either the stored user ID or the stored access token equals the given
			// one. TextUtils.equals treats two nulls as equal, so input lacking a user ID matches
			// stored details that also lack one.
			result = TextUtils.equals(app.get(AuthPluginUtils.KEY_USER_ID), info.get(AuthPluginUtils.KEY_USER_ID))
					|| TextUtils.equals(app.get(AuthPluginUtils.KEY_ACCESS_TOKEN), info.get(AuthPluginUtils.KEY_ACCESS_TOKEN));
		}

		Log.d(LOG, "Authentication info " + (result ? "found" : "not found") + " for provider " + provider);

		return result;
	}

	/**
	 * Restore authentication info from cache
	 */
	protected synchronized void restoreAuthenticationInfo() {
		authenticationInfo = deserializeAuthenticationInfoFromByteArray(Cache.getInstance().retrieve("users.local", null));
		Log.d(LOG, "Authentication info restored");
	}

	/**
	 * Delete authentication info from cache and memory
	 */
	protected synchronized void deleteAuthenticationInfo() {
		authenticationInfo.clear();

		Cache.getInstance().purge("users.local", null);
		Log.d(LOG, "Authentication info deleted");
	}

	/**
	 * Uses Java object serialization and closes the streams before reading the bytes. An
	 * IOException makes the method return null.
	 */
	private static byte[] serializeAuthenticationInfoToByteArray(Map<String, Map<String, String>> authenticationInfo) {
		ByteArrayOutputStream mem_out = null;
		ObjectOutputStream out = null;
		byte[] result = null;
		try {
			mem_out = new ByteArrayOutputStream();
			out = new ObjectOutputStream(mem_out);
			out.writeObject(authenticationInfo);
			out.close();
			mem_out.close();

			result = mem_out.toByteArray();
		} catch (IOException ignored) { }

		return result;
	}

	/**
	 * A wrong class, a wrong type or an unreadable stream yields an empty map, so login details
	 * reset instead of failing.
	 */
	private static Map<String, Map<String, String>> deserializeAuthenticationInfoFromByteArray(byte[] authenticationInfo) {
		ByteArrayInputStream mem_in;
		ObjectInputStream in;
		Map<String, Map<String, String>> result;
		try {
			mem_in = new ByteArrayInputStream(authenticationInfo);
			in = new ObjectInputStream(mem_in);
			result = (Map<String, Map<String, String>>) in.readObject();
			in.close();
			mem_in.close();
		} catch (ClassNotFoundException | ClassCastException | IOException ignored) {
			result = new HashMap<>();
		}

		return result;
	}

	/**
	 * Registers the Session observer once. Because the instance is built when the class loads,
	 * this happens the first time UserSession is touched.
	 */
	protected UserSession() {
		state = State.unidentified;

		Session.addEntityChangedObserver(new EntityChangedObserver(true) {
			@Override
			protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
				// Reacts only to removal of the USER entity, which happens through Session.clear
				// or a put with a null guid.
				if (type == Session.Entity.Type.USER && newEntity == null) {
					UserSession.this.update(State.unidentified);
				}
			}
		});

	}
}
