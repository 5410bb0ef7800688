/*
 * Loads bundled JSON files from assets with Gson. Every getter goes through read, which opens the
 * asset and parses it anew on each call, with no caching. getAcuPointList then filters the parsed
 * points by name. jsonToMap parses a JSON object string into a String-to-String map, and toMap is
 * an alias for it.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;

import com.galmelix.dhealth.data.bean.AcupointHumanBean;
import com.galmelix.dhealth.data.bean.History_Disease_Bean;
import com.galmelix.dhealth.data.bean.Pressure_SugarBean;
import com.galmelix.dhealth.data.bean.StandardBodySearchBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's data files in assets, and JSON objects into maps.
 */
public class JsonUtils {

    private static <T> T read(Context context, String file, Type type) {
        // try-with-resources closes the asset reader whether parsing succeeds or throws. The file
        // is read as UTF-8.
        try (Reader reader = new InputStreamReader(context.getAssets().open(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception carrying the asset
            // path, so the getters never return a half-read result for an I/O failure.
            throw new IllegalStateException("assets/" + file, e);
        }
    }

    public static History_Disease_Bean getHistoryDiseaseBean(Context context) {
        return read(context, "HistoryDisease.json", History_Disease_Bean.class);
    }

    /** Index 0: blood pressure's measurement times; 1: blood sugar's. */
    public static List<Pressure_SugarBean.TypeArrBean> getTypeArrBeans(Context context, int index) {
        Pressure_SugarBean bean = read(context, "PressureSugar.json", Pressure_SugarBean.class);
        // Only 0 selects the pressure list. Any other index, including negative ones, gives the
        // sugar list.
        return index == 0 ? bean.getPressure() : bean.getSugar();
    }

    public static List<StandardBodySearchBean> getStandardBodySearchBeans(Context context) {
        return read(context, "StandardBodySearch.json", new TypeToken<List<StandardBodySearchBean>>() { }.getType());
    }

    /** The acupoints of the meridian with that name. */
    public static List<AcupointHumanBean.AcuPointBean> getAcuPointList(Context context, String nounName) {
        AcupointHumanBean all = read(context, "AcuPoint.json", AcupointHumanBean.class);
        List<AcupointHumanBean.AcuPointBean> points = new ArrayList<>();
        for (AcupointHumanBean.AcuPointBean point : all.getAcuPoint()) {
            // Exact, case-sensitive match on the meridian name. A null name matches nothing, so
            // the result is an empty list rather than null.
            if (nounName != null && nounName.equals(point.getNoun_name())) {
                points.add(point);
            }
        }
        return points;
    }

    public static Map<String, String> jsonToMap(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
    }

    public static Map<String, String> toMap(String json) {
        return jsonToMap(json);
    }
}
