/*
 * Keeps the Context given at construction in a protected field for subclasses that implement f.
 */
package com.elravan.gallerylock.server.resource;

import android.content.Context;

import com.d.a.f;

/**
 * 上下文资源基类。
 */
public abstract class ContextResourceBase implements f {

    protected Context context;

    public ContextResourceBase(Context context) {
        this.context = context;
    }

}
