/*
 * Checks the recycle bin manager against Robolectric's external storage. Files are moved into
 * dated backup folders, read back as items, then restored into a Recover folder or removed for
 * good, and reading the items also prunes folders older than seven days. setUp resets state with
 * Ui.fresh before getting the singleton, and registers the MediaStoreProvider stub under "media"
 * so the manager's MediaStore deletes reach a provider. Each test relies on call order:
 * moveToBackup or addItem first, then getItems, then restoreItem or removeItem on the items it
 * returned.
 */
package com.android.recycle.bin;

import static com.elravan.gallerylock.Ui.read;
import static com.elravan.gallerylock.Ui.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.elravan.gallerylock.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinManagerTest {
    private RecycleBinManager bin;
    private File root;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton; each test gets one on its own application.
        Ui.fresh();
        // Without a provider under the "media" authority, the manager's deletes would find nothing
        // to resolve to; the stub just records them.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        // Fetched after Ui.fresh, so the singleton is bound to this test's application and not one
        // left over from an earlier test.
        bin = RecycleBinManager.getInstance(context);
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void backupThenRestoreIntoRecoverThenRemove() throws Exception {
        File photo = write("DCIM/a.jpg");
        File other = write("Download/b.dat");
        assertTrue(bin.moveToBackup(info(photo)));
        assertTrue(bin.moveToBackup(info(other)));
        assertFalse(photo.exists());
        assertFalse(other.exists());

        // Items come back in backup order, so index 0 is the photo; the assertions below depend on
        // that order.
        ArrayList<ImageInfo> items = bin.getItems();
        assertEquals(2, items.size());
        ImageInfo backedPhoto = items.get(0);
        assertEquals(photo.getPath(), backedPhoto.restoreFilePath);
        // A backup is named "img_" plus its row id inside the folder for today's date string; row
        // 1 backed up today sits at the dated dir followed by "img_1".
        assertEquals(bin.getBackupDir(bin.getDateString()) + "img_" + backedPhoto.rowId, backedPhoto.backFilePath);
        // write fills each file with its own relative path, so reading that text back proves the
        // bytes moved.
        assertEquals("DCIM/a.jpg", read(new File(backedPhoto.backFilePath)));

        assertTrue(bin.restoreItem(backedPhoto));
        // Restore goes to Recover under the storage root with the bare file name, not back to
        // DCIM.
        assertEquals("DCIM/a.jpg", read(new File(root, "Recover/a.jpg")));
        assertFalse(new File(backedPhoto.backFilePath).exists());

        // The restored photo's row is gone, so the file left over is now at index 0.
        ImageInfo backedOther = bin.getItems().get(0);
        assertEquals(other.getPath(), backedOther.restoreFilePath);
        assertTrue(bin.removeItem(backedOther));
        assertFalse(new File(backedOther.backFilePath).exists());
        assertTrue(bin.getItems().isEmpty());
    }

    @Test
    public void twoFilesOfOneNameAreBothRestored() throws Exception {
        assertTrue(bin.moveToBackup(info(write("DCIM/a.jpg"))));
        assertTrue(bin.moveToBackup(info(write("Download/a.jpg"))));
        for (ImageInfo item : bin.getItems()) {
            assertTrue(bin.restoreItem(item));
        }
        assertEquals("DCIM/a.jpg", read(new File(root, "Recover/a.jpg")));
        // The second restore finds Recover/a.jpg already taken and prefixes "1_"; the contents
        // show which source landed where.
        assertEquals("Download/a.jpg", read(new File(root, "Recover/1_a.jpg")));
    }

    @Test
    public void aDatedFolderOlderThanSevenDaysGoesWithItsRows() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        // Folder names use yyyy-MM-dd; 8 days back is past the seven-day limit, 6 days back is
        // inside it.
        String old = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 8 * day));
        String recent = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 6 * day));
        // addItem takes the date string directly, which lets the test backdate a row without
        // waiting.
        long oldId = bin.addItem("/sdcard/old.jpg", old, "picture");
        long recentId = bin.addItem("/sdcard/recent.jpg", recent, "picture");
        write("froubackup/" + old + "/img_" + oldId);
        write("froubackup/" + recent + "/img_" + recentId);

        // Calling getItems is what prunes: the 8-day folder and its row go, and only the 6-day
        // item is returned.
        ArrayList<ImageInfo> items = bin.getItems();
        assertEquals(1, items.size());
        assertEquals("/sdcard/recent.jpg", items.get(0).restoreFilePath);
        assertFalse(new File(bin.getBackupDir(old)).exists());
        // The old row is gone too: the path can be backed up again.
        assertTrue(bin.addItem("/sdcard/old.jpg", old, "picture") > 0);
    }

    /**
     * Only the path is set, which is all that moveToBackup reads in these tests.
     */
    private static ImageInfo info(File file) {
        ImageInfo info = new ImageInfo();
        info.path = file.getPath();
        return info;
    }
}
