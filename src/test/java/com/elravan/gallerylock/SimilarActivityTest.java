/*
 * Tests for SimilarActivity, which groups photos taken seconds apart, pre-ticks all but the
 * brightest of each group and sends ticked ones to the recycle bin on delete. photo inserts a row
 * into the Robolectric media store, writes a real 64×64 single-grey JPEG at the path the store
 * assigns, and stamps an EXIF time on it. Each test waits on adapter counts and the loading
 * overlay. It then lays the list out at a fixed size so rows become child views, and reads a row's
 * tick from the resource id of its drawable.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Photos are real JPEGs in Robolectric's media store; their thumbnails need real decoding. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SimilarActivityTest {

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        // Installed after Ui.fresh so each test starts with an empty record of media store
        // cursors, which the second test checks.
        MediaStoreByPath.install();
    }

    /** A grey JPEG taken at time, of 1 MB by the media store. */
    private static String photo(String time, int grey) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // The grey level is repeated in red, green and blue, e.g. 0x80 gives 0x808080; a
                // higher level is a brighter photo.
                image.setRGB(x, y, grey * 0x010101);
            }
        }
        ContentValues values = new ContentValues();
        // Colons are not kept in the file name: "10:00:05" becomes "10_00_05.jpg".
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, time.replace(':', '_') + ".jpg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Every photo is declared as 1 << 20 = 1,048,576 bytes whatever its real size, so the
        // totals below count whole megabytes.
        values.put(MediaStore.MediaColumns.SIZE, 1 << 20);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        // The file is written at the DATA path the store chose, so the store row and the file on
        // disk match.
        File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        cursor.close();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        // All photos share one day and differ only by time of day, which is what decides the
        // grouping.
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:01:01 " + time);
        exif.saveAttributes();
        return file.getPath();
    }

    private static RecyclerView list(SimilarActivity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // Waits until no item animation runs, then measures and lays out at 1080×1920 so each row
        // is bound to a child and getChildAt(n) is row n.
        Ui.waitUntil(() -> false == list.isAnimating());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static boolean ticked(RecyclerView list, int row) {
        ImageView select = list.getChildAt(row).findViewById(R.id.selectState);
        // Ticked means the selector image was created from R.mipmap.select_on.
        return shadowOf(select.getDrawable()).getCreatedFromResId() == R.mipmap.select_on;
    }

    @Test
    public void aBurstIsGroupedAndItsTickedPhotosGoToTheBin() throws Exception {
        String first = photo("10:00:00", 0x80);
        String brightest = photo("10:00:05", 0xc0);
        String third = photo("10:00:10", 0x40);
        String alone = photo("11:00:00", 0x80);
        SimilarActivity screen = Robolectric.buildActivity(SimilarActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 4
                && screen.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        // Header plus the three photos taken within ten seconds; the 11:00:00 photo is an hour
        // away, groups with nothing and is not listed.
        assertEquals(4, list(screen).getChildCount());
        // Three 1 MB photos in the group give 3.0.
        assertEquals("3.0", Ui.text(screen, R.id.totalSize));
        assertTrue(ticked(list, 1));
        // Row 2 is the 0xc0 photo, the brightest of the burst, and is the one left unticked.
        assertFalse(ticked(list, 2));
        assertTrue(ticked(list, 3));

        screen.findViewById(R.id.deleteBtn).performClick();
        // Only the header and the kept photo remain, and the total drops to 1.0.
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("1.0", Ui.text(screen, R.id.totalSize));
        assertFalse(new File(first).exists());
        assertFalse(new File(third).exists());
        assertTrue(new File(brightest).exists());
        assertTrue(new File(alone).exists());
        assertEquals(2, RecycleBinManager.getInstance(screen).getItems().size());
    }

    @Test
    public void aBrighterLaterPhotoIsKeptAndEachRowIsAnnouncedInPlace() throws Exception {
        String darkest = photo("10:00:00", 0x40);
        photo("10:00:05", 0x80);
        String brightest = photo("10:00:10", 0xc0);
        // The shared recycle list starts empty, so the count after delete shows only what this
        // delete added.
        SharedDataHolder.getInstance().setRecycleItems(new ArrayList<>());
        SimilarActivity screen = Robolectric.buildActivity(SimilarActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // Each row, header too, is in the list only once announced, at the end where it was added.
        int[] announced = {0};
        ArrayList<String> wrong = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start != announced[0] || list.getAdapter().getItemCount() != announced[0] + count) {
                    wrong.add(start + " of " + list.getAdapter().getItemCount());
                }
                announced[0] += count;
            }
        });
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 4
                && screen.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        assertEquals(4, announced[0]);
        assertTrue(wrong.toString(), wrong.isEmpty());
        // Every cursor opened through the media store while loading must be closed once loading is
        // done.
        for (Cursor cursor : MediaStoreByPath.cursors) {
            assertTrue(cursor.isClosed());
        }
        // Row 1 is the darkest photo, ticked; row 3 is the brightest, left unticked.
        assertTrue(ticked(list(screen), 1));
        assertFalse(ticked(list, 3));

        screen.findViewById(R.id.deleteBtn).performClick();
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(new File(darkest).exists());
        assertTrue(new File(brightest).exists());
        // Only the photos sent to the bin join the shared recycle list.
        assertEquals(1, SharedDataHolder.getInstance().getRecycleItems().size());
        assertEquals(darkest, SharedDataHolder.getInstance().getRecycleItems().get(0).path);
    }

    @Test
    public void aTickStaysOnItsPhotoAndAnEndedTrialAsksForPayment() throws Exception {
        // Two pairs an hour apart make two groups: two headers and four photos, six rows.
        photo("10:00:00", 0x80);
        photo("10:00:05", 0xc0);
        String third = photo("11:00:00", 0x40);
        String fourth = photo("11:00:05", 0x60);
        SimilarActivity screen = Robolectric.buildActivity(SimilarActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        // An unticked photo stays unticked when its row is bound again.
        list(screen).getChildAt(1).findViewById(R.id.invader).performClick();
        list.getAdapter().notifyDataSetChanged();
        assertFalse(ticked(list(screen), 1));
        screen.findViewById(R.id.deleteBtn).performClick();
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertFalse(new File(third).exists());
        // After the delete, a tap ticks the photo on its row, which now sits one place up.
        list(screen).getChildAt(4).findViewById(R.id.invader).performClick();
        screen.findViewById(R.id.deleteBtn).performClick();
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertFalse(new File(fourth).exists());

        // The trial start is set 9 × 86,400,000 ms = nine days back, so the next delete shows the
        // payment dialog; its pay button must start AdvancedActivity with a "TAG" extra.
        AppUtils.saveSharedValue(screen, "invaderTryTime", System.currentTimeMillis() - 9 * 86400000L);
        screen.findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("TAG"));
    }
}
