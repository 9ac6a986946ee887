/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no registry serves.
 * The update service is not rebuilt: a check always answers that there is no update.
 */
package com.baidu.autoupdatesdk;

/** An update the service offers. The stand-in never offers one. */
public class AppUpdateInfo {
    private String appVersionCode;
    private String appChangeLog;
    private long appSize;
    private long appPathSize;
    private int forceUpdate;

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public long getAppSize() {
        return appSize;
    }

    public long getAppPathSize() {
        return appPathSize;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
