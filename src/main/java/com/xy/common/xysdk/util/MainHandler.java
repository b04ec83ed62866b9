package com.xy.common.xysdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that hands every message to the registered listener; registering again
 * replaces the listener, and unregistering drops it if it is still the one registered.
 */
public class MainHandler extends Handler {

    private static MainHandler instance;
    private MessageListener listener;

    public interface MessageListener {
        void onMessage(Message msg);
    }

    private MainHandler() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
        super(Looper.getMainLooper());
    }

    /**
     * synchronized, so threads racing on first use still get one instance.
     */
    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }

    public void register(MessageListener listener) {
        // Holds one listener only; the replaced one gets no further messages.
        this.listener = listener;
    }

    public void unregister(MessageListener listener) {
        // The identity check stops a late unregister from removing a newer listener.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A message that arrives with no listener is dropped.
        if (listener != null) {
            listener.onMessage(msg);
        }
    }
}
