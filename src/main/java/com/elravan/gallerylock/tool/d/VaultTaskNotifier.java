/*
 * Gives any caller that obtains the single instance a way to make every registered TaskListener
 * start a payment or a Drive restore. Listeners sit in a static list in the order they were added.
 * addListener ignores a listener that is already in the list, judged by equals.
 */
package com.elravan.gallerylock.tool.d;

import java.util.ArrayList;

/**
 * vault task notifier: asks the vault home to run a payment or a Drive restore
 */

public class VaultTaskNotifier {

    public static ArrayList<TaskListener> listeners;

    public static VaultTaskNotifier instance;

    static {
        listeners = new ArrayList<>();
    }

    private VaultTaskNotifier() {
    }

    /**
     * Synchronized so that two threads calling it for the first time at once cannot build two
     * instances; the listener list is static, so it is shared either way.
     */
    public static synchronized VaultTaskNotifier getInstance() {
        if (instance == null) {
            instance = new VaultTaskNotifier();
        }
        return instance;
    }

    public void addListener(TaskListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Calls each listener on the caller's thread, in the order they were added; with no listeners
     * it does nothing.
     */
    public void notifyPayment() {
        for (TaskListener listener : listeners) {
            listener.onPayment();
        }
    }

    public void notifyStartGoogleDrive() {
        for (TaskListener listener : listeners) {
            listener.onStartGoogleDrive();
        }
    }

    public interface TaskListener {
        void onPayment();
        void onStartGoogleDrive();
    }
}
