// Stand-in for the Alink SDK's push dispatcher (com.aliyun.alink.sdk.net.anet.api.persistentnet):
// keeps the registered IOnPushListeners and hands them the cloud's pushes, later on the main looper.
// Pushes come from device status reports (CloudStore.reportStatus in com.aliyun.alink.business.alink).
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final List<IOnPushListener> listeners = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    /** mainThread: deliver on the main thread; this stand-in always does. */
    public void registerOnPushListener(IOnPushListener listener, boolean mainThread) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnPushListener(IOnPushListener listener) {
        listeners.remove(listener);
    }

    /** Stand-in only: delivers payload to every listener whose filter accepts it. */
    public void dispatch(final String payload) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IOnPushListener l : listeners) {
                    if (l.filter(payload)) {
                        l.onCommand(payload);
                    }
                }
            }
        });
    }

    /** Stand-in only: forgets all listeners (CloudStore.reset). */
    public void clear() {
        listeners.clear();
    }
}
