package com.ixnevex.cxedata.interfaces.File;

import android.graphics.Bitmap;

import com.ixnevex.cxedata.interfaces.Common.ErrorCode;
import com.ixnevex.cxedata.interfaces.Position.CXEPosition;

import java.nio.Buffer;
import java.util.ArrayList;

/**
 * Audio requests take a CXEPosition but video requests take a plain double time, so callers
 * convert between the two.
 */
public interface CXEFileInterface {

    /**
     * Interface fields are implicitly public static final, so these seek types are constants even
     * without the final keyword.
     */
    public static int SEEKTYPE_Scrub = 0;  // 拖动进度槽时在底部显示预览帧的场景
    public static int SEEKTYPE_Seek = 1;   // 拖动播放指针时的场景

    /**
     * The callback receives the requested time alongside the delivered frame's time, so the
     * receiver can match a bitmap to its call.
     */
    interface ImageOutput {
        void handleImageOutput(double requestTimeStamp, double outputTimeStamp, Bitmap bmp);
    }

    /** 打开视频文件
     * @param path          文件路径
     * @return              错误码
     */
    ErrorCode open(String path);

    /** 关闭文件
     * @return              错误码
     */
    ErrorCode close();

    /** 文件基本信息
     */
    CXEFileInfo getFileInfo();

    /** 获取文件中的视频旋转角度，可用于修正视频帧的显示角度
     * @return              返回视频旋转角度，0，90，180，270
     */
    int getRotationDegrees();


    /** 启动开始输出采样
     * @return              错误码
     */
    ErrorCode startOutput();

    /** 启动停止输出采样
     * @return              错误码
     */
    ErrorCode stopOutput();

    /** 获取音频采样数据
     * @param requestTime    请求的时间点
     * @param outbuffer       返回的存储地址，用户会提前分配好内存块，填写为解码的音频数据，不需要考虑音频格式、采样率、声道、采样点等之间的转换
     * @return               错误码
     */
    ErrorCode getAudioSample(CXEPosition requestTime, Buffer outbuffer);

    /** 获取指定位置的图像
     * @param imageX         图像期望输出的宽度
     * @param imageY         图像期望输出的高度
     * @param requestTime    请求的时间点
     * @param seekType       请求的方式 SEEKTYPE_Scrub/SEEKTYPE_Seek
     * @param imageOutput    输出图像的回调
     */
    ErrorCode getVideoSample(double requestTime, int imageX, int imageY,
                             int seekType, ImageOutput imageOutput);

    /**
     * Returns positions as CXEPosition, not as plain doubles.
     */
    ArrayList<CXEPosition> getScrubPoint();

}
