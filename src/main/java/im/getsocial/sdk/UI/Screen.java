/*
 * Builds a modal window: a full-screen background that closes it on touch, and a centred panel of
 * windowWidth by windowHeight holding a header (back button, title, close button) and a horizontal
 * strip of ContentView pages. The pages form a stack. addContentView appends a page and slides the
 * strip left by one page width, and removeContentViews slides it right and drops pages from the
 * end. After each slide, updatePosition sets every page to the current width and shifts the strip
 * by a negative left margin so only the last page shows. animatingContent blocks touches on the
 * strip while it slides, and removing stops a second removal from starting while a close or
 * removal animation runs.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.MultiTextView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

import java.util.ArrayList;

public class Screen implements View.OnClickListener {

    /**
     * View ids; onClick tells the two header buttons apart by ID_BACK and ID_CLOSE.
     */
    private static final int ID_HEADER = 1;
    private static final int ID_CONTENT = 2;
    private static final int ID_BACK = 3;
    private static final int ID_CLOSE = 5;

    /**
     * Header button size before it is passed through scaler.scale.
     */
    private static final int SIZE_HEADER_BUTTON_WIDTH = 33;
    private static final int SIZE_HEADER_BUTTON_HEIGHT = 38;

    private RelativeLayout screen;
    FrameLayout root;
    private View background;
    private RelativeLayout header;
    private FrameLayout contentContainer;
    private LinearLayout content;
    private AssetButton backButton;
    private AssetButton closeButton;
    private Title title;
    /**
     * Width of one page: the panel width minus the content container's left and right padding;
     * page widths and slide distances all use it.
     */
    private int width;
    /**
     * The constructor reads these for the panel size and for the animator's pivots, so they need
     * their values before a Screen is created.
     */
    public static int windowWidth;
    public static int windowHeight;
    private Utilities.Scaler scaler;
    private ScreenAnimator screenAnimator;
    /**
     * True while the strip slides; the strip's dispatchTouchEvent consumes every touch then.
     */
    private boolean animatingContent;
    /**
     * True from the start of a close or page removal until its animation ends; removeContentViews
     * does nothing while it is set.
     */
    private boolean removing;
    private Configuration configuration;

    Screen(final Activity activity) {

        configuration = GetSocial.getInstance().getConfiguration();
        scaler = new Utilities.Scaler(activity);

        root = new FrameLayout(activity);

        // ---------------------------------- background
        background = new View(activity) {

            // Only the first touch closes the screen; later touches are still consumed but do
            // nothing.
            private boolean listen = true;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (listen) {
                    listen = false;
                    close(true);
                }
                // Every touch is consumed, so taps outside the panel never reach views below the
                // modal.
                return true;
            }
        };
        background.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(configuration.getColor("modal"));
        root.addView(background);

        // ---------------------------------- screen
        {
            // The panel is centred in root at the static window size.
            final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(windowWidth, windowHeight);
            layout.gravity = Gravity.CENTER;
            screen = new RelativeLayout(activity) {

                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    // e.g. a panel 800 px wide with 20 px padding on each side gives a page width
                    // of 760; updatePosition then resizes the pages and re-offsets the strip.
                    width = w - contentContainer.getPaddingLeft() - contentContainer.getPaddingRight();
                    updatePosition();
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // Consuming the touch keeps taps on empty panel areas from reaching the
                    // background, which is drawn below it and would close the screen.
                    super.onTouchEvent(event);
                    return true;
                }
            };
            screen.setLayoutParams(layout);

            CompatibilityManager.viewSetBackground(screen, configuration.getDrawable("window"));
            root.addView(screen);
        }

        // ---------------------------------- header
        {
            final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, configuration.getDimension("header", scaler));
            header = new RelativeLayout(activity);
            header.setId(ID_HEADER);
            header.setLayoutParams(layout);
            CompatibilityManager.viewSetBackground(header, configuration.getDrawable("header"));

            {
                final RelativeLayout.LayoutParams backButtonLayout = new RelativeLayout.LayoutParams(scaler.scale(SIZE_HEADER_BUTTON_WIDTH), scaler.scale(SIZE_HEADER_BUTTON_HEIGHT));
                backButtonLayout.leftMargin = configuration.getDimension("backButtonMarginLeft", scaler);
                backButtonLayout.topMargin = configuration.getDimension("backButtonMarginTop", scaler);
                backButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backButton = new AssetButton(activity, "backButtonNormal", "backButtonPressed");
                backButton.setId(ID_BACK);
                backButton.setLayoutParams(backButtonLayout);
                backButton.setContentDescription("Navigation Button");
                backButton.setOnClickListener(this);
                header.addView(backButton);
            }
            {
                final RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleLayout.topMargin = configuration.getDimension("titleMarginTop", scaler);
                // The side margins leave room for the back and close buttons, so the title stays
                // between them.
                titleLayout.leftMargin = configuration.getDimension("backButtonMarginLeft", scaler) + scaler.scale(SIZE_HEADER_BUTTON_WIDTH);
                titleLayout.rightMargin = configuration.getDimension("closeButtonMarginRight", scaler) + scaler.scale(SIZE_HEADER_BUTTON_WIDTH);
                title = new Title(activity);
                title.setLayoutParams(titleLayout);
                title.setGravity(Gravity.CENTER);
                title.setMaxLines(1);
                header.addView(title);
            }
            {
                final RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(scaler.scale(SIZE_HEADER_BUTTON_WIDTH), scaler.scale(SIZE_HEADER_BUTTON_HEIGHT));
                buttonLayout.topMargin = configuration.getDimension("closeButtonMarginTop", scaler);
                buttonLayout.rightMargin = configuration.getDimension("closeButtonMarginRight", scaler);
                buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeButton = new AssetButton(activity, "closeButtonNormal", "closeButtonPressed");
                closeButton.setId(ID_CLOSE);
                closeButton.setLayoutParams(buttonLayout);
                closeButton.setContentDescription("Close Button");
                closeButton.setOnClickListener(this);
                header.addView(closeButton);
            }
        }

        // ---------------------------------- content
        final RelativeLayout.LayoutParams contentClipLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        {

            contentContainer = new FrameLayout(activity);
            contentContainer.setLayoutParams(contentClipLayout);
            contentContainer.setPadding(configuration.getDimension("contentMarginLeft", scaler),
                    configuration.getDimension("contentMarginTop", scaler),
                    configuration.getDimension("contentMarginRight", scaler),
                    configuration.getDimension("contentMarginBottom", scaler));
            final FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            content = new LinearLayout(activity) {

                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {

                    if (animatingContent) {
                        return true;
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                }
            };
            content.setId(ID_CONTENT);
            content.setLayoutParams(contentLayout);
            content.setOrientation(LinearLayout.HORIZONTAL);
            contentContainer.addView(content);
            // Starts from the static window width; onSizeChanged replaces it once the panel is
            // measured.
            width = windowWidth - contentContainer.getPaddingLeft() - contentContainer.getPaddingRight();
        }

        // ---------------------------------- construct
        {

            // The header is added last, so it is drawn over the content container, which fills the
            // whole panel.
            screen.addView(contentContainer);
            screen.addView(header);

            screenAnimator = new ScreenAnimator(windowWidth, windowHeight);
            // The entrance animation starts as soon as the views exist.
            screenAnimator.animateIn(background, screen);
        }
    }

    // --------------------------------------------------------------------------------------------------

    public void onTitleChanged(ContentView contentView, String text) {
        // Only the topmost page, the strip's last child, can set the header title.
        if (contentView == content.getChildAt(content.getChildCount() - 1)) {
            title.clear();
            title.addText(text, configuration.getTextStyle("header"));
            title.fadeIn(128);
        }
    }

    public void onInternetIsConnectedChanged(boolean connected) {
        int n = content.getChildCount();
        for (int i = 0; i < n; i++) {
            // Every child of the strip is used as a ContentView.
            final ContentView view = (ContentView) content.getChildAt(i);
            view.onNetworkStateChanged(connected);
        }
    }

    // --------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case ID_CLOSE:
                close(true);
                break;
            case ID_BACK:
                GetSocial.getController().removeContentView();
                break;
            default:
        }
    }

    /**
     * Hides the keyboard, sets removing and animates the background and panel out. When the panel
     * animation ends, it asks the controller to remove the screen, passing forever unchanged, and
     * clears removing. Both callers in this class pass true.
     */
    protected void close(final boolean forever) {
        final InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        removing = true;
        screenAnimator.animateOut(background, screen, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GetSocial.getController().removeScreen(forever);
                removing = false;
            }
        });
    }

    //--------------------------------------------------------------------------------------------------

    public void onDispose() {
        // Walks from the top page down. Only the top page is paused before being destroyed,
        // because addContentView pauses each page once a newer one covers it.
        int n = content.getChildCount();
        for (int i = n - 1; i >= 0; i--) {
            final ContentView contentView = (ContentView) content.getChildAt(i);
            if (i == n - 1) {
                contentView.pause();
            }
            contentView.onDestroy();
        }
    }

    //--------------------------------------------------------------------------------------------------
    // content
    //--------------------------------------------------------------------------------------------------

    public void addContentView(final ContentView contentView) {
        final InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        // Keeps at most 20 pages: the oldest, at index 0, is destroyed and removed first.
        // updatePosition then re-offsets the strip for the smaller count so the current top page
        // stays in view.
        if (content.getChildCount() >= 20) {
            ((ContentView) content.getChildAt(0)).onDestroy();
            content.removeViewAt(0);
            updatePosition();
        }
        // Each new page takes the current page width and the full height.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        content.addView(contentView);
        // The first page needs no slide: it is positioned, attached and resumed at once.
        if (content.getChildCount() == 1) {
            updatePosition();
            contentView.setScreen(this);
            contentView.resume();
        } else {

            ((ContentView) content.getChildAt(content.getChildCount() - 2)).pause();

            animatingContent = true;
            // Slides the strip left one page width over 128 ms. fillAfter holds it there until
            // onAnimationEnd runs updatePosition, which moves the margin by that same width.
            // clearAnimation then drops the translation so the two offsets don't add up. E.g.
            // width 760 with two pages: the margin becomes -760 and the translation is cleared.
            final TranslateAnimation animation = new TranslateAnimation(0, -width, 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);
            animation.setDuration(128);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingContent = false;
                    updatePosition();
                    content.clearAnimation();
                    // The new page is attached and resumed only after the slide ends.
                    contentView.setScreen(Screen.this);
                    contentView.resume();
                }
            });
            content.startAnimation(animation);
            // The title fades out over half the slide (64 ms); onTitleChanged now accepts text
            // only from the new page.
            title.fadeOut(animation.getDuration() / 2);
        }
        // The back button shows only when there is a page to go back to.
        backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);

    }

    public void removeContentView() {
        removeContentViews(1);
    }

    public void removeContentViews(final int n) {
        final InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        // Calls made during a close or another removal are ignored.
        if (!removing) {
            // Removing as many pages as exist, or more, closes the whole screen; e.g. 2 pages and
            // n 2 closes it.
            if (content.getChildCount() <= n) {
                close(true);
            } else {
                removing = true;
                animatingContent = true;
                // Slides right n page widths over 128·n ms; e.g. n 2 and width 760 gives 1520 px
                // in 256 ms.
                final TranslateAnimation animation = new TranslateAnimation(0, width * n, 0, 0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setFillAfter(true);
                animation.setDuration(128 * n);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatingContent = false;
                        // Pages come off the end one at a time; each is detached from the strip,
                        // then paused and destroyed.
                        for (int i = 0; i < n; i++) {
                            final ContentView view = (ContentView) content.getChildAt(content.getChildCount() - 1);
                            content.removeViewAt(content.getChildCount() - 1);
                            view.pause();
                            view.onDestroy();
                        }
                        // The new top page is resumed, and the header title is rebuilt from its
                        // getTitle.
                        final ContentView view = (ContentView) content.getChildAt(content.getChildCount() - 1);
                        view.resume();
                        backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);
                        // The margin is updated before clearAnimation, so the strip stays in place
                        // when the translation is dropped.
                        updatePosition();
                        content.clearAnimation();
                        title.clear();
                        title.addText(view.getTitle(), configuration.getTextStyle("header"));
                        title.fadeIn(128);
                        removing = false;
                    }
                });
                content.startAnimation(animation);
                // Unlike addContentView, the title fades over the whole slide.
                title.fadeOut(animation.getDuration());
            }
        }
    }

    /**
     * Pauses every page and returns them bottom first. The pages stay children of the strip.
     */
    public ArrayList<ContentView> extractContent() {

        final ArrayList<ContentView> list = new ArrayList<>();
        int n = content.getChildCount();
        for (int i = 0; i < n; i++) {
            final ContentView contentView = (ContentView) content.getChildAt(i);
            contentView.pause();
            list.add(contentView);
        }
        return list;
    }

    /**
     * Sets every page to width and the strip's left margin to -width·(count-1), which puts the
     * last page in view; e.g. 3 pages of 760 gives -1520. With no pages the margin comes out as
     * +width.
     */
    private void updatePosition() {

        final int childCount = content.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ContentView view = (ContentView) content.getChildAt(i);
            ViewGroup.LayoutParams layout = view.getLayoutParams();
            layout.width = width;
            view.setLayoutParams(layout);
        }
        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        layout.setMargins(-width * (content.getChildCount() - 1), 0, 0, 0);
        content.setLayoutParams(layout);
    }

    /**
     * Header title with two reusable fade animations. fillAfter keeps the end alpha, so a
     * faded-out title stays hidden until fadeIn runs.
     */
    private class Title extends MultiTextView {

        private AlphaAnimation fadeIn;
        private AlphaAnimation fadeOut;

        public Title(Context context) {
            super(context);

            this.fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setFillAfter(true);

            fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setFillAfter(true);
        }

        /**
         * Each call sets a new duration and restarts the same animation object.
         */
        public void fadeIn(long duration) {
            fadeIn.setDuration(duration);
            this.startAnimation(fadeIn);
        }

        public void fadeOut(long duration) {
            fadeOut.setDuration(duration);
            this.startAnimation(fadeOut);

        }
    }
}
