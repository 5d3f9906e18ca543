/*
 * String helpers: an emptiness test shared by text and collections, and a comma joiner for int
 * arrays.
 */
package com.jalrivo.jdc.app.common;

import java.util.Collection;

/**
 * 字符串操作工具类
 */
public class StringUtils {

    /**
     * 判断是否为空：null、去掉空白后为空的字符串、空集合
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // Whitespace-only text such as "  " counts as empty; objects that are neither text nor
            // collections, arrays included, never do.
            return obj.toString().trim().length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        return false;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 数组转为以逗号分隔的字符串，如 1,2,3
     */
    public static String array2String(int[] array) {
        StringBuilder sb = new StringBuilder();
        // {1,2,3} gives "1,2,3" and an empty array gives ""; a null array throws
        // NullPointerException.
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
