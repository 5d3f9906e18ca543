/*
 * Converts beans to JSON and back with Gson, writing and reading dates as yyyy-MM-dd HH:mm:ss, the
 * same layout as DateUtil.DATE_SECOND_FMT. A null input gives an empty string or null without
 * calling Gson.
 */
package com.jalrivo.jdc.app.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {
    private final static Logger logger = Logger.getLogger("GsonUtil");
 
    private static final Gson bean2Gson = new GsonBuilder()
    .setDateFormat("yyyy-MM-dd HH:mm:ss")
    .create();
    private static final Gson gson2Bean = new GsonBuilder()
    .setDateFormat("yyyy-MM-dd HH:mm:ss")
    .create();
 
    public static String bean2gson(Object bean) {
        return (bean != null) ? bean2Gson.toJson(bean) : "";
    }
 
    public static <T> T gson2Bean(String bean, Class<T> classOfT) {
        return (bean != null) ? gson2Bean.fromJson(bean, classOfT) : null;
    }
 
    /**
     * The TypeToken form keeps generic types such as List<Task>, which a plain Class cannot
     * express.
     */
    public static <T> T gson2Bean(String json, TypeToken<T> typeToken) {
        return (json != null) ? gson2Bean.fromJson(json, typeToken.getType())
                : null;
    }
 
   
}
