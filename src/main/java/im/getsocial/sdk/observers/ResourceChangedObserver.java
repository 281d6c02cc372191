/*
 * Turns a resource change into the abstract onResourceChanged, run through the inherited call;
 * RelationshipStatus calls callOnResourceChanged once for each real change.
 */
package im.getsocial.sdk.observers;

/**
 * Told when a resource changes; with true, on the main thread.
 */
public abstract class ResourceChangedObserver extends MainThreadCaller {

  public ResourceChangedObserver(boolean onMainThread) {
    super(onMainThread);
  }

  protected abstract void onResourceChanged();

  public void callOnResourceChanged() {
    call(new Runnable() {
      @Override
      public void run() {
        onResourceChanged();
      }
    });
  }
}
