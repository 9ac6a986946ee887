package com.dalvarix.cxe.cxebdlive.utils;

/**
 * A received C2C message body (JSON through Gson): the name of the user who sent it.
 */
public class CXMessageModel {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
