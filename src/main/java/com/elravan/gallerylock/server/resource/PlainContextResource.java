package com.elravan.gallerylock.server.resource;

import android.content.Context;

/**
 * 基于上下文的资源。
 */
public class PlainContextResource extends ContextResourceBase {

    /**
     * Adds nothing to the base; the resource only carries the context.
     */
    public PlainContextResource(Context context) {
        super(context);
    }

}
