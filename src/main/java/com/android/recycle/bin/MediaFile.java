/*
 * Maps lowercase file extensions to a category code (audio, video, image or document) and a MIME
 * type, in a table filled once by the static block. getFileType looks up the text after the last
 * dot of a path, and the is...FileType checks compare a category code taken from the result.
 */
package com.android.recycle.bin;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media file types by file extension, for FileUtils.getFileType.
 */
public class MediaFile {
    private static final int AUDIO = 1;
    private static final int VIDEO = 2;
    private static final int IMAGE = 3;
    private static final int DOC = 4;

    /**
     * Keyed by extension without the dot; if an extension were added twice, the later add would
     * replace the earlier entry.
     */
    private static final HashMap<String, MediaFileType> TYPES = new HashMap<>();

    static {
        add(AUDIO, "audio/mpeg", "mp3");
        add(AUDIO, "audio/mp4", "m4a");
        add(AUDIO, "audio/aac", "aac");
        add(AUDIO, "audio/x-wav", "wav");
        add(AUDIO, "audio/amr", "amr");
        add(AUDIO, "audio/ogg", "ogg");
        add(AUDIO, "audio/flac", "flac");
        add(AUDIO, "audio/midi", "mid", "midi");
        add(VIDEO, "video/mp4", "mp4", "m4v");
        add(VIDEO, "video/3gpp", "3gp", "3gpp");
        add(VIDEO, "video/x-matroska", "mkv");
        add(VIDEO, "video/webm", "webm");
        add(VIDEO, "video/avi", "avi");
        add(VIDEO, "video/quicktime", "mov");
        add(VIDEO, "video/x-ms-wmv", "wmv");
        add(VIDEO, "video/x-flv", "flv");
        add(VIDEO, "video/vnd.rn-realvideo", "rmvb");
        add(VIDEO, "video/mp2ts", "ts");
        add(IMAGE, "image/jpeg", "jpg", "jpeg");
        add(IMAGE, "image/png", "png");
        add(IMAGE, "image/gif", "gif");
        add(IMAGE, "image/x-ms-bmp", "bmp");
        add(IMAGE, "image/webp", "webp");
        add(IMAGE, "image/heic", "heic");
        add(DOC, "text/plain", "txt");
        add(DOC, "application/pdf", "pdf");
        add(DOC, "application/msword", "doc");
        add(DOC, "application/vnd.ms-excel", "xls");
        add(DOC, "application/vnd.ms-powerpoint", "ppt");
    }

    /**
     * Each extension gets its own MediaFileType object, so "mid" and "midi" hold equal but
     * separate values.
     */
    private static void add(int fileType, String mimeType, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, new MediaFileType(fileType, mimeType));
        }
    }

    /**
     * The type of the path's extension (ignoring case), or null when the extension is unknown.
     */
    public static MediaFileType getFileType(String path) {
        // The last dot wins, so "clip.old.mp4" gives "mp4"; a dot only in a directory name, as in
        // "/a.b/clip", gives "b/clip", which matches no key, so the result is null.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Locale.ROOT keeps lowercasing independent of the device language: "photo.JPG" becomes
        // "jpg" and gives fileType 3 with "image/jpeg". A trailing dot gives an empty extension,
        // which matches no key, so the result is null.
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == AUDIO;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == VIDEO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == IMAGE;
    }

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }
}
