/*
 * Callbacks a login view receives for SDK login and logout results, plus hooks to fill in and
 * update the shown login state.
 */
package com.dalvarix.cxe.cxebdlive.viewinterface;

public interface CXILoginView
{
    void loginStateFill();

    void onLoginSDKFailed(String module, int code, String desc);

    void onLoginSDKSuccess();

    void onLogoutSDKFailed(String module, int code, String desc);

    void onLogoutSDKSuccess();

    void updateLoginState(boolean isLogin);
}
