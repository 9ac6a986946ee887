package com.ixnevex.cxeeditor.iface;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so adding, removing or renaming fields breaks
 * reading clips serialized earlier.
 */
public class CXEEditClip implements Serializable {
    /// <summary>
    /// 剪辑片段路径
    /// </summary>
    public String path = "";

    /// <summary>
    /// 剪辑片段名称（显示用）
    /// </summary>
    public String name = "";

    /// <summary>
    /// 入点
    /// </summary>
    public double trimIn = 0.0;

    /// <summary>
    /// 出点
    /// </summary>
    public double trimOut = 0.0;

    /// <summary>
    /// 剪辑片段长度（入点到出点的时长）
    /// </summary>
    public double duration = 0.0;

    /// <summary>
    /// 本地媒体库片段唯一标识
    /// </summary>
    public String localIdentify = "";

    /// <summary>
    ///  拍照或拍视频时候的纬度
    /// </summary>
    public double latitude = 0.0;

    /// <summary>
    /// 拍照或拍视频时候的经度
    /// </summary>
    public double longitude = 0.0;

    /// <summary>
    /// 剪辑片段的类型
    /// </summary>
    public CXEEditClipType type = CXEEditClipType.Unknown;
}
