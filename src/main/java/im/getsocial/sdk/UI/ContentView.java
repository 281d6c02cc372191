/*
 * A page that a Screen shows. The title can be set at any time: setScreen sends the current title
 * to the screen, and later setTitle calls forward each change. The lifecycle and network hooks do
 * nothing here and are for subclasses to override.
 */
package im.getsocial.sdk.UI;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A page of a Screen. Its title reaches the Screen's header once the page has its screen.
 */
public class ContentView extends FrameLayout {

  private Screen screen;
  private String title = "";

  public ContentView(Context context) {
    super(context);
  }

  /**
   * The screen must not be null, since the title is sent to it at once.
   */
  public void setScreen(Screen screen) {
    this.screen = screen;
    screen.onTitleChanged(this, title);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
    if (screen != null) {
      screen.onTitleChanged(this, title);
    }
  }

  /** The page becomes the visible one. */
  public void resume() {
  }

  /** The page stops being the visible one. */
  public void pause() {
  }

  /** The page leaves its screen for good. */
  public void onDestroy() {
  }

  public void onNetworkStateChanged(boolean connected) {
  }
}
