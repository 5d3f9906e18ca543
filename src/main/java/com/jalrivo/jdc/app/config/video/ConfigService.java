package com.jalrivo.jdc.app.config.video;

import android.content.SharedPreferences;

import com.bairuitech.anychat.AnyChatCoreSDK;

/**
 * 读取音视频配置，并应用到 SDK
 */
public class ConfigService {

    // SDK 参数选项（98 为本地视频自动旋转）
    public static final int SO_ENABLEP2P = 301;
    public static final int SO_VIDEOOVERLAY = 302;
    public static final int SO_VIDEOROTATEMODE = 303;
    public static final int SO_FIXCOLORDEVIATION = 304;
    public static final int SO_VIDEOSHOWGPURENDER = 305;
    public static final int SO_VIDEOAUTOROTATION = 98;
    public static final int SO_USEARMV6LIB = 306;
    public static final int SO_ENABLEAEC = 307;
    public static final int SO_USEHWCODEC = 308;
    public static final int SO_CONFIGMODE = 309;
    public static final int SO_WIDTHCTRL = 310;
    public static final int SO_HEIGHTCTRL = 311;
    public static final int SO_BITRATECTRL = 312;
    public static final int SO_FPSCTRL = 313;
    public static final int SO_QUALITYCTRL = 314;
    public static final int SO_PRESETCTRL = 315;

    /**
     * 按 SettingActivity、ConfigValueActivity 写入的键读取配置，未设置时取默认值
     */
    public static ConfigEntity LoadConfig(SharedPreferences preferences) {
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
        ConfigEntity config = LoadConfig(preferences);
        AnyChatCoreSDK.SetSDKOptionInt(SO_ENABLEP2P, config.enableP2P);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOOVERLAY, config.videoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOROTATEMODE, config.videorotatemode);
        AnyChatCoreSDK.SetSDKOptionInt(SO_FIXCOLORDEVIATION, config.fixcolordeviation);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOSHOWGPURENDER, config.videoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(SO_VIDEOAUTOROTATION, config.videoAutoRotation);
        AnyChatCoreSDK.SetSDKOptionInt(SO_USEARMV6LIB, config.useARMv6Lib);
        AnyChatCoreSDK.SetSDKOptionInt(SO_ENABLEAEC, config.enableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(SO_USEHWCODEC, config.useHWCodec);
        AnyChatCoreSDK.SetSDKOptionInt(SO_CONFIGMODE, config.configMode);
        AnyChatCoreSDK.SetSDKOptionInt(SO_WIDTHCTRL, config.resolution_width);
        AnyChatCoreSDK.SetSDKOptionInt(SO_HEIGHTCTRL, config.resolution_height);
        AnyChatCoreSDK.SetSDKOptionInt(SO_BITRATECTRL, config.videoBitrate);
        AnyChatCoreSDK.SetSDKOptionInt(SO_FPSCTRL, config.videoFps);
        AnyChatCoreSDK.SetSDKOptionInt(SO_QUALITYCTRL, config.videoQuality);
        AnyChatCoreSDK.SetSDKOptionInt(SO_PRESETCTRL, config.videoPreset);
    }
}
