/*
 * Robolectric tests for RecycleActivity on top of RecycleBinManager. Files written under external
 * storage with Ui.write are moved into the bin, the activity is built, rows are chosen in edit
 * mode, and recover or delete is clicked. The checks cover the files left on disk, the bin's items
 * and the rows shown. The media authority is served by the library's MediaStoreProvider,
 * registered in setUp. Recover and delete finish on other threads, so Ui.waitUntil waits for the
 * list to change before asserting.
 */
package com.elravan.gallerylock;

import static com.elravan.gallerylock.Ui.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recycle.bin.ImageInfo;
import com.android.recycle.bin.MediaStoreProvider;
import com.android.recycle.bin.RecycleBinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {
    private File root;
    private RecycleBinManager bin;

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
        bin = RecycleBinManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsDaysLeftThenRecoversAndDeletes() throws Exception {
        assertTrue(bin.moveToBackup(info(write("DCIM/a.jpg"))));
        assertTrue(bin.moveToBackup(info(write("DCIM/b.jpg"))));
        // The day eight days before now, formatted as yyyy-MM-dd.
        String old = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
        // Registers a bin item dated that day and writes its backup file under that day's folder,
        // named img_ plus the value addItem returns; the list later shows only the two fresh
        // items.
        write(bin.getBackupDir(old).substring(root.getPath().length() + 1) + "img_" + bin.addItem("/sdcard/old.jpg", old, "picture"));

        Activity recycle = Robolectric.buildActivity(RecycleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecycleActivity.class)).setup().get();
        RecyclerView list = recycle.findViewById(R.id.recycleView);
        Ui.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        // A file moved into the bin just now shows 7 followed by the days string.
        assertEquals("7" + recycle.getString(R.string.days), ((TextView) list.getChildAt(0).findViewById(R.id.recycleTime)).getText().toString());

        // Edit shows the layoutDeal bar and, once rows rebind, each row's selectState.
        recycle.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, recycle.findViewById(R.id.layoutDeal).getVisibility());
        Ui.waitUntil(() -> list.getChildAt(0).findViewById(R.id.selectState).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.invader).performClick();
        // Recovering the selected first row restores a.jpg into Recover/ and leaves one row.
        recycle.findViewById(R.id.recover).performClick();
        Ui.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());
        assertTrue(new File(root, "Recover/a.jpg").exists());

        recycle.findViewById(R.id.edit).performClick();
        Ui.waitUntil(() -> list.getChildAt(0).findViewById(R.id.selectState).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.invader).performClick();
        // The backup path is read before delete removes the item from the bin.
        String backup = bin.getItems().get(0).backFilePath;
        recycle.findViewById(R.id.delete).performClick();
        Ui.waitUntil(() -> list.getChildCount() == 0);
        assertEquals(0, list.getChildCount());
        // Delete removes the backup file and the bin entry, and does not restore b.jpg.
        assertFalse(new File(backup).exists());
        assertTrue(bin.getItems().isEmpty());
        assertFalse(new File(root, "Recover/b.jpg").exists());
    }

    @Test
    public void theGridsListChangesOnlyOnTheMainThread() throws Exception {
        assertTrue(bin.moveToBackup(info(write("DCIM/a.jpg"))));
        Activity recycle = Robolectric.buildActivity(RecycleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecycleActivity.class)).setup().get();
        RecyclerView list = recycle.findViewById(R.id.recycleView);
        Ui.waitUntil(() -> list.getChildCount() == 1);
        recycle.findViewById(R.id.edit).performClick();
        Ui.waitUntil(() -> list.getChildAt(0).findViewById(R.id.selectState).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.invader).performClick();
        recycle.findViewById(R.id.recover).performClick();
        // The restore runs on its own thread; the main thread has not run yet, so the grid still holds its item.
        for (int i = 0; i < 100 && !new File(root, "Recover/a.jpg").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(root, "Recover/a.jpg").exists());
        // The restored file exists yet the adapter still holds one item; the count reaches 0 only
        // after Ui.waitUntil sees the rows gone.
        assertEquals(1, list.getAdapter().getItemCount());
        Ui.waitUntil(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Only the path is set; moveToBackup takes the file to move from it.
     */
    private static ImageInfo info(File file) {
        ImageInfo info = new ImageInfo();
        info.path = file.getPath();
        return info;
    }
}
