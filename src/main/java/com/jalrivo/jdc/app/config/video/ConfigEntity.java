/*
 * Plain holder with no logic and all fields public. LoadConfig fills it with saved values or
 * defaults, and ApplyVideoConfig passes each field to its own SDK option.
 */
package com.jalrivo.jdc.app.config.video;

/**
 * 音视频参数配置（由 ConfigService 从配置文件读取）
 */
public class ConfigEntity {
    public int enableP2P;
    public int videoOverlay;
    public int videorotatemode;
    public int fixcolordeviation;
    public int videoShowGPURender;
    public int videoAutoRotation;
    public int useARMv6Lib;
    public int enableAEC;
    public int useHWCodec;
    public int configMode;
    public int resolution_width;
    public int resolution_height;
    public int videoBitrate;
    public int videoFps;
    public int videoQuality;
    public int videoPreset;
}
