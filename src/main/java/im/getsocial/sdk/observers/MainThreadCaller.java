/*
 * Base class that decides on which thread an observer call runs.
 */
package im.getsocial.sdk.observers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs observer calls on the main thread when asked to, else on the calling thread.
 */
abstract class MainThreadCaller {

  private final boolean onMainThread;

  MainThreadCaller(boolean onMainThread) {
    this.onMainThread = onMainThread;
  }

  void call(Runnable runnable) {
    // A call already on the main thread runs inline even when onMainThread is set; only calls from
    // other threads are posted, and those run later in order.
    if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
      new Handler(Looper.getMainLooper()).post(runnable);
    } else {
      runnable.run();
    }
  }
}
