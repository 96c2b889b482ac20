package com.elravan.gallerylock.server.resource;

import android.content.Context;

/**
 * 基于上下文的资源。
 */
public class StreamContextResource extends ContextResourceBase {

    /**
     * Same structure as the plain variant; it only carries the context.
     */
    public StreamContextResource(Context context) {
        super(context);
    }
}
