/*
 * An observer of Session entity changes that receives the type and the old and new entities.
 * Changes are delivered through MainThreadCaller.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.Session;

/**
 * Told of each change of a Session entity; with true, on the main thread.
 */
public abstract class EntityChangedObserver extends MainThreadCaller {

  public EntityChangedObserver(boolean onMainThread) {
    super(onMainThread);
  }

  protected abstract void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity);

  public void callOnEntityChanged(final Session.Entity.Type type, final Session.Entity oldEntity, final Session.Entity newEntity) {
    // Passed as a runnable so that MainThreadCaller can run it inline or post it; when posted, the
    // call returns before onEntityChanged runs.
    call(new Runnable() {
      @Override
      public void run() {
        onEntityChanged(type, oldEntity, newEntity);
      }
    });
  }
}
