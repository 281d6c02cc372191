/*
 * Counts holds by one owner thread. lock waits on the monitor until no holds remain or the caller
 * is the owner, and both unlock and transfer wake the waiters.
 */
package im.getsocial.sdk.util;

/**
 * Reentrant lock whose ownership can be handed to another thread with transfer(thread). The thread
 * that holds it, or that handed it on, may unlock it; the lock is free once every lock() is matched.
 */
public class TransferableLock {

  private static final String LOG_TAG = "TransferableLock";

  private Thread owner;
  private int holds;

  public synchronized void lock(String tag) {
    Thread current = Thread.currentThread();
    while (holds > 0 && owner != current) {
      try {
        wait();
      } catch (InterruptedException e) {
        // Interruption restores the flag and throws, so the caller never goes on without the lock.
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Interrupted while waiting for the lock: " + tag, e);
      }
    }
    owner = current;
    // Example: A locks twice, so holds is 2; after transfer(B), B locks once more, holds is 3, and
    // three unlocks free the lock.
    holds++;
  }

  public synchronized void unlock(String tag) {
    if (holds == 0) {
      Log.e(LOG_TAG, "Unlock without lock: " + tag);
      return;
    }
    if (--holds == 0) {
      owner = null;
      notifyAll();
    }
  }

  /**
   * Hands the held lock to another thread, which then owns all its holds.
   */
  public synchronized void transfer(Thread thread) {
    owner = thread;
    notifyAll();
  }
}
