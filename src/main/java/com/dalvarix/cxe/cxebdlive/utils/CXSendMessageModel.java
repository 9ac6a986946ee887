package com.dalvarix.cxe.cxebdlive.utils;

/**
 * The C2C reply body (JSON through Gson): the name of the user replying.
 */
public class CXSendMessageModel {
    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
