/*
 * Draws a capsule-shaped progress bar: the track color fills the whole view, and the progress
 * color covers a left part sized by progress over maxProgress. Size comes from onMeasure and
 * onSizeChanged, and each setter stores its value and then invalidates so onDraw repaints with the
 * shared paint.
 */
package com.galmelix.dhealth.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

public class RoundedProgressBar extends View{
    Paint paint;
    Xfermode xfermode;
    private int viewWidth,viewHeight;
    private int maxProgress = 100; //最大进度
    private int progress = 0;
    private String progressColor, trackColor;

    public RoundedProgressBar(Context context) {
        this(context, null);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundResource(0);

        // SRC_ATOP keeps progress pixels only where the track was already drawn, so the progress
        // takes on the track's rounded outline.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        paint = new Paint();
        paint.setFilterBitmap(false);
        trackColor = "#FFFFFF";
        progressColor = "#E0F4FD";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //初始化测量宽高
        viewWidth=this.getMeasuredWidth();
        viewHeight=this.getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //计算当前进度画布宽带
        int progressWidth = (int) ((progress*1f/maxProgress*viewWidth)+0.5f);

        //离屏缓存
        int saveLayer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        //先画底部矩形
        paint.setColor(Color.parseColor(trackColor));
        RectF track = new RectF(0,0,viewWidth,viewHeight);
        // A corner radius of half the height turns both ends into full semicircles.
        canvas.drawRoundRect(track,viewHeight/2,viewHeight/2,paint);

        //再画上层矩形
        //取两层绘制交集。
        paint.setXfermode(xfermode);
        paint.setColor(Color.parseColor(progressColor));
        // The rect is as wide as the track but shifted left so its right edge sits at
        // progressWidth. For example, progress 30 of 100 on a 200px view gives 60.5, truncated to
        // 60, and a rect from -140 to 60; its left cap falls outside the track and is dropped.
        RectF progress = new RectF(progressWidth-viewWidth,0,progressWidth,viewHeight);
        canvas.drawRoundRect(progress,viewHeight/2,viewHeight/2,paint);

        // The paint is reused, so the mode is cleared before the next frame draws the track.
        paint.setXfermode(null);
        canvas.restoreToCount(saveLayer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        this.invalidate();
    }

    public void setProgress(int progress) {
        // Together with the next line, this clamps the value into 0..maxProgress, so 150 with the
        // default max becomes 100.
        this.progress = progress>=0?progress:0;
        this.progress = this.progress<=maxProgress?this.progress:maxProgress;
        this.invalidate();
    }

    public void setMaxProgress(int maxProgress){
        this.maxProgress = maxProgress;
        this.invalidate();
    }

}
