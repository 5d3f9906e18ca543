/*
 * Small file-backed string cache: get() builds the ACache folder under the app cache directory,
 * and each key is used directly as a file name inside it, so put, getAsString and remove with the
 * same key touch the same file. Reads and writes use UTF-8, and I/O failures are logged rather
 * than thrown.
 */
package com.jalrivo.jdc.app.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地缓存：每个 key 的字符串保存在应用缓存目录 ACache 下的一个文件中
 */
public class ACache {
    private static final Logger logger = Logger.getLogger("ACache");
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        // The mkdirs result is ignored; if the folder cannot be made, later reads and writes log
        // the failure instead.
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * 保存字符串
     */
    public void put(String key, String value) {
        // Opening the stream truncates any earlier file, so a put fully replaces the old value.
        try (OutputStream out = new FileOutputStream(new File(cacheDir, key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            logger.e("缓存写入失败：" + key);
        }
    }

    /**
     * 读取字符串，不存在时返回 null
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until end of stream, so larger values are rebuilt over several
            // passes.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            logger.e("缓存读取失败：" + key);
            return null;
        }
    }

    /**
     * 移除缓存
     */
    public void remove(String key) {
        new File(cacheDir, key).delete();
    }
}
