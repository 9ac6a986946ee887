/*
 * Splash screen that waits one second and then opens either the welcome guide or the editor,
 * closing itself afterwards. onCreate reads the app's version name and two preference flags,
 * "isFirst" and "isFirst" plus that version. It sends a first launch, or the first launch of a new
 * version, to CXEWelcomeGuideActivity, which clears both flags when the user leaves it. Both
 * delayed branches install the same Glide-based image loader in the CXEAppSetTools singleton
 * before starting the next activity. initeValue must run first because both branches use the
 * handler and context it sets.
 */
package com.ixnevex.cxedit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.cxedit.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.iface.CXEEdit;
import com.ixnevex.cxeeditor.iface.CXEEditCreator;
import com.ixnevex.cxeeditor.iface.CXEUploadVideoListener;
import com.ixnevex.cxeeditor.iface.CXImageLoaderUtils;
import com.ixnevex.cxeeditor.impl.utils.CXESharedPreferencesUtils;

public class CXELoadingActivity extends CXEBaseActivity  {


    private Context context;

    private Handler handler ;
    private String version = "";
    /**
     * Nothing shown ever changes this from true, so the per-version flag alone decides whether a
     * returning user sees the guide again.
     */
    private boolean hasGuide = true;            //是否有新手引导



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        // Must come before the branch below, which posts to handler and builds intents from
        // context.
        initeValue();

        try {

            // If the lookup throws, version stays "" and the per-version key becomes "isFirst",
            // the same key as the global flag.
            version = getVersionName();      //获取版本号
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isfirst = (boolean) CXESharedPreferencesUtils.getParam(context,"isFirst",true);
        boolean isFirstVersion = (boolean) CXESharedPreferencesUtils.getParam(context,"isFirst" + version,true);

        // Skips the guide only when both flags are false. For example, a fresh install has neither
        // key and goes to the guide. After the guide's button writes false for both, the next
        // launch goes straight to the editor. After an update changes the version name, the new
        // "isFirst"+version key is not yet stored, so the guide shows again.
        if (!isfirst && (!hasGuide || !isFirstVersion)){
            toCXELoadingActivity();
        }
        else{   //加载CXEWelcomeGuideActivity()
            // The 1000 ms delay keeps the splash layout on screen before the switch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    CXEAppSetTools  appSetTools = CXEAppSetTools.getInstance();
                    appSetTools.setImageLoaderUtils(new CXImageLoaderUtils() {
                        @Override
                        public void loadImage(Context context, String url, int errorResourceId, ImageView targetImageView) {
                            // Android never hands out 0 as a resource id, so 0 here means no error
                            // image was supplied and the plain Glide request is used.
                            if (errorResourceId != 0){
                                Glide.with(context)
                                        .load(url)
                                        .apply(RequestOptions.errorOf(errorResourceId))
                                        .into(targetImageView);
                            }
                            else{
                                Glide.with(context).load(url).into(targetImageView);
                            }
                        }
                    });

                    Intent intent = new Intent(context,CXEWelcomeGuideActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from the guide
                    // does not return here.
                    finish();
                }
            }, 1000);
        }

    }

    /**
     * 开启
     */

    private void toCXELoadingActivity(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                CXEAppSetTools  appSetTools = CXEAppSetTools.getInstance();
                appSetTools.setImageLoaderUtils(new CXImageLoaderUtils() {
                    @Override
                    public void loadImage(Context context, String url, int errorResourceId, ImageView targetImageView) {
                        if (errorResourceId != 0){
                            Glide.with(context)
                                    .load(url)
                                    .apply(RequestOptions.errorOf(errorResourceId))
                                    .into(targetImageView);
                        }
                        else{
                            Glide.with(context).load(url).into(targetImageView);
                        }

                    }
                });

                // The editor activity to open comes from whatever CXEEdit instance the creator
                // returns, not from a fixed class.
                CXEEdit videoEdit = CXEEditCreator.createInstance();



                Intent intent=new Intent();

                Class c = videoEdit.activityClass();

                intent.setClass(context,c);
                // Passes false, whereas the guide's next button passes true for the same extra.
                intent.putExtra("isMyself",false);

                startActivity(intent);
                finish();

            }
        }, 1000);
    }

    private void initeValue() {
        handler = new Handler();
        context = this;
    }

    //设置上传视频的接口
    private void setsUploadVideo(){
        CXEAppSetTools.getInstance().setUploadVideoListener(new CXEUploadVideoListener() {
            @Override
            public void uploadVideo(String url, String parameterJson, Context context) {
            }
        });
    }

    private String getVersionName() throws Exception {
        // 获取packageManager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        // Reads versionName for this app's own package. The call throws when the package is not
        // found, and onCreate catches that.
        return packInfo.versionName;
    }
}
