/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no registry serves.
 * The update service is not rebuilt: a check always answers that there is no update.
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    /** Both arguments null: there is no update. */
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
