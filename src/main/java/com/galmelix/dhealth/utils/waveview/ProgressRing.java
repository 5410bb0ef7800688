/*
 * Draws a ring-shaped progress indicator: the covered part of the arc is a gradient from
 * startColor to endColor, and the rest is a track with its own gradient. The constructor reads
 * colors, angles and stroke width from attributes. onMeasure then fits the arc bounds inside the
 * padding. onDraw paints the track and then the progress from the shared animatedProgress field,
 * and the track is drawn first so the progress arcs sit on top. When animation is on, onDraw moves
 * animatedProgress toward progress by one step per redraw. interpolateColor supplies every
 * per-degree color.
 */
package com.galmelix.dhealth.utils.waveview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmelix.dhealth.Styleables;

public class ProgressRing extends View {
    private int startColor;
    private int endColor;
    private int trackColor;
    private int trackStartColor;
    private int trackEndColor;
    private int progress;
    /**
     * The value actually drawn, which trails progress by whole steps while animating.
     */
    private int animatedProgress;
    private Paint trackPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
    private Paint progressPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
    private float strokeWidth;
//    弧线边界
    private RectF arcBounds;
    private int startAngle;
    private int sweepAngle;
//    动画
    private boolean animated;
//    圆的宽高
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Degrees of arc per progress step, so progress is treated as 0 to 100; with the default sweep
     * of 360 this is 3.6, so progress 50 covers 180 degrees.
     */
    private float degreesPerStep;
//    初始化属性
    public ProgressRing(Context context, AttributeSet attrs) {
        super(context, attrs);
//      1.读取属性,获取属性数据
        TypedArray ta=context.obtainStyledAttributes(attrs, Styleables.ProgressRing);
        // Indexes are positions in Styleables.ProgressRing. The fallbacks mean an unset endColor
        // equals startColor, and unset track start or end colors equal trackColor.
        startColor=ta.getColor(5,0xffffff00);
        endColor=ta.getColor(4,startColor);
        trackColor=ta.getColor(2,0xffcccccc);
        trackStartColor=ta.getColor(1,trackColor);
        trackEndColor=ta.getColor(0,trackColor);
        progress=ta.getInt(3,0);
        strokeWidth=ta.getDimension(6,8);
        startAngle=ta.getInt(8,-90);
        sweepAngle=ta.getInt(9,360);
        animated=ta.getBoolean(7,true);
        ta.recycle();
        degreesPerStep= (float) (sweepAngle/100.0);
//      2.设置画笔
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
//        3.计算视图大小
        measuredWidth=getMeasuredWidth();
        measuredHeight=getMeasuredHeight();
//  计算弧线的边界RecF
        if(arcBounds==null){
            arcBounds = new RectF();
        }
        // The stroke is centered on the arc path, so insetting by half its width keeps it inside
        // the view; for example a width of 8 insets by 4 on each side, on top of the padding.
        float halfProgressWidth = strokeWidth/2;
        arcBounds.set(
                halfProgressWidth+getPaddingLeft(), halfProgressWidth+getPaddingTop(),
                measuredWidth-halfProgressWidth-getPaddingRight(), measuredHeight-halfProgressWidth-getPaddingBottom()
        );

    }
//  4.绘制
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!animated){
            // Without animation, the drawn value jumps straight to the target.
            animatedProgress=progress;
        }
//        绘制进度条轨道
        drawTrack(canvas);
//        绘制进度条
        drawProgress(canvas);
        // Each frame advances one step and schedules another draw until the target is reached.
        // animatedProgress counts up or down toward progress.
        if(animatedProgress<progress){
//            5.帧动画
            animatedProgress++;
            postInvalidate();
        } else if(animatedProgress>progress){
            animatedProgress--;
            // postInvalidate requests another onDraw, so moving from 0 to 75 takes 75 redraws.
            postInvalidate();
        }

    }

    private void drawTrack(Canvas canvas) {
    // trackAngle is the midpoint of the sweep, using integer division before widening to float.
    float trackAngle = sweepAngle/2;
    int degrees = sweepAngle;
        // Walks backward from the end of the sweep to the point where progress ends, drawing
        // one-degree arcs so that each segment can have its own color.
        for (;degrees > (int)(animatedProgress*degreesPerStep);degrees--){
            if (degrees-trackAngle > 0){
                // Past the midpoint, the color blends trackStartColor toward trackEndColor; with a
                // sweep of 360, degree 270 gives a fraction of (270-180)/180 = 0.5.
                trackPaint.setColor(interpolateColor((degrees-trackAngle)/trackAngle, trackStartColor, trackEndColor));
        }
            else {
                // Before the midpoint, the color blends toward trackColor as the arc nears the
                // start; degree 90 gives (180-90)/180 = 0.5.
                trackPaint.setColor(interpolateColor((trackAngle-degrees)/trackAngle, trackStartColor, trackColor));
            }
            canvas.drawArc(arcBounds, startAngle+degrees, 1, false, trackPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
    int degreesF = (int)(animatedProgress*degreesPerStep);
    // The loop is inclusive, so one segment is drawn even at zero progress. In that case 0f/0f is
    // NaN, every channel casts to 0, and the arc is fully transparent.
    for(int degrees = 0;degrees<=degreesF;degrees++){
        progressPaint.setColor(interpolateColor((float)degrees/(float)degreesF, startColor, endColor));
        canvas.drawArc(arcBounds, startAngle+degrees, 1, false, progressPaint);
        }
    }
    public void setProgress(int progress){
        this.progress = progress;
        this.invalidate();
    }
    /**
     * Only stores the color, so it shows on the next redraw, since no redraw is requested here.
     */
    public void setSartColor(int startColor) {
        this.startColor = startColor;
    }
    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }
    public int getProgress(){
        return this.progress;
    }
//    颜色渐变
    public int interpolateColor(float fraction, int startValue, int endValue) {
        // Only values above 1 are clamped; each channel is then blended linearly, so 0.5 between
        // red 0 and red 200 gives 100.
        if (fraction > 1){
        fraction = 1f;
        }

        int startA = Color.alpha(startValue);
        int startR = Color.red(startValue);
        int startB = Color.blue(startValue);
        int startG = Color.green(startValue);

        int endA = Color.alpha(endValue);
        int endR = Color.red(endValue);
        int endB = Color.blue(endValue);
        int endG = Color.green(endValue);

        int differenceA = endA-startA;
        int differenceR = endR-startR;
        int differenceB = endB-startB;
        int differenceG = endG-startG;

        int currentA = (int)(startA+differenceA*fraction);
        int currentR = (int)(startR+differenceR*fraction);
        int currentB = (int)(startB+differenceB*fraction);
        int currentG = (int)(startG+differenceG*fraction);

        return Color.argb(currentA, currentR, currentG, currentB);
    }






}
