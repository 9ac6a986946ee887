/*
 * Holds process-wide editor settings in two forms. There is a lazily created singleton for
 * listeners, callbacks and the watermark mode, and there are public static flags that any code
 * reads and writes directly. authIsOk compares an input against two stored codes and sets the
 * static authIsOk and isShowEducations flags. The media hand-off keeps one checkMediaListener and
 * passes picked media to outMediaCallBack through putCheckedMediaDataToEdit.
 */
package com.ixnevex.cxeeditor.baseactivity;

import com.ixnevex.cxeeditor.iface.CXEBaiduMapListener;
import com.ixnevex.cxeeditor.iface.CXECheckMediaListener;
import com.ixnevex.cxeeditor.iface.CXECheckedMediaModel;
import com.ixnevex.cxeeditor.iface.CXEOutMediaCallBack;
import com.ixnevex.cxeeditor.iface.CXEUploadVideoListener;
import com.ixnevex.cxeeditor.iface.CXImageLoaderUtils;
import com.ixnevex.cxeeditor.impl.data.CXEWatermarkModel;

/**
 * function: 应用信息
 */
public class CXEAppSetTools
{
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static CXEAppSetTools instance;
    private CXEUploadVideoListener uploadVideoListener = null;
    /**
     * Starts as None; isHandleWatermark is true only when this is Handle.
     */
    private CXEWatermarkModel waterMarkModel = CXEWatermarkModel.None;
    public static boolean chooseOutMediaEnable = false;
    private CXECheckMediaListener checkMediaListener = null;
    public static boolean isShowCamera = true;
    public static boolean isShowEducations = false;
    public static CXEBaiduMapListener baiduMapListener = null;
    private CXEOutMediaCallBack outMediaCallBack = null;
    /**
     * Static, so the getter and setter share one loader across all callers.
     */
    public static CXImageLoaderUtils imageLoaderUtils;//图片加载工具类
    /**
     * Matching either code sets authIsOk; matching authCode2 also sets isShowEducations.
     */
    private static String authCode = "YOUR_AUTH_CODE";
    private static String authCode2 = "YOUR_AUTH_CODE_2";
    public static boolean authIsOk = false;
    /**
     * While false, authIsOk returns false at once and leaves both flags untouched.
     */
    public static boolean isNeedCode = false;
    /**
     * 是否需要裁剪
     */
    public static boolean isStrip = false;

    public static CXImageLoaderUtils getImageLoaderUtils()
    {
        return imageLoaderUtils;
    }

    public static void setImageLoaderUtils(CXImageLoaderUtils imageLoaderUtils)
    {
        CXEAppSetTools.imageLoaderUtils = imageLoaderUtils;
    }

    public CXEWatermarkModel getWaterMarkModel()
    {
        return waterMarkModel;
    }

    public void setWaterMarkModel(CXEWatermarkModel waterMarkModel)
    {
        this.waterMarkModel = waterMarkModel;
    }

    /**
     * Trace with isNeedCode true: an input equal to authCode2 sets isShowEducations and authIsOk
     * and returns true. An input equal to authCode sets only authIsOk. Any other input, or null,
     * returns false with both flags false.
     */
    public boolean authIsOk(String authCodeInput)
    {
        if (!CXEAppSetTools.isNeedCode)
        {
            return false;
        }
        // Both flags are reset before checking, so a failed or null input clears the result of an
        // earlier successful call.
        CXEAppSetTools.authIsOk = false;
        CXEAppSetTools.isShowEducations = false;
        if (authCodeInput == null)
        {
            return false;
        }
        if (authCodeInput.equals(authCode) || authCodeInput.equals(authCode2))
        {
            if (authCodeInput.equals(authCode2))
            {
                CXEAppSetTools.isShowEducations = true;
            }
            CXEAppSetTools.authIsOk = true;
            return true;
        }

        return false;
    }


    private CXEAppSetTools()
    {
    }

    public static CXEAppSetTools getInstance()
    {
        if (instance == null)
            instance = new CXEAppSetTools();
        return instance;
    }


    public void setUploadVideoListener(CXEUploadVideoListener listener)
    {
        this.uploadVideoListener = listener;
    }

    /**
     * An instance method that writes a static field, so the listener is shared process-wide.
     */
    public void setBaiduMapListener(CXEBaiduMapListener listener)
    {
        CXEAppSetTools.baiduMapListener = listener;
    }

    public CXEUploadVideoListener getUploadVideoCallBack()
    {
        return this.uploadVideoListener;
    }

    public boolean isHandleWatermark()
    {
        return this.waterMarkModel == CXEWatermarkModel.Handle;
    }

    /**
     * mediaId is ignored, and each call replaces the one stored listener.
     */
    public void setCheckMediaListener(String mediaId, CXECheckMediaListener listener)
    {
        this.checkMediaListener = listener;
    }

    public CXECheckMediaListener getCheckMediaListener()
    {
        return this.checkMediaListener;
    }

    /**
     * mediaId is ignored; the call does nothing while no outMediaCallBack is set.
     */
    public void putCheckedMediaDataToEdit(String mediaId, CXECheckedMediaModel data)
    {
        if (this.outMediaCallBack != null)
            this.outMediaCallBack.setDataToEdit(data);
    }

    public void setOutMediaCallBack(CXEOutMediaCallBack outMediaCallBack)
    {
        this.outMediaCallBack = outMediaCallBack;
    }

    /**
     * Checks only checkMediaListener; outMediaCallBack plays no part in the answer.
     */
    public boolean isSetOutMeida()
    {
        return this.checkMediaListener != null;
    }

}
