/*
 * Starts the app-wide services when the process starts: a crash handler, a download-progress
 * notification, an update check through BDAutoUpdateSDK, and a shared OkHttp client. The update
 * check reports to MyCPCheckUpdateCallback. If a package is already downloaded, it installs it.
 * Otherwise it shows a dialog on the current activity. The dialog's "普通升级" button starts an in-app
 * download whose progress UpdateDownloadCallback writes into the notification built by
 * createNotification, and installs the file when the download ends. Both notification fields are
 * shared with that callback, so createNotification must run before any download starts.
 */
package com.ixnevex.cxedit.application;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.ixnevex.cxedit.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CXEMyApplication extends Application
{
    /**
     * Set once in createNotification; UpdateDownloadCallback posts and cancels notification id 1
     * through it.
     */
    private NotificationManager manager;
    /**
     * A single notification object that is reused, and re-posted with new text and progress on
     * each percent update.
     */
    private Notification mNotification;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Registered first, before any of the other setup steps run.
        CrashHandler.getInstance().init(this.getApplicationContext());
        // Must come before the update check, because a download started from its dialog uses
        // manager and mNotification.
        createNotification();
        BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback(), false);
        initOkhttp();
    }

    // 创建通知
    public void createNotification()
    {
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker text "正在下载" means "downloading".
        mNotification = new Notification(R.mipmap.ic_launcher1, "正在下载", System.currentTimeMillis());
        mNotification.contentView = new RemoteViews(getPackageName(), R.layout.content_view);
        // FLAG_NO_CLEAR keeps the user from clearing the progress entry while the download runs.
        mNotification.flags = Notification.FLAG_NO_CLEAR;
    }

    private void initOkhttp()
    {
        // Connect attempts give up after 10 seconds; reads and writes allow 50 seconds each.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(50L, TimeUnit.SECONDS)
                .writeTimeout(50L, TimeUnit.SECONDS)
                .build();

        // Makes this client the one that later OkHttpUtils requests use.
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 自定义自动升级回调
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback
    {
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall)
        {

            //发现新版本，且已经下载安装包，存放在infoForInstall.getInstallPath()里面
            //则开始安装
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath()))
            {
                // A package that is already downloaded goes straight to install, and the return
                // skips the dialog.
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
                return;

            } else if (info != null)
            {
                //2.弹窗
                AlertDialog.Builder builder = new AlertDialog.Builder(CXEAppManager.getAppManager().currentActivity());
                long size = 0;
                //3.获取下载文件大小
                if (info.getAppPathSize() > 0)
                {
                    // A positive getAppPathSize is preferred. For example, if it is 0 and
                    // getAppSize is 5242880, size falls back to 5242880 and the title shows
                    // "5.00MB".
                    size = info.getAppPathSize();
                } else
                {
                    size = info.getAppSize();
                }

                //4.加载到弹窗上
                builder.setTitle(info.getAppVersionCode() + ", " + byteToMb(size))
                        .setMessage(Html.fromHtml(info.getAppChangeLog()))
                        // 使用应用内下载升级
                        .setNeutralButton("普通升级", null)
                        // 使用百度手机助手升级
                        .setPositiveButton("智能升级", null)
                        .setCancelable(info.getForceUpdate() != 1).setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // Returning true consumes the Back key, so Back never closes the dialog.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

                // The "暂不升级" (not now) button is added only when getForceUpdate is not 1. On a
                // forced update, the two upgrade buttons are the only way out.
                if (info.getForceUpdate() != 1)
                {
                    builder.setNegativeButton("暂不升级", null);
                }
                // This call replaces the setCancelable value chosen above, so the dialog ends up
                // not cancelable whatever getForceUpdate returns.
                builder.setCancelable(false);

                //5.点击弹窗响应
                final AlertDialog dialog = builder.show();
                //点击智能升级
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        //通知sdk为智能升级
                        BDAutoUpdateSDK.cpUpdateDownloadByAs(getApplicationContext());
                        dialog.dismiss();
                    }
                });
                //点击普通升级 模拟应用内自商店升级
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
                {
                    // Downloads the package inside the app. Progress and the final install are
                    // handled by UpdateDownloadCallback.
                    @Override
                    public void onClick(View v)
                    {
                        //调用SDK下载AppUpdateInfo bean类中的安装包
                        BDAutoUpdateSDK.cpUpdateDownload(getApplicationContext(), info, new UpdateDownloadCallback());
                        dialog.dismiss();
                    }
                });
            }
        }

        private String byteToMb(long number)
        {
            // Divides by 1024 twice and keeps two decimals, so 1572864 bytes becomes "1.50MB". The
            // format uses the default locale.
            return String.format("%.2fMB", number / 1024f / 1024f);
        }
    }

    /**
     * 自定义手动下载回调
     * 在通知栏显示下载进度
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback
    {

        @Override
        public void onStart()
        {
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize)
        {
            // A percent of 42 shows as "42/100", next to a bar whose maximum is 100.
            mNotification.contentView.setTextViewText(R.id.content_view_text1, percent + "/100");
            mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, percent, false);
            // Posting again under id 1 updates the same entry instead of adding a new one.
            manager.notify(1, mNotification);
        }

        @Override
        public void onFail(Throwable error, String content)
        {
            // Only the progress entry is removed; nothing retries the download.
            manager.cancel(1);
        }

        @Override
        public void onStop()
        {
        }

        @Override
        public void onDownloadComplete(String target)
        {
            // The progress entry is removed first, then the downloaded file at target is handed to
            // the installer.
            manager.cancel(1);
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), target);
        }
    }
}
