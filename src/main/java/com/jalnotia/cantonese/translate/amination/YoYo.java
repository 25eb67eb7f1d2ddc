package com.jalnotia.cantonese.translate.amination;

import android.animation.Animator;
import android.view.View;

/**
 * Plays one of the Techniques on a view: YoYo.with(Techniques.FadeIn).duration(300).playOn(view).
 */
public class YoYo {

    private final Techniques technique;
    private long duration = 1000;

    private YoYo(Techniques technique) {
        this.technique = technique;
    }

    public static YoYo with(Techniques technique) {
        return new YoYo(technique);
    }

    /** Length of the animation in milliseconds. */
    public YoYo duration(long duration) {
        this.duration = duration;
        return this;
    }

    public Animator playOn(View target) {
        Animator animator = technique.getAnimator(target);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }
}
