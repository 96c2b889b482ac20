package com.elravan.gallerylock.tool.d;

import com.elravan.gallerylock.model.MediaItem;

import java.util.ArrayList;

/**
 * Callbacks fanned out by ObserverDispatcher. A progress update gives the task's item count, the
 * items done so far (fractional) and the current file's name; a visibility update gives the top
 * bar state (0 hidden, 1 running, 2 done) and the album key.
 */
public interface UploadObserver {
	public void observerUpData(int max,double progress,String fileName);
    public void observerUpVisible(int state,String key);
    public void observerUpFinishInput(ArrayList<MediaItem> list);
    public void observerUpFinishOutput();
    public void observerUpDestroy();
}
