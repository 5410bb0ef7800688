/*
 * Draws a five-sided radar chart: concentric grid rings, spokes, a number and a title at each
 * vertex, a data polygon scaled by data/maxValue, a solid inner polygon at one third of the
 * radius, and an outline of the data polygon on top. onSizeChanged sets radius and the center,
 * which every draw helper reads, so the chart only has real geometry after the first layout.
 * onDraw stacks the layers back to front. Shapes are built at standard angles and drawn under a
 * -90 degree canvas rotation, while all text is drawn unrotated at fixed pixel offsets. Setters
 * swap data, titles, scale and paint colors, and only setStatus requests a redraw.
 */
package com.galmelix.dhealth.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 雷达图
 */
public class RadarOldView extends View {

    /**
     * Drives every loop and the angle step; data and titles need at least this many entries or
     * drawing throws ArrayIndexOutOfBoundsException.
     */
    private int sideCount = 5;  //边数
    /**
     * Computed once from the initial sideCount: 2π/5 ≈ 1.2566 rad (72 degrees) between
     * neighbouring vertices; nothing in the class reassigns sideCount.
     */
    private float angleStep = (float) (Math.PI * 2 / sideCount); //角度

    /**
     * Stays 0 until onSizeChanged runs, so a draw before layout collapses every shape onto one
     * point.
     */
    private float radius;//网格最大半径
    /**
     * Divisor that turns a value into a fraction of radius: 50 of 100 puts a vertex at radius/2.
     * Values above it reach past the outer ring, and 0 yields Infinity or NaN coordinates rather
     * than an exception.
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

    private int[] data = {10, 20, 30, 40, 50};
    private String[] titles = {"心理", "生理", "疾病", "生活", "身体"};

    /**
     * fillColor feeds valuePaint, and strokeColor feeds outlinePaint, highlightPaint and
     * accentPaint, both in initPaints and again in setStatus; assigning these fields alone changes
     * nothing on screen.
     */
    private int fillColor = Color.parseColor("#1A00A3F1");
    private int strokeColor = Color.parseColor("#FF00A3F1");

    /**
     * The other two constructors chain here, so initPaints runs once per instance before any draw.
     */
    public RadarOldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public RadarOldView(Context context) {
        this(context, null);
    }

    public RadarOldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Creates each paint once; the setters later mutate these same objects, so a color change
     * reaches every element drawn with that paint.
     */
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
        borderPaint.setStrokeWidth(10);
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
        textPaint.setTextSize(48);

        //初始化顶点文字画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setTextSize(32);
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
        // Takes 60% of half the shorter side: w=1000, h=800 gives 400*0.6=240, with the center at
        // (500, 400).
        radius = Math.min(h, w) / 2f * 0.6f;

        centerX = w / 2;
        centerY = h / 2;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: the inner polygon is filled after the data fill and hides the central
        // third of it and of the grid, and the outline is drawn last so it stays on top of both.
        drawGrid(canvas);//绘制网格
        drawSpokes(canvas);//绘制网格中间的直线
        drawValueLabels(canvas);//画文字
        drawTitles(canvas);//画直线外的文字
        drawValuePolygon(canvas);//绘制数据区域
        drawInnerPolygon(canvas);//绘制数据区内框
        drawDataOutline(canvas);
    }

    /**
     * Same vertex math as drawValuePolygon, but the path is closed and stroked with outlinePaint.
     * Vertex i sits at angle i*angleStep and distance radius*value/maxValue, with value taken from
     * getPreviousValue(i).
     */
    private void drawDataOutline(Canvas canvas) {
        Path path = new Path();
        float r;
        for (int i = 0; i < sideCount; i++) {
            double value = getPreviousValue(i);
            r = (float) (value / maxValue);
            float x = (float) (centerX + radius * Math.cos(angleStep * i) * r);
            float y = (float) (centerY + radius * Math.sin(angleStep * i) * r);
            if (i == 0) {
                // At i = 0 the angle is 0, so sin is 0 and y equals centerY; x still carries the
                // scaled value.
                path.moveTo(x, centerY);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.save();
        // Rotating -90 degrees about the center turns angle 0 (pointing right) to point up; with
        // Android's downward y axis, increasing angles then run clockwise on screen.
        canvas.rotate(-90, centerX, centerY);
        canvas.drawPath(path, outlinePaint);
        canvas.restore();
    }

    /**
     * 绘制网格
     *
     * @param canvas 画布
     */
    private void drawGrid(Canvas canvas) {
        // One Path is reused for sideCount nested rings at even spacing: with radius 240 and five
        // sides, rings sit at 48, 96, 144, 192 and 240.
        Path path = new Path();
        float r = radius / sideCount;//最大半径通过割数份
        for (int i = 1; i <= sideCount; i++) {
            float curR = r * i;//当前半径
            // Clears the previous ring; without it each ring would redraw all the smaller ones
            // too.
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
            canvas.rotate(-90, centerX, centerY);
            // The outermost ring uses the wide borderPaint and ring 2 (at 2/5 of radius) the
            // strokeColor highlightPaint; all others use linePaint.
            if (i == sideCount) {// 画最外层
                canvas.drawPath(path, borderPaint);
            } else if (2 == i) {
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
        // Draws one line per vertex from the center to the outer ring, under the same rotation as
        // the grid so the spokes meet its corners.
        Path path = new Path();
        for (int i = 0; i < sideCount; i++) {
            path.reset();
            path.moveTo(centerX, centerY);
            float x = (float) (centerX + radius * Math.cos(angleStep * i));
            float y = (float) (centerY + radius * Math.sin(angleStep * i));
            path.lineTo(x, y);
            canvas.save();
            canvas.rotate(-90, centerX, centerY);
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
        // Writes data[i] near vertex i with textPaint. The anchor is half a font height beyond
        // radius at the unrotated angle, and the canvas is not rotated here, so each branch adds
        // fixed pixel offsets to the anchor.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        for (int i = 0; i < sideCount; i++) {
            float cX = (float) (centerX + (radius + fontHeight / 2) * Math.cos(angleStep * i));
            float cY = (float) (centerY + (radius + fontHeight / 2) * Math.sin(angleStep * i));
            Log.e("radarview", angleStep * i + "::::" + Math.PI);
            // With five sides the angles are 0, 1.257, 2.513, 3.770 and 5.027 rad: i=0 takes the
            // first inner branch (≤ 1.0), i=1 the second, i=2 the lower-left branch, i=3 the first
            // upper-left sub-branch and i=4 the upper-right branch. An angle on a shared bound
            // takes only the first matching branch.
            if (angleStep * i >= 0f && angleStep * i <= Math.PI / 2) {   //右下角
                if (angleStep * i <= 1.0f) {
                    canvas.drawText(valueText(i), cX - 30, cY - 50, textPaint);
                } else {
                    canvas.drawText(valueText(i), cX + 20, cY - 10, textPaint);
                }
            } else if (angleStep * i >= Math.PI / 2 && angleStep * i <= Math.PI) {   //左下角
                // The offset uses the measured width of titles[i], not of the number, and adds
                // that same width to y.
                float dis = textPaint.measureText(titles[i]);
                canvas.drawText(valueText(i), cX - dis + 150, cY + dis + 10, textPaint);
            } else if (angleStep * i >= Math.PI && angleStep * i <= (Math.PI * 3 / 2)) {   //左上角
                if (angleStep * i <= 4.141592653589793) {
                    canvas.drawText(valueText(i), (float) (cX + radius * Math.cos(30) - 145), cY + 115, textPaint);
                } else {
                    canvas.drawText(valueText(i), (float) (cX + radius * Math.cos(30) - 180), cY + 185, textPaint);
                }
            } else if (angleStep * i >= Math.PI * 3 / 2 && angleStep * i <= Math.PI * 2) {    //右上角
                canvas.drawText(valueText(i), (float) (cX + 120 + radius * Math.sin(30)), cY - 10, textPaint);
            }
        }
    }

    /**
     * Concatenation turns the int into its decimal text, e.g. 40 becomes "40".
     */
    private String valueText(int i) {
        return "" + data[i];
    }

    /**
     * Returns the value one index back, wrapping: i=0 reads data[sideCount-1] and i=3 reads
     * data[2]. Both data polygons use it, so the shape at vertex i reflects data[i-1], while
     * drawValueLabels prints data[i] there.
     */
    private int getPreviousValue(int i) {
        if (i == 0) {
            return data[sideCount - 1];
        } else {
            return data[i - 1];
        }
    }

    /**
     * 绘制文字
     *
     * @param canvas 画布
     */
    private void drawTitles(Canvas canvas) {
        // Uses the same quadrant scheme as drawValueLabels, but with titles[i], labelPaint and its
        // own offsets.
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        for (int i = 0; i < sideCount; i++) {
            float cX = (float) (centerX + (radius + fontHeight / 2) * Math.cos(angleStep * i));
            float cY = (float) (centerY + (radius + fontHeight / 2) * Math.sin(angleStep * i));

            if (angleStep * i >= 0f && angleStep * i <= Math.PI / 2) {   //右下角
                if (angleStep * i <= 1.0f) {
                    canvas.drawText(titles[i], cX - 30, cY - 100, labelPaint);
                } else {
                    canvas.drawText(titles[i], cX + 40, cY + 50, labelPaint);
                }
            } else if (angleStep * i >= Math.PI / 2 && angleStep * i <= Math.PI) {   //左下角
                float dis = labelPaint.measureText(titles[i]);
                canvas.drawText(titles[i], cX - dis + 120, cY + dis + 90, labelPaint);
            } else if (angleStep * i >= Math.PI && angleStep * i <= (Math.PI * 3 / 2)) {   //左上角
                if (angleStep * i <= 4.141592653589793) {
                    canvas.drawText(titles[i], (float) (cX + radius * Math.cos(30) - 140), cY + 60, labelPaint);
                } else {
                    canvas.drawText(titles[i], (float) (cX + radius * Math.cos(30) - 240), cY + 125, labelPaint);
                }
            } else if (angleStep * i >= Math.PI * 3 / 2 && angleStep * i <= Math.PI * 2) {    //右上角
                canvas.drawText(titles[i], (float) (cX + 135 + radius * Math.sin(30)), cY - 70, labelPaint);
            }
        }
    }


    /**
     * 绘制数据区内框
     *
     * @param canvas 画布
     */
    private void drawInnerPolygon(Canvas canvas) {
        // Fills a fixed polygon at one third of radius with innerPaint, independent of data; fill
        // treats the unclosed path as closed.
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
        canvas.rotate(-90, centerX, centerY);
        canvas.drawPath(path, innerPaint);
        canvas.restore();
    }

    /**
     * 绘制数据区域
     *
     * @param canvas 画布
     */
    private void drawValuePolygon(Canvas canvas) {
        // Fills the data area with valuePaint, scaled as in drawDataOutline: value 50 of maxValue
        // 100 puts that vertex at radius/2.
        Path path = new Path();
        float r;
        for (int i = 0; i < sideCount; i++) {
            double value = getPreviousValue(i);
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
        canvas.rotate(-90, centerX, centerY);
        canvas.drawPath(path, valuePaint);
        canvas.restore();
    }

    /**
     * Keeps the caller's array and does not redraw; it needs at least sideCount entries.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Stores the array reference without invalidating, so new values, and later edits to the same
     * array, appear on the next draw.
     */
    public void setData(int[] data) {
        this.data = data;
    }

    /**
     * Does not redraw; the new scale applies from the next onDraw.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Changes only linePaint, the inner rings and spokes; the outer ring and ring 2 keep their own
     * paints.
     */
    public void setMainPaintColor(int color) {
        linePaint.setColor(color);
    }

    /**
     * Status 0, 1 or 2 selects a fill/stroke pair; any other value keeps the current pair but
     * still reapplies it. It overwrites any color given through setValuePaintColor, then requests
     * a redraw.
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
        }
        outlinePaint.setColor(strokeColor);
        highlightPaint.setColor(strokeColor);
        accentPaint.setColor(strokeColor);
        valuePaint.setColor(fillColor);
        postInvalidate();
    }

    /**
     * Affects only the vertex numbers, and requests no redraw.
     */
    public void setTextPaintColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Sets the fill directly without updating fillColor, so the next setStatus call replaces it.
     */
    public void setValuePaintColor(int color) {
        valuePaint.setColor(color);
    }
}
