package com.dalvarix.cxe.cxebdlive.utils;

/**
 * The signed-in user and the room chosen on the login screen, read by the room screen.
 */
public class CXTTConstants {
    public static String userId;
    public static String userName;
    public static int room;
}
