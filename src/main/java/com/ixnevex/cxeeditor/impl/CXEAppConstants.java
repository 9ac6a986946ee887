/*
 * Shared editor constants: timeline layout sizes, minimum clip and audio lengths, screen-ratio and
 * clip-flag codes, transition effect codes and the watermark text ratio. Most are final, but the
 * screen and player sizes, the zoom step and the user location are plain static fields that any
 * code can overwrite at run time, with the values here only as starting defaults.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.iface.CXELocationInfo;

public class CXEAppConstants
{

	//飞入的坐标
	public final static int MOVE_LEFT = 6;
	/**
	 * Paired with MOVE_LEFT as direction codes for fly-in movement.
	 */
	public final static int MOVE_RIGHT = 7;
	
	// 屏幕尺寸比
	public static int screenWidth = 1080;
	/**
	 * Starting value only; the field is mutable, so readers see whatever was last assigned.
	 */
	public static int screenHeight = 1920;
	public static int playerHeight = 600;
	//滚轮一次的缩放步幅
	public static double zoomSizeStep = 0.12;

	public static final double frameHeight = 260;//预览绑定帧框最小宽度
	public static final double matterOutsideWidth = 45;//媒体时间轴绑定位置额外宽度
	public static final double connectWidth = 60;//转场特效矩型宽度
	public static final double matterMinWidth = 80;//媒体最小绑定位置宽度
	public static final double matterMinTime = 1;//媒体最小时间长度   
	public static final double audioHeight = 80;//音频轨的高度
	public static final double audioTopMargin = 60;//外部轨道媒体轨到第一音频轨的高度偏差
	public static final double audioMinHeight = 40;//音频轨最小高度
	public static final double audioMinTime = 0.5;//音频最小时间长度
	public static final double cgTrackLeftWidth = 35; //字幕左边不能编辑区
	public static final double cgTrackRightWidth = 40;//字幕右边不能编辑区
	public static final double cgTrackCenterHeight = 20;//字幕轨道高度
	public static final double IMAGE_PLAY_LEN = 4.0;//图片播放的长度
	public static final double frameTime = 12.0; //帧时间长度
	/**
	 * Screen-ratio codes run 0 to 3, with 0 meaning the default layout.
	 */
	public static final int screentType_defaulte = 0; //defaulte
	public static final int screentType_16_9 = 1;// 16:9 横屏
	public static final int screentType_16_16 = 2; // 1:1
	public static final int screentType_9_16 = 3; // 9:16 竖屏

	/**
	 * Clip flags share one int range: 0 and 1 tell image from video, and 2 to 4 mark a clip's
	 * place in a joined sequence.
	 */
	public static final int MATTER_FLAG_IMG = 0; //文件为图片
	public static final int MATTER_FLAG_VIDEO = 1;//文件为视频
	public static final int MATTER_FLAG_NEXT = 2;//非衔接首
	public static final int MATTER_FLAG_END = 3;//是衔接尾
	public static final int MATTER_FLAG_START = 4;//是衔接首
	
	
	//封装转场效果的相关标签
	//转场封装特效原生库
	public final static int FXFLAGE_BLEND = 0x1 ;				//溶解
	public final static int FXFLAGE_NULL = 0x2;					//剪切
	public final static int FXFLAGE_WIPE_DOWEN = 0x3;			//下擦除
	public final static int FXFLAGE_WIPE_RIGHT = 0x4;			//右推
	public final static int FXFLAGE_WIPE_UP = 0x5;				//上推
	public final static int FXFLAGE_WIPE_LEFT = 0x6;			//左推
	public final static int FXFLAGE_BLEND_OBSCURE = 0x7;		//隐退
	public final static int FXFLAGE_BLEND_SPIN_OUT = 0x8;		//旋转
	public final static int FXFLAGE_BLEND_TRIANGLE_OUT = 0x9;	//溶解
	
	//CX提供扩展的转场特效功能
	public final static int FXFLAGE_BLEND_RECTANGULAR_EXPANSION = 0x10;		//矩形扩展
	/**
	 * Written in hex, the extended set starts at 0x10, which is 16, right after the base set's
	 * 0x9.
	 */
	public final static int FXFLAGE_WipeStencil = 0x11;		//边框
	public final static int FXFLAGE_SlashL = 0x12;			//百叶窗
	public final static int FXFLAGE_SlashLB = 0x13;			//双百叶窗
	public final static int FXFLAGE_Transition_WipeB_left = 0x14;	//插入xml左推
	public final static int FXFLAGE_Transition_WipeB_right = 0x15;	//插入xml右推
	public final static int FXFLAGE_Transition_WipeB_up = 0x16;	//插入xml上推
	public final static int FXFLAGE_Transition_WipeB_down = 0x17;	//插入xml下推
	public final static int FXFLAGE_wipe_mo_hor = 0x18;	//横向百叶窗
	public final static int FXFLAGE_wipe_mo_ver = 0x19;	//纵向百叶窗
	public final static int FXFLAGE_WipeTriangleB = 0x20;	//三角形
	
	public final static int WATERTEXT_SIZE = 30;				//水印文字显示的比例值
	/**
	 * Shared user location; null until some code assigns it.
	 */
	public static CXELocationInfo location = null;//user location

}
