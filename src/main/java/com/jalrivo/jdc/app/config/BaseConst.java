package com.jalrivo.jdc.app.config;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class BaseConst {
    /** SD卡路径（选择文件的起始目录） */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
    /** 接收文件的保存目录 */
    public static final String DEFAULT_SAVE_PATH = SDCARD_PATH + File.separator + "jdc"
            + File.separator + "recv" + File.separator;
}
