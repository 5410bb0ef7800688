/* Stand-in for ViewAnimator (com.github.florent37.viewanimator, not served): the members the app calls, on ObjectAnimator. */
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Keeps only the last rotation, and settings called before it throw; the library's builders accept
 * any order.
 */
public class ViewAnimator {
    private final View view;
    private ObjectAnimator animator;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator rotation(float... values) {
        animator = ObjectAnimator.ofFloat(view, View.ROTATION, values);
        return this;
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimator duration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** -1 repeats for ever. */
    public ViewAnimator repeatCount(int count) {
        animator.setRepeatCount(count < 0 ? ValueAnimator.INFINITE : count);
        return this;
    }

    public ViewAnimator start() {
        animator.start();
        return this;
    }
}
