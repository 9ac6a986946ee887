/*
 * Stores room settings and two listeners through chained setters; each setter saves one field and
 * returns this cast to T, so a subclass keeps its own type across a chain.
 */
package com.tencent.ilivesdk.core;

/**
 * Stand-in for the Tencent iLive SDK's room options (not served by any registry; the live-room
 * service is not rebuilt): what a create or join asks of the room.
 */
@SuppressWarnings("unchecked")
public class ILiveRoomOption<T extends ILiveRoomOption> {
    public interface onExceptionListener {
        void onException(int errCode, int moduleCode, String errMsg);
    }

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int code, String msg);
    }

    boolean imSupport;
    String groupType;
    String controlRole;
    String privateMapKey;
    boolean autoCamera;
    boolean autoMic;
    onExceptionListener exceptionListener;
    onRoomDisconnectListener roomDisconnectListener;

    public T imsupport(boolean support) {
        imSupport = support;
        return (T) this;
    }

    public T groupType(String type) {
        groupType = type;
        return (T) this;
    }

    public T controlRole(String role) {
        controlRole = role;
        return (T) this;
    }

    public T privateMapKey(String key) {
        privateMapKey = key;
        return (T) this;
    }

    public T autoCamera(boolean auto) {
        autoCamera = auto;
        return (T) this;
    }

    public T autoMic(boolean auto) {
        autoMic = auto;
        return (T) this;
    }

    public T exceptionListener(onExceptionListener listener) {
        exceptionListener = listener;
        return (T) this;
    }

    public T roomDisconnectListener(onRoomDisconnectListener listener) {
        roomDisconnectListener = listener;
        return (T) this;
    }
}
