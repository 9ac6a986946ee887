/*
 * Simple launcher screen with back, cloud-live and camera icons. Back closes the screen. The cloud
 * icon tries to open another app by package name through toOtherApp, which shows a "未安装" toast
 * when no launch intent exists. The camera branch currently has no action.
 */
package com.ixnevex.cxeeditor.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnevex.cxeditor.cxeditor.R;

/**
 * 相机和云直播的简单检查
 */
public class CheckAppActivity extends Activity {

    private Context context;
    private ImageView ivBack, ivYun, ivCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
        setContentView(R.layout.activity_check_app);
        context = this;
        findView(); // 控件的初始化
        setListener(); // 控件的事件监听

    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.check_app_back);
        ivYun = (ImageView) findViewById(R.id.check_app_yun);
        ivCamera = (ImageView) findViewById(R.id.check_app_camera);
    }

    private void setListener() {
        ivBack.setOnClickListener(click);
        ivYun.setOnClickListener(click);
        ivCamera.setOnClickListener(click);
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.check_app_back) {//回退按钮
                CheckAppActivity.this.finish();
            } else if (v.getId() == R.id.check_app_camera) {//相机
            } else if (v.getId() == R.id.check_app_yun) {//云
                toOtherApp("com.gudsen.moza");
            }
        }
    };

    /**
     * 判断是否安装app
     *
     * @param packageArg 包名
     */
    private void toOtherApp(String packageArg) {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity. Both cases lead to the same toast.
        intent = packageManager.getLaunchIntentForPackage(packageArg);
        if (intent == null) {
            Toast.makeText(context, "未安装", Toast.LENGTH_LONG).show();
        } else {
            startActivity(intent);
        }
    }
}
