/*
 * Draws a six-sided radar chart: grid rings, spokes, a title at each vertex, a data polygon, a
 * solid inner polygon at one third of the radius and an outline of the data polygon. onSizeChanged
 * sets radius and the center that every helper reads, and onDraw stacks the layers back to front.
 * Shapes are built at standard angles and drawn under a -30 degree canvas rotation, and titles are
 * placed unrotated with fixed pixel offsets. Vertex i plots data[i] directly, and no numeric
 * values are written.
 */
package com.galmelix.dhealth.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达图
 */
public class RadarView extends View {

    /**
     * Six vertices give angleStep = 2π/6 ≈ 1.047 rad (60 degrees); data and titles need at least
     * six entries.
     */
    private int sideCount = 6;  //边数
    private float angleStep = (float) (Math.PI * 2 / sideCount); //角度

    /**
     * Stays 0 until onSizeChanged runs, so drawing before layout puts every shape on one point.
     */
    private float radius;//网格最大半径
    /**
     * Divisor that turns a value into a fraction of radius; 0 yields Infinity or NaN coordinates
     * rather than an exception.
     */
    private float maxValue = 100;//数据最大值
    private int centerX;//中心坐标（x...）
    private int centerY;//中心坐标（...y）

    private Paint linePaint;//网格实线画笔
    private Paint borderPaint;//边界画笔
    private Paint textPaint;//文字画笔

    private Paint labelPaint;//顶点文字画笔
    private Paint valuePaint;//数据区域画笔
    private Paint innerPaint;//数据区内框画笔

    private Paint outlinePaint;

    private Paint accentPaint;//数据区域边界画笔
    private Paint highlightPaint;//高亮网格画笔

    /**
     * All zeros, so until setData supplies values the data polygons collapse onto the center.
     */
    private int[] data = {0, 0, 0, 0, 0, 0};
    private String[] titles = {"心理", "饮食", "运动", "习惯", "睡眠", "身体"};

    /**
     * Copied into the paints by initPaints and setStatus; changing only these fields has no
     * visible effect.
     */
    private int fillColor = Color.parseColor("#1A00A3F1");
    private int strokeColor = Color.parseColor("#FF00A3F1");

    /**
     * The shorter constructors chain here, so initPaints runs once before any draw.
     */
    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        //初始化网格实线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#FFF2F2F2"));

        //初始化边界画笔
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(6);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#FFF2F2F2"));

        //初始化数据区域边框画笔
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(strokeColor);

        //初始化高亮网格画笔
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(4);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(strokeColor);

        //初始化文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(36);

        //初始化顶点文字画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.parseColor("#BAD9F1"));
        labelPaint.setTextSize(20);
        //初始化数据区内框画笔
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.parseColor("#ffffff"));
        innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        //初始化数据区域画笔
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(fillColor);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //初始化数据区域边界画笔
        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(strokeColor);
        accentPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=600, h=900 gives radius 300*0.6=180, with the center at (300, 450).
        radius = Math.min(h, w) / 2f * 0.6f;
        centerX = w / 2;
        centerY = h / 2;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inner polygon comes after the data fill and hides its central third; the outline is
        // last so it stays on top.
        drawGrid(canvas);//绘制网格
        drawSpokes(canvas);//绘制网格中间的直线
        drawValueLabels(canvas);//画文字
        drawValuePolygon(canvas);//绘制数据区域
        drawInnerPolygon(canvas);//绘制数据区内框
        drawDataOutline(canvas);
    }

    /**
     * Same math as drawValuePolygon, closed and stroked: data 90 of maxValue 100 puts a vertex at
     * 0.9*radius.
     */
    private void drawDataOutline(Canvas canvas) {
        Path path = new Path();
        float r;
        for (int i = 0; i < sideCount; i++) {
            double value = data[i];
            r = (float) (value / maxValue);
            float x = (float) (centerX + radius * Math.cos(angleStep * i) * r);
            float y = (float) (centerY + radius * Math.sin(angleStep * i) * r);
            if (i == 0) {
                // At i = 0, sin(0) is 0, so centerY is the exact y.
                path.moveTo(x, centerY);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.save();
        // With 60 degree steps and this -30 degree turn, the vertices sit at screen angles -30,
        // 30, 90, 150, 210 and 270 (y points down), so vertex 0 is up-right, vertex 2 is straight
        // below the center and vertex 5 straight above.
        canvas.rotate(-30, centerX, centerY);
        canvas.drawPath(path, outlinePaint);
        canvas.restore();
    }

    /**
     * 绘制网格
     *
     * @param canvas 画布
     */
    private void drawGrid(Canvas canvas) {
        Path path = new Path();
        // Radius 180 split six ways puts the rings at 30, 60, 90, 120, 150 and 180.
        float r = radius / sideCount;//最大半径通过割数份
        for (int i = 1; i <= sideCount; i++) {
            float curR = r * i;//当前半径
            path.reset();
            for (int j = 0; j < sideCount; j++) {
                if (j == 0) {
                    path.moveTo(centerX + curR, centerY);
                } else {
                    //根据半径，计算出蜘蛛丝上每个点的坐标
                    float x = (float) (centerX + curR * Math.cos(angleStep * j));
                    float y = (float) (centerY + curR * Math.sin(angleStep * j));
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.save();
            canvas.rotate(-30, centerX, centerY);
            if (i == sideCount) {// 画最外层
                canvas.drawPath(path, borderPaint);
            } else if (2 == i) {
                // Ring 2 lies at radius*2/6, the same distance as the vertices of
                // drawInnerPolygon.
                canvas.drawPath(path, highlightPaint);
            } else {
                // 画正常网格
                canvas.drawPath(path, linePaint);
            }
            canvas.restore();
        }
    }

    /**
     * 绘制网格中间的直线
     *
     * @param canvas 画布
     */
    private void drawSpokes(Canvas canvas) {
        // Each spoke runs from the center to the outer ring under the grid's rotation, so it meets
        // a ring corner.
        Path path = new Path();
        for (int i = 0; i < sideCount; i++) {
            path.reset();
            path.moveTo(centerX, centerY);
            float x = (float) (centerX + radius * Math.cos(angleStep * i));
            float y = (float) (centerY + radius * Math.sin(angleStep * i));
            path.lineTo(x, y);
            canvas.save();
            canvas.rotate(-30, centerX, centerY);
            canvas.drawPath(path, linePaint);
            canvas.restore();
        }
    }

    /**
     * 绘制文字
     *
     * @param canvas 画布
     */
    private void drawValueLabels(Canvas canvas) {
        // Writes titles[i] with labelPaint, anchored half a font height beyond radius at the
        // unrotated angle, and the canvas is not rotated here. Angles are 0, 1.047, 2.094, π,
        // 4.189 and 5.236 rad: i=0 and i=1 take the two lower-right sub-branches and i=2 the
        // lower-left one. angleStep*3 evaluates in float to slightly above Math.PI, so i=3 takes
        // the first upper-left sub-branch, i=4 the second, and i=5 the upper-right branch.
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        for (int i = 0; i < sideCount; i++) {
            float cX = (float) (centerX + (radius + fontHeight / 2) * Math.cos(angleStep * i));
            float cY = (float) (centerY + (radius + fontHeight / 2) * Math.sin(angleStep * i));
            if (angleStep * i >= 0f && angleStep * i <= Math.PI / 2) {   //右下角
                if (angleStep * i <= 1.0f) {
                    canvas.drawText(titles[i], cX - 10, cY - 70, labelPaint);
                } else {
                    canvas.drawText(titles[i], cX + 70, cY - 50, labelPaint);
                }
            } else if (angleStep * i >= Math.PI / 2 && angleStep * i <= Math.PI) {   //左下角
                // The offset uses the title's measured width, and adds it to both x and y.
                float dis = labelPaint.measureText(titles[i]);
                canvas.drawText(titles[i], cX - dis + 110, cY + dis + 10, labelPaint);
            } else if (angleStep * i >= Math.PI && angleStep * i <= (Math.PI * 3 / 2)) {   //左上角
                if (angleStep * i <= 4.141592653589793) {
                    canvas.drawText(titles[i], (float) (cX + radius * Math.cos(30) - 50), cY + 90, labelPaint);
                } else {
                    canvas.drawText(titles[i], (float) (cX + radius * Math.cos(30) - 130), cY + 70, labelPaint);
                }
            } else if (angleStep * i >= Math.PI * 3 / 2 && angleStep * i <= Math.PI * 2) {    //右上角
                canvas.drawText(titles[i], (float) (cX + radius * Math.sin(30) + 50), cY - 30, labelPaint);
            }
        }
    }

    /**
     * 绘制数据区内框
     *
     * @param canvas 画布
     */
    private void drawInnerPolygon(Canvas canvas) {
        // Fills a fixed polygon at one third of radius, independent of data; fill treats the
        // unclosed path as closed.
        Path path = new Path();
        for (int i = 0; i < sideCount; i++) {
            float x = (float) (centerX + radius * Math.cos(angleStep * i) * 1.0 / 3.0);
            float y = (float) (centerY + radius * Math.sin(angleStep * i) * 1.0 / 3.0);
            if (i == 0) {
                path.moveTo(x, centerY);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.save();
        canvas.rotate(-30, centerX, centerY);
        canvas.drawPath(path, innerPaint);
        canvas.restore();
    }

    /**
     * 绘制数据区域
     *
     * @param canvas 画布
     */
    private void drawValuePolygon(Canvas canvas) {
        // Fills the data area with valuePaint: data[i]/maxValue scales vertex i, so 50 of 100
        // lands at radius/2.
        Path path = new Path();
        float r;
        for (int i = 0; i < sideCount; i++) {
            double value = data[i];
            r = (float) (value / maxValue);
            float x = (float) (centerX + radius * Math.cos(angleStep * i) * r);
            float y = (float) (centerY + radius * Math.sin(angleStep * i) * r);
            if (i == 0) {
                path.moveTo(x, centerY);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.save();
        canvas.rotate(-30, centerX, centerY);
        canvas.drawPath(path, valuePaint);
        canvas.restore();
    }

    /**
     * Stores the reference without redrawing; it needs at least six entries.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Keeps the caller's array with no invalidate, so changes appear on the next draw.
     */
    public void setData(int[] data) {
        this.data = data;
    }

    /**
     * No redraw; the new scale applies from the next onDraw.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Changes only linePaint, so the outer ring and ring 2 keep their own paints.
     */
    public void setMainPaintColor(int color) {
        linePaint.setColor(color);
    }

    /**
     * Statuses 0 to 3 select a fill/stroke pair, and case 3 uses one color for both; any other
     * value keeps the current pair but still reapplies it and redraws, replacing any color given
     * through setValuePaintColor.
     */
    public void setStatus(int status) {
        switch (status) {
            case 0:
                fillColor = Color.parseColor("#1A00A3F1");
                strokeColor = Color.parseColor("#FF00A3F1");
                break;
            case 1:
                fillColor = Color.parseColor("#1AFFC757");
                strokeColor = Color.parseColor("#FFFFC757");
                break;
            case 2:
                fillColor = Color.parseColor("#33FF8F82");
                strokeColor = Color.parseColor("#ffFF8F82");
                break;
            case 3:
                fillColor = Color.parseColor("#EDF7FF");
                strokeColor = Color.parseColor("#EDF7FF");
                break;
        }
        outlinePaint.setColor(strokeColor);
        highlightPaint.setColor(strokeColor);
        accentPaint.setColor(strokeColor);
        valuePaint.setColor(fillColor);
        postInvalidate();
    }

    public void setTextPaintColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Changes the fill directly without updating fillColor, so the next setStatus call overwrites
     * it.
     */
    public void setValuePaintColor(int color) {
        valuePaint.setColor(color);
    }
}
