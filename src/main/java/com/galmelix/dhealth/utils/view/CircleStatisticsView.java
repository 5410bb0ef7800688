/*
 * Draws a donut chart of the given values, or a centred placeholder text when there are none.
 * setItem stores the values, sums them and turns each value into a start angle and a sweep angle.
 * onDraw then fills one wedge per value and covers the middle with a white circle. update calls
 * setItem before setColors, and that order matters because setItem replaces the colors with the
 * default palette. The measured size is always a square of twice the radius.
 */
package com.galmelix.dhealth.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class CircleStatisticsView extends View {

	private float[] values;// 数据 > 0
	private float total;// 数据总数>0
	private float radius = 100f;
	/**
	 * onDraw parses colors[i] for every value index, so there must be at least as many entries as
	 * values.
	 */
	private String colors[];
	/**
	 * 百分比数据
	 */
	private float[] percents;
	private float[] startAngles; // 开始位置的度数
	private float[] sweepAngles;// 横扫的角度数
	private static final String[] DEFAULT_COLORS = { "#ff80FF", "#ffFF00", "#6A5ACD", "#20B2AA", "#00BFFF", "#CD5C5C",
			"#8B658B", "#CD853F", "#006400", "#FF4500", "#D8BFD8", "#4876FF", "#FF00FF", "#FF83FA", "#0000FF",
			"#363636", "#FFDAB9", "#90EE90", "#8B008B", "#00BFFF", "#00FF00", "#006400", "#00FFFF", "#668B8B",
			"#000080", "#008B8B" };

	public CircleStatisticsView(Context context) {
		super(context);
		new DecimalFormat("##0.00");
	}

	public CircleStatisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new DecimalFormat("##0.00");
	}

	public CircleStatisticsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new DecimalFormat("##0.00");
	}

	/**
	 * This does not request a layout or redraw; the new radius is used on the next measure and
	 * draw.
	 */
	public void setRadius(float r) {
		radius = r;
	}

	public void setItem(float[] data) {
		values = data;
		// With null or empty data the old total and angles are kept, but onDraw checks values
		// first and draws the placeholder.
		if (data != null && data.length > 0) {
			computeTotal();
			computeAngles();
			// This overwrites any colors set earlier, so custom colors must be applied after
			// setItem.
			colors = DEFAULT_COLORS;
		}

	}
	public void update(float[] data,String[] colors,DataListener listener) {
		setItem(data);
		setColors(colors);
		refresh();
	}
	
	/**
	 * 设置几种颜色,只能指定数据长度的颜色
	 */
	public void setColors(String[] colors) {
		if(colors!=null && colors.length>0) {
			this.colors = colors;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float letftop = 0, rightbottom = radius * 2f, centerXY = radius;
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		if (values == null || values.length == 0) {
			paint.setTextSize(radius / 4);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.parseColor("#000000"));
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// 二分之一数值
			float hfTextSize = (fontMetrics.bottom - fontMetrics.top) / 2;
			float hfBaseLine = fontMetrics.bottom;
			// 相差值
			float difValue = hfTextSize - hfBaseLine;
			// Moves the baseline so the text's vertical middle sits on the centre. For example,
			// with top -30 and bottom 8, hfTextSize is 19, difValue is 11 and the baseline is
			// centerXY + 11.
			float baseLineHight = centerXY + difValue;
			canvas.drawText("暂无", centerXY, baseLineHight, paint);
			return;
		}

		// 创建一个矩形
		RectF oval = new RectF(letftop, letftop, rightbottom, rightbottom);
		for (int i = 0; i < values.length; i++) {
			paint.setColor(Color.parseColor(colors[i]));
			// 绘制扇形
			canvas.drawArc(oval, startAngles[i], sweepAngles[i], true, paint);
		}

		/**设置空心圆**/
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#ffffff"));
		// The white disc has 5/6 of the radius, so with a radius of 100 a ring about 16.7 px wide
		// remains.
		canvas.drawCircle(centerXY, centerXY, radius * 5f / 6f, paint);
	}

	/**
	 * 计算数据的总数
	 */
	private void computeTotal() {
		total = 0;
		for (float i : values) {
			total += i;
		}
	}

	/**
	 * 计算角度
	 */
	private void computeAngles() {
		if (values == null || values.length <= 0) {
			return;
		}
		float value = 0;
		percents = new float[values.length];
		startAngles = new float[values.length];
		sweepAngles = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			// Each share is value / total; for example, values {1, 3} give a total of 4 and shares
			// 0.25 and 0.75.
			percents[i] = (float) (values[i] * 1.0 / total * 1.0);
		}

		// Start angles accumulate the earlier sweeps, beginning at 0 (the 3 o'clock position). For
		// {1, 3} the starts are 0 and 90 and the sweeps are 90 and 270.
		for (int i = 0; i < percents.length; i++) {
			if (i == 1) {
				value = percents[i - 1] * 360;
			} else if (i > 1) {
				value += percents[i - 1] * 360;
			}
			startAngles[i] = value;
			sweepAngles[i] = percents[i] * 360;
		}
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure is called and its result is then replaced by the fixed 2·radius square,
		// whatever the parent's specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float widthHeight = radius * 2f;
		setMeasuredDimension((int)widthHeight, (int)widthHeight);
	}

	public interface DataListener{
	}
	
}
