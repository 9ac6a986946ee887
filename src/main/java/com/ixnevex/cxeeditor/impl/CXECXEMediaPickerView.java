/*
 * View side of a media picker: receives loaded image and video lists and shows a progress dialog
 * meanwhile.
 */
package com.ixnevex.cxeeditor.impl;

import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;

import java.util.List;

interface CXECXEMediaPickerView {
    void setImages2View(List<CXEMediaMatterModel> imgs);

    void showProgressDialog(String title);//显示获取图片的progressDialog

    void setVideolistToActivity(List<CXEMediaMatterModel> videos);//将所有的图片信息传给相册activity
}
