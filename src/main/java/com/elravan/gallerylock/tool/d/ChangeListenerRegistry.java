package com.elravan.gallerylock.tool.d;

import java.util.ArrayList;

/**
 * Same registration rules as GalleryChangeNotifier: one shared static list, with duplicates
 * rejected by equals.
 */
public class ChangeListenerRegistry {

    public static ArrayList<ChangeListener> listeners;

    public static ChangeListenerRegistry instance;

    static {
        listeners = new ArrayList<>();
    }

    private ChangeListenerRegistry() {
    }

    public static synchronized ChangeListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ChangeListenerRegistry();
        }
        return instance;
    }

    public void addListener(ChangeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyProgress(int progress) {
        for (ChangeListener listener : listeners) {
            listener.onProgressChange(progress);
        }
    }

    /**
     * Told the progress of an upload that the HTTP server receives.
     */
    public interface ChangeListener {
        void onProgressChange(int progress);
    }
}
