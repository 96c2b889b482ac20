// Stands in for the image loader the code knows as com.c.a.r: hands each call on to Picasso.
package com.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class r {

    private final Picasso picasso;

    private r(Picasso picasso) {
        this.picasso = picasso;
    }

    public static r a(Context context) {
        return new r(Picasso.with(context));
    }

    public a_2 a(File file) {
        return new a_2(picasso.load(file));
    }

    public a_2 a(String path) {
        return new a_2(picasso.load(path));
    }

    public a_2 a(Uri uri) {
        return new a_2(picasso.load(uri));
    }

    /**
     * One load request.
     */
    public static class a_2 {

        private final RequestCreator request;
        private boolean scaleDown;

        a_2(RequestCreator request) {
            this.request = request;
        }

        public a_2 a(Bitmap.Config config) {
            request.config(config);
            return this;
        }

        /** Resize. */
        public a_2 a(int width, int height) {
            request.resize(width, height);
            if (scaleDown) {
                request.onlyScaleDown();
            }
            return this;
        }

        /** Center crop. */
        public a_2 b() {
            request.centerCrop();
            return this;
        }

        /** Only scale down, once a resize is given. */
        public a_2 c() {
            scaleDown = true;
            return this;
        }

        /** Placeholder. */
        public a_2 a(int placeholder) {
            request.placeholder(placeholder);
            return this;
        }

        public void a(ImageView view) {
            request.into(view);
        }
    }
}
