package im.getsocial.sdk.observers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs observer calls on the main thread when asked to, else on the calling thread.
 */
abstract class MainThreadCaller {

  private static Handler mainHandler;

  private final boolean onMainThread;

  MainThreadCaller(boolean onMainThread) {
    this.onMainThread = onMainThread;
  }

  void call(Runnable runnable) {
    if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
      synchronized (MainThreadCaller.class) {
        if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
        }
      }
      mainHandler.post(runnable);
    } else {
      runnable.run();
    }
  }
}
