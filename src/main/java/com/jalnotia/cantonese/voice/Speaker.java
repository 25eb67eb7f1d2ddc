package com.jalnotia.cantonese.voice;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * The round speaker button (R.id.fr_speaker): hidden until show, moved up while listening, and
 * grown and lightened by the sound level. It draws its circle as the view's background.
 */
public class Speaker {

    private final View view;
    private final GradientDrawable circle = new GradientDrawable();
    private int colorDefault = 0xfff44336;
    private boolean voicing = false;

    /** view: the FrameLayout to drive, in activity; it is hidden until show. */
    public Speaker(Activity activity, View view) {
        this.view = view;
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colorDefault);
        view.setBackground(circle);
        view.setVisibility(View.GONE);
    }

    public void setColorDefault(int color) {
        colorDefault = color;
        circle.setColor(color);
    }

    public boolean isVoicing() {
        return voicing;
    }

    public void setVoicing(boolean voicing) {
        this.voicing = voicing;
    }

    /** Shows the button at rest, fading in. */
    public void show() {
        view.animate().cancel();
        reset();
        view.setTranslationY(0);
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(300).start();
    }

    /** Lifts the button by its own height over duration ms. */
    public void moveUp(int duration) {
        view.animate().translationY(-view.getHeight()).setDuration(duration).start();
    }

    /** Brings the button back to rest over duration ms. */
    public void moveDown(int duration) {
        view.animate().translationY(0).scaleX(1).scaleY(1).setDuration(duration).start();
    }

    /**
     * Shows a sound level: -2.5 (the quiet start) draws the button at rest, each level above it
     * grows it and lightens its colour, up to 1.5 times its size at 7.5.
     */
    public void update(double level) {
        float f = (float) Math.max(0, Math.min(1, (level + 2.5) / 10));
        view.setScaleX(1 + f / 2);
        view.setScaleY(1 + f / 2);
        circle.setColor(ColorUtils.blendARGB(colorDefault, 0xffffffff, f / 2));
    }

    /** Ends the listening display: voicing off, size and colour at rest. */
    public void stop() {
        voicing = false;
        reset();
    }

    /** Fades the button out and back to rest over duration ms, then hides it. */
    public void hideAnimation(int duration) {
        stop();
        view.animate().alpha(0).translationY(0).setDuration(duration)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    /** Fades the button out where it is (the system recognizer never moved it), then hides it. */
    public void hideAnimationForGgSpeak(int duration) {
        stop();
        view.animate().alpha(0).setDuration(duration)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    private void reset() {
        view.setScaleX(1);
        view.setScaleY(1);
        circle.setColor(colorDefault);
    }
}
