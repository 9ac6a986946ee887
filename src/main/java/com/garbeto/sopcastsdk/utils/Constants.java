/*
 * Holds mutable static settings shared across the app: a socket host and port, recording options
 * such as frame rate, bit rate, audio source, size, orientation and rotation, and push and pull
 * RTMP URLs built from one base address.
 */
package com.garbeto.sopcastsdk.utils;

import com.garbeto.sopcastsdk.configuration.CameraConfiguration;

public class Constants {

    /**
     * The port is kept as a String, so callers must parse it before using it as a number.
     */
    public static String socketIp = "172.16.176.2";
    public static String socketPort = "15000";
    public static boolean isShowGrid;
    // 是否支持4k 4k录制
    public static boolean isSupport4K = false;
    // 录制支持的帧数 初始化50帧
    public static int fps = 50;
    // 录制支持的码率
    public static int bps = 800;
    // 录制声音的来源
    public static int audioSource = 0;
    // 录制宽高
    public static int width = 760;
    public static int height = 1280;
    public static CameraConfiguration.Orientation orientation = CameraConfiguration.Orientation.LANDSCAPE;// 录制方向
    public static int rotation = 0;// 画面旋转方向 角度
    public static boolean isSaveLocation = false;


    //rtmp
    private static String rtmpUrl="rtmp://172.16.160.49:1935/vs/";

    /**
     * Both URLs are built once when the class loads, so reassigning rtmpUrl afterwards leaves them
     * unchanged.
     */
    public static String pushRtmpUrl = rtmpUrl+"hzp";

    public static String getRtmpUrl = rtmpUrl+"hzpw";


}
