/*
 * A base activity whose onCreate sets the window to no title, portrait, hidden keyboard and
 * resize, and registers the activity with CXEAppManager. onDestroy removes it from CXEAppManager
 * again. It keeps at most one loading dialog: a show replaces any open one, a hide dismisses it,
 * and a delayed hide fires after three seconds. enableCloseDialog decides whether onStop also
 * hides the dialog. onResume and onPause report page statistics through MobclickAgent.
 */
package com.ixnevex.cxeeditor.baseactivity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import view.CXELoadingDialog;

public class CXEBaseActivity extends FragmentActivity implements CXEActivityBaseSet
{
    private CXELoadingDialog loadingDialog = null;
    private Handler handler;
    /**
     * The delayed hide reads the dialog through this reference.
     */
    private WeakReference<CXELoadingDialog> weakDialog;
    /**
     * When true, onStop hides the dialog; each one-argument showLoadingDialog sets it back to
     * true.
     */
    private boolean enableCloseDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so setState runs before
        // super.onCreate.
        setState();
        CXEAppManager.getAppManager().addActivity(this);
        // Created here on the main thread, so hideLoadingDialogDelay works only after onCreate.
        handler = new Handler();
        super.onCreate(savedInstanceState);
    }

    private void setState()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This second call overrides the one above, combining hidden state with adjust-resize.
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams
                        .SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 显示加载中
     */
    public void showLoadingDialog(String msg)
    {
        // An open dialog is dismissed before it is replaced, so only one shows at a time.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        loadingDialog = new CXELoadingDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        weakDialog = new WeakReference<>(loadingDialog);
        loadingDialog.show();
        // Reset on every show; the two-argument overload changes it afterwards.
        enableCloseDialog = true;
    }

    public void setEnableCloseDialog(boolean enable)
    {
        this.enableCloseDialog = enable;
    }

    /**
     * 显示加载中
     */
    public void showLoadingDialog(String msg, boolean enableCloseDialog)
    {
        // The order matters: this call resets the flag to true, and only then is it overridden.
        showLoadingDialog(msg);
        this.enableCloseDialog = enableCloseDialog;
    }

    /**
     * 隐藏加载中
     */
    public void hideLoadingDialog()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * 隐藏加载中
     */
    public void hideLoadingDialogDelay()
    {
        // Runs 3000 ms later on the main thread. If another dialog was shown in the meantime,
        // weakDialog points to the newer one, so that one is closed.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (weakDialog != null && weakDialog.get() != null)
                {
                    weakDialog.get().dismiss();
                    enableCloseDialog = true;
                    hideLoadingDialog();
                }
            }
        }, 3000);
    }

    @Override
    public void findView()
    {

    }

    @Override
    public void setView()
    {

    }

    @Override
    public void initeVales()
    {

    }

    @Override
    public void setListener()
    {
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // With the flag false, a stopped activity keeps its dialog open.
        if (enableCloseDialog)
        {
            hideLoadingDialog();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        // The activity is removed from CXEAppManager before super.onDestroy; the dialog is hidden
        // last.
        CXEAppManager.getAppManager().finishActivity(this);
        super.onDestroy();
        hideLoadingDialog();
    }

    @Override
    protected void onResume()
    {
        // Paired with MobclickAgent.onPause below, and reported only after super.onResume returns.
        super.onResume();
        /**
         * 页面相关统计，用于友盟
         */
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        /**
         * 页面相关统计，用于友盟
         */
        MobclickAgent.onPause(this);
    }
}
