package com.elravan.gallerylock.tool;

/**
 * Holds the first entry of a new password until it is entered again to confirm it.
 */
public class StorageConfig {

    public static String pendingPassword;
}
