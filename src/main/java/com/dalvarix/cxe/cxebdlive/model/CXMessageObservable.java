/*
 * Fans out incoming room messages to any number of registered listeners. A single lazily created
 * instance is handed to the SDK as the room message listener, and each new message it receives is
 * passed on to every observer added through addObserver, in the order they were added.
 */
package com.dalvarix.cxe.cxebdlive.model;

import com.tencent.ilivesdk.data.ILiveMessage;
import com.tencent.ilivesdk.listener.ILiveMessageListener;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 消息观察者
 */
public class CXMessageObservable implements ILiveMessageListener {
    private static CXMessageObservable instance;
    private LinkedList<ILiveMessageListener> listObservers = new LinkedList<>();

    public static CXMessageObservable getInstance(){
        // The lock is taken only while the instance is still null, so calls after the first skip
        // synchronization.
        if (instance == null){
            synchronized (CXMessageObservable.class){
                if (instance == null){
                    instance = new CXMessageObservable();
                }
            }
        }
        return instance;
    }

    public void addObserver(ILiveMessageListener observer){
        // A listener that is added twice is stored once, so it gets each message only once.
        if (!listObservers.contains(observer)){
            listObservers.add(observer);
        }
    }

    public void deleteObserver(ILiveMessageListener observer){
        listObservers.remove(observer);
    }


    /**
     * 消息监听回调
     */
    @Override
    public void onNewMessage(ILiveMessage msg) {
        // Delivery walks a copy of the list, so an observer that adds or removes itself inside
        // onNewMessage doesn't modify the list being iterated.
        LinkedList<ILiveMessageListener> listObservers = new LinkedList<>(this.listObservers);
        Iterator<ILiveMessageListener> iterator = listObservers.iterator();
        while(iterator.hasNext()){
            ILiveMessageListener observer = iterator.next();
            observer.onNewMessage(msg);
        }
    }

}
