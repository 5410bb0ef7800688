/*
 * Counts a TextView from one number to another over one second. A ValueAnimator feeds each frame's
 * fraction through DoubleEvaluator, and the listener writes the value as a whole number.
 */
package com.galmelix.dhealth.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.widget.TextView;

import java.text.DecimalFormat;

public class NumberAnimUtils {
    public static void animateNumber(TextView tv_num, double startValue, double endValue) {
        DoubleEvaluator mytextevalutaor = new DoubleEvaluator();
        //获取属性动画实例
        ValueAnimator valueAnimator = ValueAnimator.ofObject(mytextevalutaor, startValue, endValue);
        //设置时间
        valueAnimator.setDuration(1000);
        //更新动画值
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                //获取当前动画的值
                DecimalFormat decimalFormat=new DecimalFormat("#0");
                // The "#0" pattern drops decimals with half-even rounding, so 25.5 shows as "26"
                // and 24.5 as "24".
                String p=decimalFormat.format(animation.getAnimatedValue());//format 返回的是字符串
                //设置动画播放过程中TextView的数值
                tv_num.setText(p + "");
            }
        });
        //开始动画
        valueAnimator.start();
    }

    /**
     * 设置属性动画的过程中，开启属性动画，输入两个值get到过渡值
     */
    static class DoubleEvaluator implements TypeEvaluator<Double> {

        /**
         * Linear interpolation: start 0, end 100 and fraction 0.3 give 30.0.
         */
        public Double evaluate(float fraction, Double startValue, Double endValue) {
            double value = startValue + fraction * (endValue - startValue);

            return value;
        }
    }
}
