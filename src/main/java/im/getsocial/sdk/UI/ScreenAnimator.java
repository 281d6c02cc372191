/*
 * Builds and runs the entrance and exit animations of a modal screen. The constructor picks the
 * panel style from the configuration's "window" animation style, and setAnimation builds the
 * panel's in and out animations plus a background fade. animateIn and animateOut start the
 * background and panel animations together. Any listener goes on the panel animation only, so its
 * callbacks follow the panel; Screen.close removes the screen from that listener's onAnimationEnd.
 * Each animation object is reused for every run until setAnimation builds new ones, so each start
 * replaces the listener set before.
 */
package im.getsocial.sdk.UI;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import im.getsocial.sdk.GetSocial;

public class ScreenAnimator {

    /**
     * Panel duration used by the constructor; the background fades also always use it.
     */
    private static final int DEFAULT_DURATION = 333;

    /**
     * Window size, used only to centre the scale pivots.
     */
    private int windowWidth;
    private int windowHeight;

    /**
     * From and to values of the current style; each exit animation uses them in reverse.
     */
    private float scaleFromX;
    private float scaleToX;
    private float scaleFromY;
    private float scaleToY;
    private float pivotX;
    private float pivotY;
    private float alphaFrom;
    private float alphaTo;
    private float translateFromX;
    private float translateToX;
    private float translateFromY;
    private float translateToY;

    private Animation animationIn;
    private Animation animationOut;
    private Animation backgroundAnimationIn;
    private Animation backgroundAnimationOut;

    public ScreenAnimator(int windowWidth, int windowHeight) {

        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        setAnimation(GetSocial.getInstance().getConfiguration().getAnimationStyle("window"), DEFAULT_DURATION);
    }

    public void setAnimation(int animation, int duration) {

        // Style 1 scales from nothing, 2 fades, and any other value combines fade, scale and
        // slide.
        switch (animation) {
            case 1: // scale
                scaleFromX = 0;
                scaleToX = 1;

                scaleFromY = 0;
                scaleToY = 1;

                // The pivot is the window centre in pixels, e.g. 800 by 1200 gives (400, 600).
                // Integer division rounds odd sizes down: 801 gives 400.
                pivotX = windowWidth / 2;
                pivotY = windowHeight / 2;

                animationIn = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, pivotX, pivotY);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new DecelerateInterpolator());
                // The exit runs the same scale in reverse and accelerates out.
                animationOut = new ScaleAnimation(scaleToX, scaleFromX, scaleToY, scaleFromY, pivotX, pivotY);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateInterpolator());
                break;

            case 2: // fade
                alphaFrom = 0;
                alphaTo = 1;

                animationIn = new AlphaAnimation(alphaFrom, alphaTo);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new AccelerateDecelerateInterpolator());

                animationOut = new AlphaAnimation(alphaTo, alphaFrom);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateDecelerateInterpolator());

                break;

            default:

                alphaFrom = 0;
                alphaTo = 1;

                final AlphaAnimation alphaAnimationIn = new AlphaAnimation(alphaFrom, alphaTo);
                alphaAnimationIn.setDuration(duration);
                alphaAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());

                scaleFromX = 0.5f;
                scaleToX = 1;

                scaleFromY = 0.5f;
                scaleToY = 1;

                pivotX = windowWidth / 2;
                pivotY = windowHeight / 2;

                final ScaleAnimation scaleAnimationIn = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, pivotX, pivotY);
                scaleAnimationIn.setInterpolator(new DecelerateInterpolator());

                translateFromX = 0;
                translateToX = 0;

                // Y values are fractions of the view's own height: 0.25 starts a 1200 px panel 300
                // px lower and moves it up to 0.
                translateFromY = 0.25f;
                translateToY = 0;

                final TranslateAnimation translateAnimationIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, translateFromX, TranslateAnimation.RELATIVE_TO_SELF,
                        translateToX, TranslateAnimation.RELATIVE_TO_SELF, translateFromY, TranslateAnimation.RELATIVE_TO_SELF, translateToY);

                // With false, each child keeps its own interpolator. The set's duration is applied
                // to every child, including the scale and slide, which set none themselves.
                final AnimationSet animationInSet = new AnimationSet(false);
                animationInSet.setDuration(duration);
                animationInSet.addAnimation(alphaAnimationIn);
                animationInSet.addAnimation(scaleAnimationIn);
                animationInSet.addAnimation(translateAnimationIn);

                animationIn = animationInSet;

                final AlphaAnimation alphaAnimationOut = new AlphaAnimation(alphaTo, alphaFrom);
                alphaAnimationOut.setDuration(duration);
                alphaAnimationOut.setInterpolator(new AccelerateDecelerateInterpolator());

                final ScaleAnimation scaleAnimationOut = new ScaleAnimation(scaleToX, scaleFromX, scaleToY, scaleFromY, pivotX, pivotY);
                scaleAnimationOut.setInterpolator(new AccelerateInterpolator());

                // The exit slide goes from 0 back down to a quarter of the view's height,
                // reversing the entrance.
                final TranslateAnimation translateAnimationOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, translateToX, TranslateAnimation.RELATIVE_TO_SELF,
                        translateFromX, TranslateAnimation.RELATIVE_TO_SELF, translateToY, TranslateAnimation.RELATIVE_TO_SELF, translateFromY);

                final AnimationSet animationOutSet = new AnimationSet(false);
                animationOutSet.setDuration(duration);
                animationOutSet.addAnimation(alphaAnimationOut);
                animationOutSet.addAnimation(scaleAnimationOut);
                animationOutSet.addAnimation(translateAnimationOut);

                animationOut = animationOutSet;
        }

        // The background fades take DEFAULT_DURATION whatever duration was passed in, so with
        // another duration the panel and background end at different times.
        backgroundAnimationIn = new AlphaAnimation(0, 1);
        backgroundAnimationIn.setDuration(DEFAULT_DURATION);
        backgroundAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());

        backgroundAnimationOut = new AlphaAnimation(1, 0);
        backgroundAnimationOut.setDuration(DEFAULT_DURATION);
        backgroundAnimationOut.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    //--------------------------------------------------------------------------------------------------

    public void animateIn(View background, View screen) {
        animateIn(background, screen, null);
    }

    /**
     * The listener goes on the panel animation only; the two-argument overload passes null, which
     * clears any earlier listener.
     */
    public void animateIn(View background, View screen, Animation.AnimationListener listener) {
        animationIn.setAnimationListener(listener);
        background.startAnimation(backgroundAnimationIn);
        screen.startAnimation(animationIn);
    }

    public void animateOut(View background, View screen) {
        animateOut(background, screen, null);
    }

    public void animateOut(View background, View screen, Animation.AnimationListener listener) {
        // Screen.close passes a listener here and removes the screen only when the panel's out
        // animation ends.
        animationOut.setAnimationListener(listener);
        background.startAnimation(backgroundAnimationOut);
        screen.startAnimation(animationOut);
    }
}
