package com.elravan.gallerylock.server.resource;

import android.content.Context;
import android.text.TextUtils;

import com.android.recycle.bin.MediaFile;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.d.ChangeListenerRegistry;
import com.elravan.gallerylock.tool.media.Crypto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 基于上下文的资源。
 */
public class StreamContextResource extends ContextResourceBase {

    /**
     * Answers /upload: hides the posted files in the vault.
     */
    public StreamContextResource(Context context) {
        super(context);
    }

    /**
     * Each file of a multipart POST is hidden in album "main" as an import does; the progress goes
     * to the ChangeListenerRegistry listeners, 100 once all are done. Answers how many were hidden.
     */
    @Override
    public NanoHTTPD.Response a(NanoHTTPD.IHTTPSession session) throws Exception {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        final ArrayList<MediaItem> items = new ArrayList<>();
        for (Map.Entry<String, String> entry : files.entrySet()) {
            List<String> names = session.getParameters().get(entry.getKey());
            String name = names == null || names.isEmpty() ? "" : new File(names.get(0)).getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // The temporary file takes the original name, which the vault keeps as the item's path.
            File file = new File(new File(entry.getValue()).getParentFile(), name);
            if (!new File(entry.getValue()).renameTo(file)) {
                continue;
            }
            MediaItem item = new MediaItem();
            item.path = file.getPath();
            item.name = name;
            item.date = System.currentTimeMillis();
            MediaFile.MediaFileType type = MediaFile.getFileType(name);
            item.isVideo = type != null && MediaFile.isVideoFileType(type.fileType);
            item.isGif = name.toLowerCase().endsWith(".gif");
            items.add(item);
        }
        int hidden = 0;
        if (!items.isEmpty()) {
            hidden = items.size() - Crypto.encryptFilesWithProgress(context, new ArrayList<>(items), items, "main", new Crypto.PercentListener() {
                @Override
                public void onProgress(double d) {
                    ChangeListenerRegistry.getInstance().notifyProgress((int) Math.min(99, d / items.size() * 100));
                }
            }, items.size()).size();
            ChangeListenerRegistry.getInstance().notifyProgress(100);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT,
                String.valueOf(hidden));
    }
}
