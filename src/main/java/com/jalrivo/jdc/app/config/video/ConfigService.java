/*
 * Reads sixteen integer audio and video settings from SharedPreferences into a ConfigEntity, using
 * defaults for missing keys, then passes each one to the AnyChat core through SetSDKOptionInt.
 * LoadConfig can be used alone to show the current values. ApplyVideoConfig always reloads, so the
 * preferences must be written before it is called.
 */
package com.jalrivo.jdc.app.config.video;

import android.content.SharedPreferences;

import com.bairuitech.anychat.AnyChatCoreSDK;

/**
 * 读取音视频配置，并应用到 SDK
 */
public class ConfigService {

    // AnyChat SDK 内核参数（BRAC_SO_*），与 98、14 同一套编号
    private static final int SO_ENABLEP2P = 40;
    private static final int SO_VIDEOOVERLAY = 92;
    private static final int SO_VIDEOROTATEMODE = 94;
    private static final int SO_FIXCOLORDEVIATION = 96;
    private static final int SO_VIDEOSHOWGPURENDER = 84;
    private static final int SO_VIDEOAUTOROTATION = 98;
    private static final int SO_USEARMV6LIB = 17;
    private static final int SO_ENABLEAEC = 3;
    private static final int SO_USEHWCODEC = 18;
    private static final int SO_WIDTHCTRL = 38;
    private static final int SO_HEIGHTCTRL = 39;
    private static final int SO_BITRATECTRL = 30;
    private static final int SO_FPSCTRL = 33;
    private static final int SO_QUALITYCTRL = 31;
    private static final int SO_PRESETCTRL = 34;
    // 1 使上面设置的视频参数生效，0 使用默认参数
    private static final int SO_APPLYPARAM = 35;

    /**
     * 按 SettingActivity、ConfigValueActivity 写入的键读取配置，未设置时取默认值
     */
    public static ConfigEntity LoadConfig(SharedPreferences preferences) {
        // Key strings must match the writers exactly, including case: VideoRotateMode and
        // FixColorDeviation start with a capital letter, while their field names do not.
        ConfigEntity config = new ConfigEntity();
        config.enableP2P = preferences.getInt("enableP2P", 1);
        config.videoOverlay = preferences.getInt("videoOverlay", 0);
        config.videorotatemode = preferences.getInt("VideoRotateMode", 0);
        config.fixcolordeviation = preferences.getInt("FixColorDeviation", 0);
        config.videoShowGPURender = preferences.getInt("videoShowGPURender", 0);
        config.videoAutoRotation = preferences.getInt("videoAutoRotation", 1);
        config.useARMv6Lib = preferences.getInt("useARMv6Lib", 0);
        config.enableAEC = preferences.getInt("enableAEC", 1);
        config.useHWCodec = preferences.getInt("useHWCodec", 0);
        config.configMode = preferences.getInt("configMode", 0);
        // With nothing saved, video defaults to 320x240 at bitrate 60000, 10 fps, quality 3 and
        // preset 3, with enableP2P, videoAutoRotation and enableAEC set to 1.
        config.resolution_width = preferences.getInt("resolution_width", 320);
        config.resolution_height = preferences.getInt("resolution_height", 240);
        config.videoBitrate = preferences.getInt("videoBitrate", 60000);
        config.videoFps = preferences.getInt("videoFps", 10);
        config.videoQuality = preferences.getInt("videoQuality", 3);
        config.videoPreset = preferences.getInt("videoPreset", 3);
        return config;
    }

    /**
     * 读取配置并逐项设置到 SDK
     */
    public static void ApplyVideoConfig(SharedPreferences preferences) {
        // A fresh read on every call, so values saved since the last call take effect.
        ConfigEntity config = LoadConfig(preferences);
        // Each value goes straight to the SDK with no range check; the option id constants above
        // decide which setting it lands in.
        AnyChatCoreSDK.SetSDKOptionInt(SO_ENABLEP2P, config.enableP2P);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOOVERLAY, config.videoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOROTATEMODE, config.videorotatemode);
        AnyChatCoreSDK.SetSDKOptionInt(SO_FIXCOLORDEVIATION, config.fixcolordeviation);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOSHOWGPURENDER, config.videoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOAUTOROTATION, config.videoAutoRotation);
        AnyChatCoreSDK.SetSDKOptionInt(SO_USEARMV6LIB, config.useARMv6Lib);
        AnyChatCoreSDK.SetSDKOptionInt(SO_ENABLEAEC, config.enableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(SO_USEHWCODEC, config.useHWCodec);
        AnyChatCoreSDK.SetSDKOptionInt(SO_WIDTHCTRL, config.resolution_width);
        AnyChatCoreSDK.SetSDKOptionInt(SO_HEIGHTCTRL, config.resolution_height);
        AnyChatCoreSDK.SetSDKOptionInt(SO_BITRATECTRL, config.videoBitrate);
        AnyChatCoreSDK.SetSDKOptionInt(SO_FPSCTRL, config.videoFps);
        AnyChatCoreSDK.SetSDKOptionInt(SO_QUALITYCTRL, config.videoQuality);
        AnyChatCoreSDK.SetSDKOptionInt(SO_PRESETCTRL, config.videoPreset);
        // Sent last, so width, height, bitrate, fps, quality and preset are already in place when
        // configMode applies them; with the default configMode 0 the SDK keeps its own parameters.
        AnyChatCoreSDK.SetSDKOptionInt(SO_APPLYPARAM, config.configMode);
    }
}
