package com.ixnevex.cxeeditor.iface;

/**
 * Media the host has chosen for the editor: the content ids to fetch from url, with the token,
 * site code and region the requests carry.
 */
public class CXECheckedMediaModel {
    private String[] contentIds;
    private String url;
    private String token;
    private String siteCode;
    private String region;

    public CXECheckedMediaModel(String[] contentIds, String url, String token, String siteCode, String region) {
        this.contentIds = contentIds;
        this.url = url;
        this.token = token;
        this.siteCode = siteCode;
        this.region = region;
    }

    public String[] getContentIds() {
        return contentIds;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getRegion() {
        return region;
    }
}
