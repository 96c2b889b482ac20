package com.elravan.gallerylock.tool.d;

import com.elravan.gallerylock.model.MediaItem;

import java.util.ArrayList;

/**
 * Callbacks fanned out by ObserverDispatcher. position identifies the item a progress or
 * visibility update refers to.
 */
public interface UploadObserver {
	public void observerUpData(int position,double progress,String message);
    public void observerUpVisible(int position,String message);
    public void observerUpFinishInput(ArrayList<MediaItem> current_list);
    public void observerUpFinishOutput();
    public void observerUpDestroy();
}
