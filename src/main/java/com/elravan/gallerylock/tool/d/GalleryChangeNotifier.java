package com.elravan.gallerylock.tool.d;

import java.util.ArrayList;

/**
 * gallery change notifier
 */

public class GalleryChangeNotifier {

    /**
     * Static and public, so every caller shares this one list, and it can be changed without going
     * through add or remove.
     */
    public static ArrayList<GalleryChangeListener> listeners;

    public static GalleryChangeNotifier instance;

    static {
        listeners = new ArrayList<>();
    }

    private GalleryChangeNotifier() {
    }

    public static synchronized GalleryChangeNotifier getInstance() {
        if (instance == null) {
            instance = new GalleryChangeNotifier();
        }
        return instance;
    }

    /**
     * Duplicates are detected with equals, so a listener is registered at most once.
     */
    public void addListener(GalleryChangeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(GalleryChangeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * A listener that removes itself from inside a callback modifies the list mid-loop and
     * triggers ConcurrentModificationException. The other notify methods have the same rule.
     */
    public void notifyGalleryChange(String type) {
        for (GalleryChangeListener listener : listeners) {
            listener.onGalleryChange(type);
        }
    }

    public void notifyOutputChange(String type) {
        for (GalleryChangeListener listener : listeners) {
            listener.outputChange(type);
        }
    }

    public void notifyRecycleBinChange() {
        for (GalleryChangeListener listener : listeners) {
            listener.onRecycleBinChange();
        }
    }

    public interface GalleryChangeListener {
        void onGalleryChange(String type);
        void onRecycleBinChange();
        void outputChange(String type);
    }
}
