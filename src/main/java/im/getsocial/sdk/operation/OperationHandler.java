/*
 * Runs an operation's perform, catches any Exception, logs it, and then reports success or failure
 * to the observer if one is set. sendOperation queues the same steps on one worker thread, so
 * queued operations run one at a time, in the order they were sent.
 */
package im.getsocial.sdk.operation;

import im.getsocial.sdk.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs operations, now on the calling thread (execute) or on a worker thread (sendOperation), and
 * then tells each one's observer of its success or failure.
 */
public class OperationHandler {

  private static final String LOG_TAG = "OperationHandler";
  private static final OperationHandler instance = new OperationHandler();

  private final ExecutorService worker = Executors.newSingleThreadExecutor();

  public static OperationHandler getInstance() {
    return instance;
  }

  public void execute(OperationBase operation) {
    boolean success;
    try {
      operation.perform();
      success = true;
    } catch (Exception e) {
      Log.e(LOG_TAG, operation.getClass().getSimpleName() + " failed: " + e);
      success = false;
    }
    // With no observer, the outcome leaves a trace only in the log, and only on failure.
    if (operation.getObserver() != null) {
      if (success) {
        operation.getObserver().callOnSuccess(operation);
      } else {
        operation.getObserver().callOnFailure(operation);
      }
    }
  }

  public void sendOperation(final OperationBase operation) {
    worker.execute(new Runnable() {
      @Override
      public void run() {
        execute(operation);
      }
    });
  }
}
