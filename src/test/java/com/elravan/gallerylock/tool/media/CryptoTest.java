/*
 * Robolectric tests of Crypto moving media into and out of the vault. Each test writes files under
 * external storage with Ui.write and wraps them as MediaItem with only a path and a name. It then
 * calls one Crypto method and checks the disk, the "table_vault" rows, the "main" preference list
 * and the returned leftover list. The cases are: a missing file is left over, a stop flag is
 * cleared during the last chunk, empty input clears the task flag, and restore and recycle-bin
 * round trips.
 */
package com.elravan.gallerylock.tool.media;

import static com.elravan.gallerylock.Ui.read;
import static com.elravan.gallerylock.Ui.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.android.recycle.bin.ImageInfo;
import com.android.recycle.bin.MediaStoreProvider;
import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.Ui;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.d.ObserverDispatcher;
import com.elravan.gallerylock.tool.d.UploadObserver;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private Context context;
    private File root;

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        // Registers MediaStoreProvider under authority "media", so content resolver calls there
        // reach it during the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        context = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void copyIntoTheVaultHandsOnOnlyWhatReachedIt() throws Exception {
        MediaItem photo = item(write("DCIM/a.jpg"));
        MediaItem missing = item(new File(root, "DCIM/gone.jpg"));
        final List<MediaItem> finished = new ArrayList<>();
        // Only observerUpFinishInput does anything: it records which items Crypto reports as done.
        ObserverDispatcher.getInstance().addObserver(new UploadObserver() {
            public void observerUpData(int position, double progress, String message) {
            }

            public void observerUpVisible(int position, String message) {
            }

            public void observerUpFinishInput(ArrayList<MediaItem> list) {
                finished.addAll(list);
            }

            public void observerUpFinishOutput() {
            }

            public void observerUpDestroy() {
            }
        });
        // Both list arguments hold the same two items. The missing file cannot be copied, so it is
        // the only item returned, and only the photo is reported finished.
        ArrayList<MediaItem> left = Crypto.encryptFilesWithDelay(context, new ArrayList<>(Arrays.asList(photo, missing)),
                new ArrayList<>(Arrays.asList(photo, missing)), "main", null, 0);

        assertEquals(Arrays.asList(missing), left);
        assertEquals(Arrays.asList(photo), finished);
        // This method leaves the source in place. The one row records photo.path, and its
        // encryptPath file reads back, through Ui.read, as the text Ui.write put in the source.
        assertTrue(new File(photo.path).exists());
        List<VaultItem> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(photo.path, rows.get(0).path);
        assertEquals("DCIM/a.jpg", read(new File(rows.get(0).encryptPath)));
        assertEquals(1, ((List<?>) PreferenceStore.getInstance(context).get("main")).size());
    }

    @Test
    public void aStopJustAfterAMoveKeepsTheMovedFileListed() throws Exception {
        MediaItem photo = item(write("DCIM/a.jpg"));
        ArrayList<MediaItem> left = Crypto.encryptFilesWithProgress(context, new ArrayList<>(Arrays.asList(photo)),
                new ArrayList<>(Arrays.asList(photo)), "main", new Crypto.PercentListener() {
                    public void onProgress(double d) {
                        AppUtils.setEnabled(false); // the user stops as the last chunk is written
                    }
                }, 1);
        // Clearing the flag at the last chunk still counts the file as moved: nothing is left
        // over, the source is gone, the row and the preference entry exist, and the enabled flag
        // is back on afterwards.
        assertTrue(left.isEmpty() && AppUtils.getEnabled());
        assertFalse(new File(photo.path).exists());
        assertEquals("DCIM/a.jpg", read(new File(rows().get(0).encryptPath)));
        assertEquals(1, ((List<?>) PreferenceStore.getInstance(context).get("main")).size());
    }

    @Test
    public void emptySelectionsEndAndClearTheTaskRunningFlag() throws Exception {
        // Each of the three entry points, given empty lists, must return with isTaskRunning false.
        Crypto.encryptFilesWithProgress(context, new ArrayList<>(), new ArrayList<>(), "main", null, 0);
        assertFalse(AppUtils.isTaskRunning());
        Crypto.encryptFilesWithDelay(context, new ArrayList<>(), new ArrayList<>(), "main", null, 0);
        assertFalse(AppUtils.isTaskRunning());
        Crypto.restoreVaultItems(context, new ArrayList<>(), new ArrayList<>(), null, "main");
        assertFalse(AppUtils.isTaskRunning());
    }

    @Test
    public void restoreAndTheBinBringFilesBackUnderTheirOwnNames() throws Exception {
        MediaItem first = item(write("DCIM/a.jpg"));
        MediaItem second = item(write("DCIM/b.jpg"));
        // encryptFiles deletes both sources. The two rows are then matched by path, since their
        // order is not assumed.
        Crypto.encryptFiles(context, new ArrayList<>(Arrays.asList(first, second)), "main", null, null);
        assertFalse(new File(first.path).exists() || new File(second.path).exists());
        ArrayList<VaultItem> rows = rows();
        VaultItem a = rows.get(0).path.equals(first.path) ? rows.get(0) : rows.get(1);
        VaultItem b = rows.get(0) == a ? rows.get(1) : rows.get(0);

        // restoreVaultItems rewrites the file at first.path, deletes a's vault copy and removes a
        // from the passed rows list in place, leaving only b.
        Crypto.restoreVaultItems(context, rows, new ArrayList<>(Arrays.asList(a)), null, "main");
        assertEquals("DCIM/a.jpg", read(new File(first.path)));
        assertFalse(new File(a.encryptPath).exists());
        assertEquals(Arrays.asList(b), rows);

        // moveToRecycleBin empties both the list and the table and deletes b's vault copy.
        // Restoring the bin item writes it to Recover/b.jpg under external storage, not back to
        // DCIM.
        Crypto.moveToRecycleBin(context, rows, new ArrayList<>(Arrays.asList(b)));
        assertTrue(rows.isEmpty() && rows().isEmpty());
        assertFalse(new File(b.encryptPath).exists());
        ImageInfo binned = RecycleBinManager.getInstance(context).getItems().get(0);
        assertTrue(RecycleBinManager.getInstance(context).restoreItem(binned));
        assertEquals("DCIM/b.jpg", read(new File(root, "Recover/b.jpg")));
    }

    private ArrayList<VaultItem> rows() {
        return App.getDbHelper(context).getMediaItems(App.getDatabase(context), "table_vault");
    }

    /**
     * Only path and name are set; every other MediaItem field keeps its default.
     */
    private static MediaItem item(File file) {
        MediaItem item = new MediaItem();
        item.path = file.getPath();
        item.name = file.getName();
        return item;
    }
}
