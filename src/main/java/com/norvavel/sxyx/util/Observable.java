/*
 * Abstract base that holds a list of observers, which subclasses notify with a data object. Every
 * method locks on the list, so registering, unregistering and notifying from different threads do
 * not interleave.
 */
package com.norvavel.sxyx.util;

import android.util.Log;

import java.util.ArrayList;

public abstract class Observable {

    /**
     * Protected, so subclasses can reach the list; code that touches it directly must hold the
     * same lock to keep that rule.
     */
    protected final ArrayList<Observer> mObservers = new ArrayList<Observer>();

    public interface Observer {
        void onUpdate(Object data);
    }

    /**
     * 注册监听器
     *
     * @param observer
     */
    public void registerObserver(Observer observer) {
        if (null != observer) {
            synchronized (mObservers) {
                // contains uses equals, so an observer that is already registered is not added a
                // second time.
                if (!mObservers.contains(observer)) mObservers.add(observer);
            }
        } else {
            Log.w("registerObserver()", "Observer is null");
        }
    }

    /**
     * 取消注册监听器
     *
     * @param observer
     */
    public void unregisterObserver(Observer observer) {
        if (null != observer) {
            synchronized (mObservers) {
                int i = mObservers.indexOf(observer);
                if (i != -1) mObservers.remove(i);
            }
        } else {
            Log.w("unregisterObserver()", "Observer is null");
        }
    }

    /**
     * 取消注册所有监听器
     */
    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    /**
     * 通知监听器接受的数据
     *
     * @param data 数据
     */
    public void notifyChanged(Object data) {
        synchronized (mObservers) {
            // Walks from last to first, so the most recent observer is notified first; an observer
            // that unregisters itself during onUpdate re-enters the lock on the same thread
            // without skipping the others.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                Observer observer = mObservers.get(i);
                if (null != observer) {
                    observer.onUpdate(data);
                }
            }
        }
    }
}
