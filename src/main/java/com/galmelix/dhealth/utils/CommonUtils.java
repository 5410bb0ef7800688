/*
 * Stateless static helpers for an Android UI. They cover dp-to-pixel and screen-width conversion,
 * decimal rounding, date re-formatting, and escaping of the HTTP user agent. Fixed lookup tables
 * map short codes or names to drawable resource ids and Chinese labels. getWeekdayName turns
 * today's date into a weekday label. No method keeps state or depends on another being called
 * first.
 */
package com.galmelix.dhealth.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.galmelix.dhealth.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before the cast rounds to the nearest pixel for positive sizes: 10 dp at
        // density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static double roundDouble(double d, int newScale) {
        // new BigDecimal(double) takes the exact binary value, so HALF_DOWN only applies to true
        // ties. 2.5 at scale 0 gives 2. 2.675 is stored slightly below its decimal form, so at
        // scale 2 it gives 2.67.
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(newScale, RoundingMode.HALF_DOWN);
        return bigDecimal.doubleValue();
    }

    public static float roundFloat(double d, int newScale) {
        BigDecimal bigDecimal = new BigDecimal(d);
        // Unlike roundDouble, ties round up: 2.5 at scale 0 gives 3, and 0.125 at scale 2 gives
        // 0.13.
        bigDecimal = bigDecimal.setScale(newScale, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * The input is parsed and re-formatted with the same pattern, which normalises its shape.
     * Single-digit fields gain zero padding, and text after the matched part is dropped. If
     * parsing fails, the stack trace is printed and an empty string is returned instead of
     * throwing.
     */
    public static String reformatDate(String str, String styleInterface) {
        SimpleDateFormat formatter = new SimpleDateFormat(styleInterface);
        Date date = null;
        try {
            date = formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? "" : formatter.format(date);
    }

    public static void measureView(View v) {
        // UNSPECIFIED places no limit on the view, so after this call getMeasuredWidth and
        // getMeasuredHeight report the size the view wants. This is useful before it has been laid
        // out.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
    }

    public static int getScreenWidth(Activity context) {
        WindowManager wm = context.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Reads the default display's metrics, so the width is in physical pixels for the current
        // orientation.
        return outMetrics.widthPixels;
    }

    public static String getEscapedUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        // This requires the http.agent system property to be set; a null value would throw at
        // agent.length().
        String agent = System.getProperty("http.agent");
        for (int i = 0, length = agent.length(); i < length; i++) {
            char c = agent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                userAgent.append(String.format("\\u%04x", (int) c));
            } else {
                userAgent.append(c);
            }
        }
        return userAgent.toString();
    }

    /**
     * Maps the sys_00 to sys_10 system codes and the lo_00 to lo_06 region codes to icons. Any
     * other code returns the skin icon, the same as sys_00. A null code throws
     * NullPointerException in the string switch.
     */
    public static int getBodyIconRes(String code) {
        int sysImg = R.drawable.icon_skin;
        sysImg = switch (code) {
            case "sys_00" -> //皮肤
                    R.drawable.icon_skin;
            case "sys_01" -> //肌肉
                    R.drawable.icon_muscle;
            case "sys_02" -> //关节
                    R.drawable.icon_joints;
            case "sys_03" -> //神经
                    R.drawable.icon_nerve;
            case "sys_04" -> //淋巴
                    R.drawable.icon_lymphatic;
            case "sys_05" -> //呼吸
                    R.drawable.icon_breathing;
            case "sys_06" -> //生殖
                    R.drawable.icon_reproductive;
            case "sys_07" -> //动脉
                    R.drawable.icon_artery;
            case "sys_08" -> //静脉
                    R.drawable.icon_intravenous;
            case "sys_09" -> //消化
                    R.drawable.icon_digestion;
            case "sys_10" -> //骨学
                    R.drawable.icon_osteology;
            case "lo_00" -> //头颈部
                    R.drawable.icon_head;
            case "lo_01" -> //胸部
                    R.drawable.icon_chest;
            case "lo_02" -> //上肢部
                    R.drawable.icon_upper_limb;
            case "lo_03" -> //下肢部
                    R.drawable.icon_legs;
            case "lo_04" -> //盆部会阴
                    R.drawable.icon_pelvic;
            case "lo_05" -> //腹部
                    R.drawable.icon_abdomen;
            case "lo_06" -> //脊柱区
                    R.drawable.icon_spine;
            default -> sysImg;
        };
        return  sysImg;
    }

    /**
     * Uses the same code set as getBodyIconRes, but returns a Chinese label. An unknown code
     * returns "淋巴", which is indistinguishable from the result for sys_04.
     */
    public static String getBodyPartName(String code) {
        String part = "淋巴";
        part = switch (code) {
            case "sys_00" -> "皮肤";
            case "sys_01" -> "肌肉";
            case "sys_02" -> "关节";
            case "sys_03" -> "神经";
            case "sys_04" -> "淋巴";
            case "sys_05" -> "呼吸";
            case "sys_06" -> "生殖";
            case "sys_07" -> "动脉";
            case "sys_08" -> "静脉";
            case "sys_09" -> "消化";
            case "sys_10" -> "骨学";
            case "lo_00" -> "头颈部";
            case "lo_01" -> "胸部";
            case "lo_02" -> "上肢部";
            case "lo_03" -> "下肢部";
            case "lo_04" -> "盆部会阴";
            case "lo_05" -> "腹部";
            case "lo_06" -> "脊柱区";
            default -> part;
        };
        return part;
    }

    /**
     * Covers the base_, data_ and report_ code groups. Any unrecognised code falls back to the
     * weight icon, the same as base_00.
     */
    public static int getReportIconRes(String code) {
        int sysImg = R.drawable.icon_weight;
        sysImg = switch (code) {
            case "base_00" -> //体重
                    R.drawable.icon_weight;
            case "base_01" -> //睡眠
                    R.drawable.icon_sleep;
            case "base_02" -> //健康习惯
                    R.drawable.icon_healthy_habits;
            case "base_03" -> //运动记录
                    R.drawable.icon_motion_records;
            case "data_00" -> //心率
                    R.drawable.icon_heart_rate;
            case "data_01" -> //血压
                    R.drawable.icon_bloodpressure;
            case "data_02" -> //血糖
                    R.drawable.blood_sugar;
            case "data_03" -> //腰围
                    R.drawable.icon_waist_circumference;
            case "data_04" -> //体温
                    R.drawable.icon_bodytemperature;
            case "report_00" -> //添加报告
                    R.drawable.icon_add_the_report;
            case "report_01" -> //srh
                    R.drawable.icon_srh;
            case "report_02" -> //PDF 报告查看
                    R.drawable.pdf_load;
            default -> sysImg;
        };
        return  sysImg;
    }

    /**
     * Keys are full Chinese system names and must match exactly. For example, "骨关节" matches but
     * "关节" does not. Unmatched names get the pelvic-viscera icon, the same as "盆部内脏".
     */
    public static int getSysIconRes(String sysName) {
        int sysImg = R.drawable.sys_icon_basinofvisceral;
        sysImg = switch (sysName) {
            case "皮肤" -> R.drawable.sys_icon_skin;
            case "肌肉" -> R.drawable.sys_icon_muscle;
            case "骨关节" -> R.drawable.sys_icon_articulatio;
            case "神经系统" -> R.drawable.sys_icon_nerve;
            case "循环系统" -> R.drawable.sys_icon_cycle;
            case "淋巴系统" -> R.drawable.sys_icon_lymphatic;
            case "呼吸系统" -> R.drawable.sys_icon_breathing;
            case "消化系统" -> R.drawable.sys_icon_digestion;
            case "内分泌系统" -> R.drawable.sys_icon_endocrine;
            case "泌尿系统" -> R.drawable.sys_icon_urinary;
            case "生殖系统" -> R.drawable.sys_icon_reproductive;
            case "口腔" -> R.drawable.sys_icon_oral;
            case "眼" -> R.drawable.sys_icon_eyes;
            case "耳鼻喉" -> R.drawable.sys_icon_ear;
            case "过敏史" -> R.drawable.sys_icon_allergy;
            case "疾病史" -> R.drawable.sys_icon_disease;
            case "家族史" -> R.drawable.sys_icon_family;
            case "免疫系统" -> R.drawable.sys_icon_immune;
            case "肿瘤" -> R.drawable.sys_icon_tumor;
            case "乳腺" -> R.drawable.sys_icon_mammary_gland;
            case "手术史" -> R.drawable.sys_icon_surgery;
            case "血管系统" -> R.drawable.sys_icon_blood_vessels;
            case "血液系统" -> R.drawable.sys_icon_blood;
            case "用药史" -> R.drawable.sys_icon_medication;
            case "运动系统" -> R.drawable.sys_icon_movement;
            case "胸部内脏" -> R.drawable.sys_icon_chest_internal;
            case "腹部内脏" -> R.drawable.sys_icon_abdominal_organs;
            case "盆部内脏" -> R.drawable.sys_icon_basinofvisceral;
            default -> sysImg;
        };
        return  sysImg;
    }

    /**
     * Keys are case-sensitive and matched exactly, including the trailing underscore in "kidney_"
     * and "Reproduction_". Unmatched keys get sys_icon_others, the same as "otherDisease".
     */
    public static int getNewSysIconRes(String sysName) {
        int sysImg = R.drawable.sys_icon_others;
        sysImg = switch (sysName) {
            case "skin" -> R.drawable.sys_icon_skin_new;
            case "nerve" -> R.drawable.sys_icon_nerve_new;
            case "heart" -> R.drawable.sys_icon_cycle_new;
            case "lymph" -> R.drawable.sys_icon_lymphatic;
            case "lung" -> R.drawable.sys_icon_breathing_new;
            case "stomach" -> R.drawable.sys_icon_digestion_new;
            case "incretion" -> R.drawable.sys_icon_endocrine_new;
            case "kidney_" -> R.drawable.sys_icon_urinary_new;
            case "Reproduction_" -> R.drawable.sys_icon_reproductive_new;
            case "oral" -> R.drawable.sys_icon_oral_new;
            case "eye" -> R.drawable.sys_icon_eyes_new;
            case "earv" -> R.drawable.sys_icon_ear_new;
            case "healthHistory" -> R.drawable.sys_icon_healthy_new;
            case "mianyi" -> R.drawable.sys_icon_immune_new;
            case "zhongLiu" -> R.drawable.sys_icon_tumor_new;
            case "ruXian" -> R.drawable.sys_icon_mammary_gland_new;
            case "vascular" -> R.drawable.sys_icon_blood_vessels_new;
            case "blood" -> R.drawable.sys_icon_blood_new;
            case "generalStatus" -> R.drawable.sys_icon_general_new;
            case "wholeBody" -> R.drawable.sys_icon_body_new;
            case "otherDisease" -> R.drawable.sys_icon_others;
            default -> sysImg;
        };
        return  sysImg;
    }

    /**
     * Uses the same data-type keys as getUnitLabel (STEP through HIP), so a new type needs an
     * entry in both switches. Unknown names get the cost icon, the same as "COST".
     */
    public static int getDataIconRes(String name) {
        int sysImg = R.drawable.hdata_cost;
        sysImg = switch (name) {
            case "STEP" -> R.drawable.hdata_step;
            case "COST" -> R.drawable.hdata_cost;
            case "SLEEP" -> R.drawable.hdata_sleep;
            case "WE" -> R.drawable.hdata_weight;
            case "BG" -> R.drawable.hdata_sugar;
            case "BP" -> R.drawable.hdata_presuure;
            case "HEART" -> R.drawable.hdata_heart;
            case "TEMP" -> R.drawable.hdata_tampre;
            case "CHEST" -> R.drawable.hdata_xiongwei;
            case "WAIST" -> R.drawable.hdata_yaowei;
            case "HIP" -> R.drawable.hdata_tunwei;
            default -> sysImg;
        };
        return  sysImg;
    }

    public static String getUnitLabel(String name) {
        String part_name = "厘米";
        part_name = switch (name) {
            case "STEP" -> "步";
            case "COST" -> "千卡";
            case "SLEEP" -> "小时";
            case "WE" -> "公斤";
            case "BG" -> "毫摩尔/升";
            case "BP" -> "毫米汞柱";
            case "HEART" -> "次/分钟";
            case "TEMP" -> "摄氏度";
            case "CHEST" -> "厘米";
            case "WAIST" -> "厘米";
            case "HIP" -> "厘米";
            default -> part_name;
        };
        // The label is always wrapped in parentheses, and any unknown name falls back to
        // centimetres. Both "WAIST" and an unlisted name yield "(厘米)".
        return "(" + part_name + ")";
    }

    public static String getWeekdayName() {
        String week = "";
        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, in the default time zone.
        // Each value in that range maps to one label, so the empty initial value is returned only
        // if the field is outside 1 to 7.
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        if(weekday == 1)
        {
            week = "周日";
        }
        else if (weekday == 2)
        {
            week = "周一";
        }
        else if (weekday == 3)
        {
            week = "周二";
        }
        else if (weekday == 4)
        {
            week = "周三";
        }
        else if (weekday == 5)
        {
            week = "周四";
        }
        else if (weekday == 6)
        {
            week = "周五";
        }
        else if (weekday == 7)
        {
            week = "周六";
        }
        return week;
    }

}
