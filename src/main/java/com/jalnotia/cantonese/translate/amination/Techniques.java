package com.jalnotia.cantonese.translate.amination;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The animations YoYo can play on a view.
 */
public enum Techniques {

    /** Shows the view and raises its alpha from 0 to 1. */
    FadeIn {
        @Override
        Animator getAnimator(View target) {
            target.setVisibility(View.VISIBLE);
            return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        }
    };

    abstract Animator getAnimator(View target);
}
