/*
 * Adapts an operation's outcome to two abstract callbacks: the handler calls callOnSuccess or
 * callOnFailure, and each wraps the matching callback in a Runnable for the inherited call.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.operation.OperationBase;

/**
 * Told how an operation ended; with true, on the main thread.
 */
public abstract class OperationObserver extends MainThreadCaller {

  public OperationObserver(boolean onMainThread) {
    super(onMainThread);
  }

  protected abstract void onSuccess(OperationBase operation);

  protected abstract void onFailure(OperationBase operation);

  /**
   * The operation is handed back so a subclass can read its result fields, such as
   * GetImage.bitmap.
   */
  public void callOnSuccess(final OperationBase operation) {
    call(new Runnable() {
      @Override
      public void run() {
        onSuccess(operation);
      }
    });
  }

  public void callOnFailure(final OperationBase operation) {
    call(new Runnable() {
      @Override
      public void run() {
        onFailure(operation);
      }
    });
  }
}
