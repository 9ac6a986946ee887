/*
 * Drives login and logout through the SDK login manager and reports each result to a login view.
 * Login state and the current account are static, so every helper instance shares them. They
 * change only inside SDK callbacks, never when a request is sent. After a successful login the
 * helper adds itself to the status observable and installs that observable as the SDK user status
 * listener. Logout and forced offline remove the helper again.
 */
package com.dalvarix.cxe.cxebdlive.presenter;

import android.content.Context;

import com.dalvarix.cxe.cxebdlive.model.CXStatusObservable;
import com.dalvarix.cxe.cxebdlive.utils.CXTTConstants;
import com.dalvarix.cxe.cxebdlive.utils.CXUIUtils;
import com.dalvarix.cxe.cxebdlive.utils.CXWebRTCSigApi;
import com.dalvarix.cxe.cxebdlive.viewinterface.CXILoginView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

/**
 * 与登录相关操作类
 */
public class CXLoginHelper implements ILiveLoginManager.TILVBStatusListener {

    /**
     * Set true only in the login success callback and cleared on logout, on login failure and on
     * forced offline.
     */
    private static boolean mLoginState = false; // 当前登录状态

    /**
     * Holds the user id that logged in, so login() can compare it with CXTTConstants.userId to
     * choose between logging out and refusing.
     */
    private static String mCurrentAccount = null; // 当前登录的账户

    private CXILoginView loginView; // 访问登录View的接口

    public CXLoginHelper(CXILoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * 登出
     */
    public void loginOut() {
        // 这里使用iLiveLogout登出
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                mLoginState = false;
                mCurrentAccount = null;
                loginView.onLogoutSDKSuccess();
                // Once logged out, this helper no longer receives status events from the shared
                // observable.
                CXStatusObservable.getInstance().deleteObserver(CXLoginHelper.this);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                loginView.onLogoutSDKFailed(module, errCode, errMsg);
            }
        });

    }

    /**
     * 用户登录或登出
     *
     * @param context
     */
    public void login(Context context) {
        // Works as a toggle. If logged in as the same user id, it logs out. If logged in as
        // another account, it only shows a toast asking the user to log that account out first. If
        // not logged in, it signs in with a signature built for CXTTConstants.userId.
        if (isLogin()) {
            if (CXTTConstants.userId.equals(mCurrentAccount)) {
                // let user logout
                ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        mLoginState = false;
                        mCurrentAccount = null;
                        loginView.onLogoutSDKSuccess();
                        CXStatusObservable.getInstance().deleteObserver(CXLoginHelper.this);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        loginView.onLogoutSDKFailed(module, errCode, errMsg);
                    }
                });
            } else {
                CXUIUtils.toastLongMessage(context, "请先注销" + mCurrentAccount);
            }
        } else {// let user login
            //获取userSign
            String userSign = CXWebRTCSigApi.getUserSign(context, CXTTConstants.userId);

            // 这里使用iLiveLogin登录
            ILiveLoginManager.getInstance().iLiveLogin(CXTTConstants.userId, userSign, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // Until this callback runs, isLogin() stays false, so a second login() call in
                    // the meantime takes the login branch again.
                    mLoginState = true;
                    loginView.onLoginSDKSuccess();
                    CXStatusObservable.getInstance().addObserver(CXLoginHelper.this);
                    // Installs the shared observable, which this helper was just added to, as the
                    // SDK's user status listener.
                    ILiveLoginManager.getInstance().setUserStatusListener(CXStatusObservable.getInstance());
                    mCurrentAccount = CXTTConstants.userId;
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    mLoginState = false;
                    loginView.onLoginSDKFailed(module, errCode, errMsg);
                    // The caller has to set CXTTConstants.userId again before the next login
                    // attempt.
                    CXTTConstants.userId = null;
                }
            });
        }
    }

    /**
     * 注销，若被踢
     *
     * @param i
     * @param msg
     */
    @Override
    public void onForceOffline(int i, String msg) {
        // 被踢
        mLoginState = false;
        mCurrentAccount = null;
        // Unlike a user logout, no SDK logout is sent and the view is told through loginStateFill.
        loginView.loginStateFill();
        CXStatusObservable.getInstance().deleteObserver(this);
    }

    /**
     * Static, so it reflects the last login, logout or forced offline from any helper instance.
     */
    public static boolean isLogin() {
        return mLoginState;
    }

    public static String getCurrentAccount() {
        return mCurrentAccount;
    }
}
