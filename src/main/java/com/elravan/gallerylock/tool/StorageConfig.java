package com.elravan.gallerylock.tool;

/**
 * Holds a key value shared as a static field.
 */
public class StorageConfig {

    public static String storageKey;
}
