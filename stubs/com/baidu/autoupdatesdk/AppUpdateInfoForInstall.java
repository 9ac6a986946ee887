/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no registry serves.
 * The update service is not rebuilt: a check always answers that there is no update.
 */
package com.baidu.autoupdatesdk;

/** An update already downloaded and ready to install from its path. */
public class AppUpdateInfoForInstall {
    private String installPath;

    public String getInstallPath() {
        return installPath;
    }
}
