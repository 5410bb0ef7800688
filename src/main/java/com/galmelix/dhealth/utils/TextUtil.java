/*
 * String helpers: a check for blank or "null" text, thousands grouping, and setters that put
 * possibly null text into a TextView.
 */
package com.galmelix.dhealth.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

public class TextUtil {
    /**
     * 判空方法
     */
    public static boolean isNullOrEmpty(String value) {
        // The literal text "null", with or without surrounding spaces, also counts as empty.
        return (value == null || "".equals(value) || "".equals(value.trim())
                || "null".equals(value) || "null".equals(value.trim()));
    }

    /**
     * 千分位显示
     */
    public static String formatThousands(String str) {
        // Groups digits from the right by reversing, cutting every three characters and reversing
        // back. "1234567" becomes "7654321", then "765,432,1", then "1,234,567".
        String string = new StringBuilder(str).reverse().toString();
        if (string.equals("0")) {
            return string;
        }
        String str2 = "";
        for (int i = 0; i < string.length(); i++) {
            // When the length is a multiple of three the last cut is empty and leaves a trailing
            // comma. For example, "123456" yields "654,321,", which the check below trims.
            if (i * 3 + 3 > string.length()) { //如果最后一段字符串小于3，直接截取
                str2 += string.substring(i * 3, string.length());
                break;
            }
            str2 += string.substring(i * 3, i * 3 + 3) + ",";
        }
        if (str2.endsWith(",")) {
            str2 = str2.substring(0, str2.length() - 1);
        }
        String stry = new StringBuilder(str2).reverse().toString();
        return stry;
    }

    /**
     * 不为空设置文字
     */
    @SuppressLint("SetTextI18n")
    public static void setTextOrEmpty(Object content, TextView tv) {
        if (content != null) {
            // A non-null content must be a String, otherwise the cast throws ClassCastException.
            String strinContent = (String) content;
            tv.setText(strinContent);
        } else {
            tv.setText("");
        }
    }

    /**
     * 不为空设置文字+左侧字符串
     */
    @SuppressLint("SetTextI18n")
    public static void setTextWithPrefix(Object content, TextView tv, String left) {
        if (content != null) {
            String strinContent = (String) content;
            // The prefix is added only to non-empty text, so "" stays "" instead of showing the
            // prefix alone.
            if (!TextUtils.isEmpty(strinContent)) {
                tv.setText(left + strinContent);
            } else {
                tv.setText(strinContent);
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * 不为空设置文字+右侧字符串
     */
    @SuppressLint("SetTextI18n")
    public static void setTextWithSuffix(Object content, TextView tv, String right) {
        if (content != null) {
            String strinContent = (String) content;
            if (!TextUtils.isEmpty(strinContent)) {
                tv.setText(strinContent + right);
            } else {
                tv.setText(strinContent);
            }
        } else {
            tv.setText("");
        }
    }

}
