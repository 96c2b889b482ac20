package com.elravan.gallerylock.model;

import java.io.Serializable;

/**
 * A hidden file: one row of table_vault.
 */
public class VaultItem implements Serializable {
    /** The original path. */
    public String path;
    /** The original parent folder. */
    public String parent;
    public int width;
    public int height;
    /** The file in the vault. */
    public String encryptPath;
    /** picture, video or gif. */
    public String type;
    public long date;
    public String star;
    /** The album. */
    public String folder;
    /** A page that shows the pager's header instead of a file. */
    public boolean isPlaceholder;

    public VaultItem(String path, String parent, int width, int height, String encryptPath, String type,
                     long date, String star, String folder) {
        this.path = path;
        this.parent = parent;
        this.width = width;
        this.height = height;
        this.encryptPath = encryptPath;
        this.type = type;
        this.date = date;
        this.star = star;
        this.folder = folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
