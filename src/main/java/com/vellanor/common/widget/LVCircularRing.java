/*
 * Custom view that draws a loading spinner: a full circle in the background color and a 100-degree
 * arc in the bar color. Both are 4-pixel strokes inside a square sized to the smaller measured
 * side. start() runs an endless linear animator whose 0–1 value becomes the arc's start angle,
 * redrawing on every frame, so the arc turns once per second. Detaching stops the animator and
 * records whether it was running, so attaching again restarts it.
 */
package com.vellanor.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.vellanor.common.base.Styleable;

public class LVCircularRing extends View {

    private float measuredSize;//测量大小
    private float inset;//内距
    private float startAngle;//开始角度

    private int bgColor;//背景颜色
    private int barColor;//弧形进度颜色

    private Paint paint;

    public LVCircularRing(Context context) {
        this(context, null);
    }

    public LVCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        measuredSize = 0f;
        inset = 0f;
        startAngle = 0f;
        // These defaults apply when the layout sets no color attribute; both start as the same
        // translucent light grey.
        bgColor = Color.argb(100, 245, 245, 245);
        barColor = Color.argb(100, 245, 245, 245);

        // Attribute values override the defaults, and the array is recycled right after reading
        // them.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, Styleable.LVCircularRing);
        bgColor = mTypedArray.getColor(Styleable.LVCircularRing_bgColor, bgColor);
        barColor = mTypedArray.getColor(Styleable.LVCircularRing_barColor, barColor);
        mTypedArray.recycle();

        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the smaller side; for example, 200x120 gives measuredSize 120, so the ring is
        // centred at (60,60) with radius 55 and sits at the left of a wide view.
        if (getMeasuredWidth() > getMeasuredHeight()) {
            measuredSize = getMeasuredHeight();
        } else {
            measuredSize = getMeasuredWidth();
        }
        // A fixed 5-pixel inset keeps the outer half of the 4-pixel stroke (2 px) inside the
        // view's bounds.
        inset = 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画背景
        paint.setColor(bgColor);
        canvas.drawCircle(measuredSize / 2, measuredSize / 2, measuredSize / 2 - inset, paint);

        //画圆弧
        paint.setColor(barColor);
        // The arc bounds match the background circle, so the arc lies exactly on top of the ring.
        RectF rectF = new RectF(inset, inset, measuredSize - inset, measuredSize - inset);
        // Always sweeps 100 degrees clockwise from startAngle, which the animator advances.
        canvas.drawArc(rectF, startAngle, 100, false, paint);
    }

    ValueAnimator animator;

    private boolean restartOnAttach;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    /**
     * Start animating the loading
     */
    public void start() {
        // Stopping first leaves only one live animator; the new one replaces the old reference.
        stop();
        animate(0f, 1f, 1000);
    }

    /**
     * Stops the animation
     */
    public void stop() {
        // The animator reference is kept after stopping, so later isRunning checks still reach it.
        if (animator != null) {
            clearAnimation();
            animator.setRepeatCount(1);
            animator.cancel();
            animator.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (restartOnAttach) {
            restartOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must be read before stop() cancels the animator, or it would always be false.
        restartOnAttach = animator != null && animator.isRunning();
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Rotates the arc endlessly, one full turn per duration
     */
    private ValueAnimator animate(float start, float end, long duration) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // For example, progress 0.25 gives startAngle 90, so the arc starts at the bottom
                // of the ring.
                startAngle = 360 * progress;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        // A freshly created animator is not running yet, so this check always lets it start.
        if (!animator.isRunning()) {
            animator.start();
        }
        return animator;
    }
}
