/*
 * Keeps one shared instance that passes each forced-offline callback on to every registered
 * listener; callers register with addObserver and remove themselves with deleteObserver.
 */
package com.dalvarix.cxe.cxebdlive.model;

import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.LinkedList;

/**
 * 登录状态观察者: the login manager's status listener, passing a forced offline on to its observers.
 */
public class CXStatusObservable implements ILiveLoginManager.TILVBStatusListener {
    private static CXStatusObservable instance;
    private LinkedList<ILiveLoginManager.TILVBStatusListener> listObservers = new LinkedList<>();

    /**
     * Created on first use; the second null check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static CXStatusObservable getInstance() {
        if (instance == null) {
            synchronized (CXStatusObservable.class) {
                if (instance == null) {
                    instance = new CXStatusObservable();
                }
            }
        }
        return instance;
    }

    public void addObserver(ILiveLoginManager.TILVBStatusListener observer) {
        // The contains check keeps each listener in the list once, so it is called once per event
        // even if added twice.
        if (!listObservers.contains(observer)) {
            listObservers.add(observer);
        }
    }

    public void deleteObserver(ILiveLoginManager.TILVBStatusListener observer) {
        listObservers.remove(observer);
    }

    @Override
    public void onForceOffline(int error, String message) {
        // Looping over a copy lets an observer add or delete observers, itself included, during
        // the callback without a ConcurrentModificationException.
        for (ILiveLoginManager.TILVBStatusListener observer : new LinkedList<>(listObservers)) {
            observer.onForceOffline(error, message);
        }
    }
}
