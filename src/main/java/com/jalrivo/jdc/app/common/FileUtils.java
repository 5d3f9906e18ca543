/*
 * Maps a file's extension to a MIME type using a fixed table, falling back to the wildcard type
 * when there is no dot or no entry matches.
 */
package com.jalrivo.jdc.app.common;

import java.io.File;
import java.util.Locale;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * Each row is {extension, type}; extensions are lower case because lookup lower-cases the name
     * first, and the first matching row wins.
     */
    private static final String[][] MIME_MAP = {
            {"txt", "text/plain"}, {"log", "text/plain"}, {"xml", "text/xml"},
            {"htm", "text/html"}, {"html", "text/html"},
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"},
            {"gif", "image/gif"}, {"bmp", "image/bmp"},
            {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"amr", "audio/amr"},
            {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"},
            {"apk", "application/vnd.android.package-archive"},
            {"pdf", "application/pdf"}, {"zip", "application/zip"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"}
    };

    /**
     * 根据文件扩展名获取 MIME 类型，未知时返回通配类型
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        // Only the text after the last dot counts: "Report.PDF" gives "pdf", "a.tar.gz" gives "gz"
        // and misses, and "file." gives an empty extension that also misses.
        String end = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String[] item : MIME_MAP) {
            if (item[0].equals(end)) {
                return item[1];
            }
        }
        return "*/*";
    }
}
