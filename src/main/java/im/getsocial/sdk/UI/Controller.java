/*
 * Keeps at most one SDK window open over an activity. openScreen closes any open window for good,
 * reuses the LayerView when the activity is unchanged, and sizes every Screen through its static
 * window fields. It then builds the popup and the screen, adds the first page, listens for
 * connectivity changes, and lays out the layers against the anchor. removeScreen undoes these
 * steps; the connectivity receiver is registered only while a window is open. Page calls should be
 * made only while hasScreen() is true.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import im.getsocial.sdk.Utilities;

/**
 * Opens the SDK's modal window (a Screen) over an activity: a LayerView in the activity is the
 * anchor, and the Screen's root lives in a LayerPopupWindow shown at the anchor's frame.
 */
public class Controller {

  /**
   * Design units, scaled by density and capped at the display size when a window opens.
   */
  private static final int WINDOW_WIDTH = 320;
  private static final int WINDOW_HEIGHT = 480;

  private Activity activity;
  private LayerView layerView;
  private LayerPopupWindow layerPopupWindow;
  private Screen screen;

  /**
   * Tells the open window of each connectivity change.
   */
  private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The receiver is registered only between openScreen and removeScreen, so screen is set
      // whenever it fires.
      NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      screen.onInternetIsConnectedChanged(network != null && network.isConnected());
    }
  };

  /**
   * Opens a window in the activity with its first page, replacing a window already open.
   */
  public void openScreen(Activity activity, ContentView firstPage) {
    if (screen != null) {
      removeScreen(true);
    }
    if (this.activity != activity) {
      this.activity = activity;
      layerView = new LayerView(activity);
    }
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    Utilities.Scaler scaler = new Utilities.Scaler(activity);
    // For example, at density 2 on a 720×1280 display the window is min(720, 640) = 640 by
    // min(1280, 960) = 960 pixels.
    Screen.windowWidth = Math.min(metrics.widthPixels, scaler.scale(WINDOW_WIDTH));
    Screen.windowHeight = Math.min(metrics.heightPixels, scaler.scale(WINDOW_HEIGHT));

    layerPopupWindow = new LayerPopupWindow(activity);
    screen = new Screen(activity);
    layerPopupWindow.addView(screen.root);
    screen.addContentView(firstPage);
    // Registered on the application context and unregistered on the same context in removeScreen,
    // so each open is matched by one close.
    activity.getApplicationContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    invalidateLayers(layerView.root);
  }

  public boolean hasScreen() {
    return screen != null;
  }

  public Activity getActivity() {
    return activity;
  }

  /**
   * Call only while a window is open, because screen is null otherwise.
   */
  public void addContentView(ContentView contentView) {
    screen.addContentView(contentView);
  }

  public void removeContentView() {
    if (screen != null) {
      screen.removeContentView();
    }
  }

  /**
   * Drops the window; forever destroys its pages, else they are only paused.
   */
  public void removeScreen(boolean forever) {
    if (screen == null) {
      return;
    }
    if (forever) {
      // onDispose ends the pages for good, while extractContent only detaches them and keeps them
      // paused.
      screen.onDispose();
    } else {
      screen.extractContent();
    }
    activity.getApplicationContext().unregisterReceiver(connectivityReceiver);
    layerPopupWindow.removeView(screen.root);
    layerPopupWindow.removeSelf();
    layerPopupWindow = null;
    screen = null;
  }

  public void invalidateLayers(View anchor) {
    if (layerView != null) {
      layerView.invalidate(anchor);
    }
    if (layerPopupWindow != null) {
      layerPopupWindow.invalidate(anchor);
    }
  }

  /**
   * Safe to call from any thread; the runnable runs later on the main thread.
   */
  public void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
