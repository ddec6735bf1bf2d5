/*
 * A Handler that records the what code of each message it schedules. When an observed lifecycle
 * reaches ON_STOP, it removes every queued message carrying those codes. sendMessageAtTime fills
 * the record and cancelPendingMessages empties it. The stop hook only fires once an owner's
 * Lifecycle has registered this handler as an observer.
 */
package com.obsaria.gklauncher.utils;

import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WeakHandler<T extends Handler.Callback> extends Handler implements LifecycleObserver {
    public Set<Integer> pendingMessageIds = new HashSet<>();

    /**
     * Cancels all pending messages
     */
    public synchronized void cancelPendingMessages() {
        if (pendingMessageIds != null && pendingMessageIds.size() > 0) {
            for (Iterator<Integer> iterator = pendingMessageIds.iterator(); iterator.hasNext(); ) {
                Integer messageId = iterator.next();
                if (messageId != null) {
                    // removeMessages drops every queued message with this what code, and the code
                    // is then forgotten until it is sent again.
                    removeMessages(messageId);
                    iterator.remove();
                }
            }
        }

    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner lifecycleOwner) {
        cancelPendingMessages();
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (msg != null) {
            // sendMessage and sendMessageDelayed both end up here, so their codes are recorded;
            // the HashSet keeps each code only once.
            synchronized (this) {
                pendingMessageIds.add(msg.what);
            }
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

}
