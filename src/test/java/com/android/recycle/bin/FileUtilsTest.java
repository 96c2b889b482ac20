/*
 * Robolectric tests for FileUtils. One checks how a path's extension maps to a FileType. The other
 * checks that deleteFile removes the file from disk and sends a delete through the content
 * resolver. Each delete reaches a MediaStoreProvider registered for the "media" authority, and the
 * test compares the provider's deleted list with the expected URI and path strings.
 */
package com.android.recycle.bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.android.recycle.bin.FileUtils.FileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void typesComeFromTheExtension() {
        // Matching ignores case, so ".JPG" is a picture. Only the last extension counts, so
        // "a.tar.rar" is a Zip. An unknown extension, or none at all, gives Other.
        assertEquals(FileType.Picture, FileUtils.getFileType("/d/a.JPG"));
        assertEquals(FileType.Video, FileUtils.getFileType("/d/a.mp4"));
        assertEquals(FileType.Music, FileUtils.getFileType("/d/a.mp3"));
        assertEquals(FileType.Doc, FileUtils.getFileType("/d/a.pdf"));
        assertEquals(FileType.Apk, FileUtils.getFileType("/d/a.apk"));
        assertEquals(FileType.Log, FileUtils.getFileType("/d/a.log"));
        assertEquals(FileType.Zip, FileUtils.getFileType("/d/a.tar.rar"));
        assertEquals(FileType.Other, FileUtils.getFileType("/d/a.dat"));
        assertEquals(FileType.Other, FileUtils.getFileType("/d/a"));
    }

    @Test
    public void deleteRemovesTheFileAndItsMediaRowForEveryType() throws Exception {
        // Registered before any delete, so the resolver calls that deleteFile makes reach this
        // provider.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File photo = new File(root, "a.jpg");
        File other = new File(root, "b.dat");
        assertTrue(photo.createNewFile() && other.createNewFile());

        assertTrue(FileUtils.deleteFile(context, photo.getPath()));
        assertTrue(FileUtils.deleteFile(context, other.getPath()));
        assertFalse(photo.exists() || other.exists());
        // Pictures are expected to be deleted through the images URI and other types through the
        // generic files URI, in call order.
        assertEquals(Arrays.asList("content://media/external/images/media " + photo.getPath(),
                "content://media/external/file " + other.getPath()), media.deleted);
        // Deleting a file that no longer exists must report false.
        assertFalse(FileUtils.deleteFile(context, other.getPath()));
    }
}
