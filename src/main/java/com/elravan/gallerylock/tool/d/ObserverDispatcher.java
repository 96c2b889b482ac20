package com.elravan.gallerylock.tool.d;

import com.elravan.gallerylock.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An observer stays referenced until it is removed, e.g. when its activity is destroyed.
 */
public class ObserverDispatcher {
    private List<UploadObserver> observers = new ArrayList<>();
    private static ObserverDispatcher instance;

    public static ObserverDispatcher getInstance(){
        if(instance == null){
            synchronized (ObserverDispatcher.class){
                if(instance == null){
                    instance = new ObserverDispatcher();
                }
            }
        }
        return instance;
    }

    public void addObserver(UploadObserver observer){
        // Duplicates are not filtered. An observer added twice receives every notification twice.
        observers.add(observer);
    }

    public void removeObserver(UploadObserver observer){
        observers.remove(observer);
    }

    /**
     * 接口回调更新进度
     */
    public void notifyDataUpdate(int max,double progress,String fileName){
        // Adding an observer from inside a callback changes the list during iteration and throws
        // ConcurrentModificationException. The same applies to every notify method below.
        for(UploadObserver observer:observers){
            observer.observerUpData(max,progress,fileName);
        }
    }

    /**
     * 可见状态
     */
    public void notifyVisible(int state,String key){
        for(UploadObserver observer:observers){
            observer.observerUpVisible(state,key);
        }
    }

    /**
     * 通知input完成
     */
    public void notifyFinishInput(ArrayList<MediaItem> list){
        for(UploadObserver observer:observers){
            observer.observerUpFinishInput(list);
        }
    }

    /**
     * 通知output更新
     */
    public void notifyFinishOutput(){
        for(UploadObserver observer:observers){
            observer.observerUpFinishOutput();
        }
    }

    /**
     * 通知销毁
     */
    public void notifyDestroy(){
        for(UploadObserver observer:observers){
            observer.observerUpDestroy();
        }
    }
}
