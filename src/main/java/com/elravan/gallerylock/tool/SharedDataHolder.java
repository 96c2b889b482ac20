/*
 * Holds app-wide lists of media, vault and recycle-bin items in static fields behind a lazily
 * created singleton. Setters replace a list reference and getters return that same list object, so
 * all callers share, and can change, one list.
 */
package com.elravan.gallerylock.tool;

import com.android.recycle.bin.ImageInfo;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.VaultItem;

import java.util.ArrayList;

public class SharedDataHolder {
    public  static String mediaType = "picture";


    /**
     * The lists start empty, so the getters return an empty list, not null, until a setter stores
     * something else.
     */
    private static ArrayList<MediaItem> pictureList = new ArrayList<>();
    private static ArrayList<VaultItem> selectedItems = new ArrayList<>();
    private static ArrayList<VaultItem> hiddenItems = new ArrayList<>();
    private static ArrayList<VaultItem> lockedItems = new ArrayList<>();
    private static ArrayList<VaultItem> albumItems = new ArrayList<>();
    private static ArrayList<ImageInfo> recycleItems = new ArrayList<>();

    private SharedDataHolder() {
    }


    public static SharedDataHolder instance = null;

    /**
     * The first call creates the instance inside the class lock, and later calls return the stored
     * one.
     */
    public static SharedDataHolder getInstance() {
        if (instance == null) {
            synchronized (SharedDataHolder.class) {
                if (instance == null) {
                    instance = new SharedDataHolder();
                }
            }
        }
        return instance;
    }


    public void setPictureList(ArrayList<MediaItem> pictureList) {
        // Although written through this, the field is static, so the new list is seen by every
        // caller.
        this.pictureList = pictureList;
    }

    public ArrayList<MediaItem> getPictureList() {
        return pictureList;
    }

    public void setSelectedItems(ArrayList<VaultItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public ArrayList<VaultItem> getSelectedItems() {
        return selectedItems;
    }
    public void setRecycleItems(ArrayList<ImageInfo> recycleItems) {
        this.recycleItems = recycleItems;
    }
    public ArrayList<ImageInfo> getRecycleItems(){
        return recycleItems;
    }
}
