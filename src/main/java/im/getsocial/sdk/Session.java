/*
 * Keeps the client's credentials, each a typed guid plus secret, in memory and in the private
 * "Session" SharedPreferences file, and uses them to sign outgoing requests. ensureSession and
 * ensureGame take a TransferableLock and hand it to a worker thread that restores or creates
 * entities. The worker hands the lock back to the calling thread and then unlocks it. Every read
 * and write below takes the same lock, so they wait on the worker. Entity changes go to a static
 * observer list that is guarded by its own monitor. A request counter is persisted so that
 * signatures keep increasing across restarts.
 */
package im.getsocial.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.AuthenticateGame;
import im.getsocial.sdk.operations.CreateSession;
import im.getsocial.sdk.util.Log;
import im.getsocial.sdk.util.TransferableLock;

import java.util.ArrayList;
import java.util.Locale;

public class Session {
  public static synchronized Session getInstance() {
    return getInstance(null);
  }

  /**
   * The first call must supply a Context, or a NullPointerException is thrown. Later calls ignore
   * the argument, so calling getInstance() before any call with a Context fails.
   */
  public static synchronized Session getInstance(Context context) {
    if (singleton == null) {
      if (context == null) {
        throw new NullPointerException();
      }
      singleton = new Session(context);
    }
    return singleton;
  }

  /**
   * The observer list is static, so observers can register before the singleton exists.
   * UserSession does this in its constructor.
   */
  public static void addEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
    synchronized (observers) {
      observers.add(onEntityChangedObserver);
    }
  }

  public static void removeOnEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
    synchronized (observers) {
      observers.remove(onEntityChangedObserver);
    }
  }

  private Session(Context context) {
    sharedPreferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
  }

  public void lock(String tag) {
    transferableLock.lock(tag);
  }

  public void unlock(String tag) {
    transferableLock.unlock(tag);
  }

  public TransferableLock getLock() {
    return transferableLock;
  }

  /**
   * Does nothing if a session is already in memory. Otherwise the lock is taken on the caller's
   * thread and released on the worker thread after ownership has been handed back.
   */
  public void ensureSession() {
    if (!has(Entity.Type.SESSION)) {
      final Thread returnLockTo = Thread.currentThread();
      transferableLock.lock("ensureSession");

      Thread thread = new Thread() {
        @Override
        public void run() {
          // A stored session means a previous run saved credentials, so the counter and the other
          // entities are reloaded instead of creating a new session. Other entities are restored
          // only when a session exists.
          Entity entity = getEntityFromSharedPreferences(Entity.Type.SESSION);
          if (entity != null) {
            entities.put(Entity.Type.SESSION.ordinal(), entity);
            Log.d(LOG_TAG, "Restored session from persistent storage: " + entities.get(Entity.Type.SESSION.ordinal()));
            counter = sharedPreferences.getInt(COUNTER, 0);
            Log.d(LOG_TAG, "Restored session counter from persistent storage: " + counter);

            for (Entity.Type type : Entity.Type.values()) {
              if (type != Entity.Type.SESSION) {
                // Stores null for types with nothing persisted, which clears any value held in
                // memory. Observers hear only about restored entities, with null as the old value.
                entities.put(type.ordinal(), entity = getEntityFromSharedPreferences(type));
                if (entity != null) {
                  Log.d(LOG_TAG, "Restored entity from persistent storage: " + type.name() + ", " + entities.get(type.ordinal()));
                  synchronized (observers) {
                    for (EntityChangedObserver observer : observers) {
                      observer.callOnEntityChanged(type, null, entity);
                    }
                  }
                }
              }
            }
          } else {
            // With no stored session, CreateSession is executed from this worker while it holds
            // the lock.
            OperationHandler.getInstance().execute(new CreateSession());
          }

          transferableLock.transfer(returnLockTo);
          transferableLock.unlock("ensureSession");
        }
      };

      // The transfer must happen before start so that the worker owns the lock when it runs.
      transferableLock.transfer(thread);
      thread.start();
    }
  }

  public void ensureGame(final String gameId, final String gameKey) {
    // Game authentication requires an existing session and is skipped if a game entity is already
    // held. It uses the same lock hand-off as ensureSession.
    if (has(Entity.Type.SESSION) && !has(Entity.Type.GAME)) {
      final Thread returnLockTo = Thread.currentThread();
      transferableLock.lock("ensureGame");

      Thread thread = new Thread() {
        @Override
        public void run() {
          OperationHandler.getInstance().execute(new AuthenticateGame(gameId, gameKey));

          transferableLock.transfer(returnLockTo);
          transferableLock.unlock("ensureGame");
        }
      };

      transferableLock.transfer(thread);
      thread.start();
    }
  }

  /**
   * An entity is rebuilt only when both the guid and secret keys exist; the third value may be
   * null. Keys are the type name plus a suffix, for example "USER_guid" and "USER_secret".
   */
  private Entity getEntityFromSharedPreferences(Entity.Type type) {
    String guid = sharedPreferences.getString(type.name() + GUID_SUFFIX, null);
    String secret = sharedPreferences.getString(type.name() + SECRET_SUFFIX, null);
    String terribleHackForQuickBlox = sharedPreferences.getString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, null);
    return guid != null && secret != null ? new Entity(type, guid, secret, terribleHackForQuickBlox) : null;
  }

  public boolean has(Entity.Type type) {
    transferableLock.lock("has");
    boolean has = (entities.get(type.ordinal()) != null);

    Log.d(LOG_TAG, "Checking entity presence with type " + type.name() + ": " + has);

    transferableLock.unlock("has");
    return has;
  }

  public Entity get(Entity.Type type) {
    transferableLock.lock("get");
    Entity entity = entities.get(type.ordinal());
    Log.d(LOG_TAG, "Getting entity with type " + type.name() + ": " + entity);
    transferableLock.unlock("get");
    return entity;
  }

  public void put(Entity.Type type, String guid, String secret) {
    put(type, guid, secret, null);
  }

  public void put(Entity.Type type, String guid, String secret, Runnable runnable) {
    put(type, guid, secret, null, runnable);
  }

  /**
   * A null guid deletes that type from preferences and memory. Otherwise the guid, the secret and
   * the third value are saved. The third value's key is removed when it is null, so a stale value
   * is not reloaded later. The runnable runs after the in-memory update but before observers, all
   * while the lock is held.
   */
  public void put(Entity.Type type, String guid, String secret, String terribleHackForQuickblox, Runnable runnable) {
    transferableLock.lock("put");
    Log.d(LOG_TAG, "Putting entity with type " + type.name() + ": " + guid);

    Entity oldEntity = entities.get(type.ordinal());
    Entity newEntity = null;

    SharedPreferences.Editor editor = sharedPreferences.edit();

    if (guid != null) {
      newEntity = new Entity(type, guid, secret, terribleHackForQuickblox);
      editor.putString(type.name() + GUID_SUFFIX, guid);
      editor.putString(type.name() + SECRET_SUFFIX, secret);
      if (terribleHackForQuickblox != null) {
        editor.putString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, terribleHackForQuickblox);
      } else {
        editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
      }
    } else {
      editor.remove(type.name() + GUID_SUFFIX);
      editor.remove(type.name() + SECRET_SUFFIX);
      editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
    }

    // commit writes synchronously, so storage matches memory before the new entity is published.
    editor.commit();

    entities.put(type.ordinal(), newEntity);

    if (runnable != null) {
      runnable.run();
    }

    synchronized (observers) {
      for (EntityChangedObserver entityChangedObserver : observers) {
        entityChangedObserver.callOnEntityChanged(type, oldEntity, newEntity);
      }
    }

    transferableLock.unlock("put");
  }

  /**
   * Observers are told about the removal of every non-session entity before the map is replaced.
   * The session entity itself is dropped from memory and storage without notice. Preferences lose
   * the counter and every entity key.
   */
  public void clear() {
    transferableLock.lock("clear");
    for (Entity.Type type : Entity.Type.values()) {
      if (type != Entity.Type.SESSION) {
        Entity entity = get(type);
        if (entity != null) {
          synchronized (observers) {
            for (EntityChangedObserver entityChangedObserver : observers) {
              entityChangedObserver.callOnEntityChanged(type, entity, null);
            }
          }
        }
      }
    }

    entities = new SparseArray<>();

    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(COUNTER);
    for (Entity.Type type : Entity.Type.values()) {
      editor.remove(type.name() + GUID_SUFFIX);
      editor.remove(type.name() + SECRET_SUFFIX);
      editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
    }
    editor.commit();
    transferableLock.unlock("clear");
  }

  /**
   * Returns the SHA-1 of the session secret followed by the given string. A session entity must be
   * in memory.
   */
  public String signString(String string) {
    transferableLock.lock("signString");
    string = Utilities.sha1(entities.get(Entity.Type.SESSION.ordinal()).getSecret() + string);
    transferableLock.unlock("signString");
    return string;
  }

  /**
   * Adds CAP and CAP_SIG headers only when some entity is held. With none, the communication is
   * returned unchanged and the counter does not move.
   */
  public GetSocialCommunication signCommunication(GetSocialCommunication communication) {
    transferableLock.lock("signCommunication");
    if (entities.size() > 0) {
      // The counter is incremented before use and persisted afterwards, so each signed request
      // carries a new number, even after a restart.
      String CAP = "CAP " + ++counter;
      String secrets = "";
      // Entities are visited in enum order, which fixes the order of both the header and the
      // secrets. For example, with session and user held, CAP is "CAP 7 session:g1 user:g2" and
      // secrets is the session secret followed by the user secret.
      for (Entity.Type type : Entity.Type.values()) {
        Entity entity = entities.get(type.ordinal());
        if (entity != null) {
          CAP += " " + entity.type.name().toLowerCase(Locale.ENGLISH) + ":" + entity.guid;
          secrets += entity.secret;
        }
      }

      // The signature source joins five parts with single spaces: the operation, the URL with the
      // GetSocial.API prefix cut off, CAP, the body (empty when null) and the joined secrets. The
      // substring assumes the URL starts with that prefix.
      String CAP_SIG_SRC = String.format("%s %s %s %s %s",
              communication.getOperation(),
              communication.getUrl().substring(GetSocial.API.length()),
              CAP,
              communication.getRequestBody() == null ? "" : communication.getRequestBody(),
              secrets);

      String CAP_SIG = Utilities.sha1(CAP_SIG_SRC);

      communication.setHeader("CAP", CAP);
      communication.setHeader("CAP_SIG", CAP_SIG);

      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putInt(COUNTER, counter);
      editor.commit();
    }
    transferableLock.unlock("signCommunication");

    return communication;
  }

  /**
   * Credential record with no setters. Its constructors are private, so only Session creates
   * entities.
   */
  public static class Entity {
    /**
     * Ordinals index the entities array, and declaration order sets the signing order. Persisted
     * keys use the name instead.
     */
    public enum Type {
      SESSION,
      GAME,
      USER,
      CAUSE,
      CHARITY,
      DEVELOPER
    }

    private Type type;
    private String guid;
    private String secret;
    private String terribleHackForQuickBlox;

    private Entity(Type type, String guid, String secret) {
      this.type = type;
      this.guid = guid;
      this.secret = secret;
    }

    private Entity(Type type, String guid, String secret, String terribleHackForQuickBlox) {
      this.type = type;
      this.guid = guid;
      this.secret = secret;
      this.terribleHackForQuickBlox = terribleHackForQuickBlox;
    }

    public Type getType() {
      return type;
    }

    public String getGuid() {
      return guid;
    }

    public String getSecret() {
      return secret;
    }

    public String getTerribleHackForQuickBlox() {
      return terribleHackForQuickBlox;
    }

    /**
     * Returns only the guid. It appears in log messages, and UserSession uses it to build the
     * cache key "users/<guid>".
     */
    @Override
    public String toString() {
      return guid;
    }
  }

  private static final String LOG_TAG = "Session";
  private static final String COUNTER = "counter";
  private static final String GUID_SUFFIX = "_guid";
  private static final String SECRET_SUFFIX = "_secret";
  private static final String TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX = "_terribleHackForQuickBlox";

  private static Session singleton;
  private static ArrayList<EntityChangedObserver> observers = new ArrayList<>();

  private SharedPreferences sharedPreferences;
  private TransferableLock transferableLock = new TransferableLock();
  /**
   * Last counter value used for signing; ensureSession reloads it when a stored session is
   * restored.
   */
  private int counter = 0;
  /**
   * Keyed by Type ordinal, where a null value means the type is absent. clear replaces the whole
   * array.
   */
  private SparseArray<Entity> entities = new SparseArray<>();
}
