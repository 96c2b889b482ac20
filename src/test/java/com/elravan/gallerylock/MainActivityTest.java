/*
 * Exercises the vault home screen, MainActivity, under Robolectric. It covers the album grid and
 * recovery of old hidden files, album creation and deletion, import from the media store, the
 * drawer's switches and links, purchase, and leaving the app. A tall screen qualifier lets the
 * grid lay out every album at once, which albums(), row() and cover() rely on. Before each test
 * the media provider is replaced by one whose deletes report zero rows instead of throwing. Vault
 * state is seeded through picture/.safeBox files, table_vault rows, PreferenceStore entries and
 * shared values.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.client.Analytics;
import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {

    /**
     * Hidden copies are stored here; the recovery test seeds it with files whose names carry the
     * "!!!Calculator_file!!!_" prefix.
     */
    private final File safeBox = new File(Environment.getExternalStorageDirectory(), "picture/.safeBox");

    @Before
    public void fresh() throws Exception {
        Ui.fresh();
        // Robolectric's media store throws where a device's deletes no row; media files are deleted by path.
        ShadowContentResolver.registerProviderInternal("media", new MediaListActivityTest.TypedMediaStore(
                ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            @Override
            public int delete(Uri uri, String selection, String[] args) {
                try {
                    return super.delete(uri, selection, args);
                } catch (SecurityException e) {
                    // Zero rows deleted lets the app go on and delete the file by its path.
                    return 0;
                }
            }
        });
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Copies a real PNG from the resources so the app can decode it for covers; Files.copy without
     * REPLACE_EXISTING throws if the target already exists.
     */
    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/mipmap-xxhdpi/placeholder.png").toPath(), file.toPath());
        return file;
    }

    private static List<VaultItem> rows(MainActivity main) {
        return App.getDbHelper(main).getMediaItems(App.getDatabase(main), "table_vault");
    }

    /** The album grid once the vault has loaded, as "name count;" per row. */
    private String albums(MainActivity main) throws Exception {
        RecyclerView grid = main.findViewById(R.id.mRecycleView);
        // The vault loads asynchronously, so this waits until every adapter item has a laid-out
        // child before reading names and counts.
        Ui.waitUntil(() -> grid.getChildCount() > 0 && grid.getChildCount() == grid.getAdapter().getItemCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each row adds "<name> <count>;", e.g. "Photos 2;".
            rows.append(((TextView) row(main, i).findViewById(R.id.albumName)).getText()).append(' ')
                    .append(((TextView) row(main, i).findViewById(R.id.albumSize)).getText()).append(';');
        }
        return rows.toString();
    }

    private View row(MainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.mRecycleView)).getChildAt(position);
    }

    /**
     * Robolectric reports the resource a drawable came from, or -1 when it was not created from a
     * resource, such as an image decoded from a file.
     */
    private int cover(MainActivity main, int position) {
        return shadowOf(((ImageView) row(main, position).findViewById(R.id.preImage)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The album and photo actions live behind the floating operate button, which must be opened
     * first.
     */
    private void floatingMenu(MainActivity main, int item) {
        main.findViewById(R.id.operateBtn).performClick();
        main.findViewById(item).performClick();
    }

    @Test
    public void vaultHomeRecoversOldFilesAndOpensAlbums() throws Exception {
        image(new File(safeBox, "!!!Calculator_file!!!_a1"));
        image(new File(safeBox, "!!!Calculator_file!!!_b2"));
        // "trip" is listed in the stored album keys but has no rows, so it shows with count 0
        // ahead of the built-in albums.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).put("keys", new ArrayList<>(Arrays.asList("trip")));
        MainActivity main = open();
        // The two prefixed files have no table_vault rows; recovering them puts both into Photos
        // and shows the recoveryYet dialog.
        assertEquals("trip 0;Photos 2;Videos 0;Important 0;Recycle bin 0;", albums(main));
        assertEquals(main.getString(R.string.recoveryYet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The Photos cover starts as the placeholder and changes to an image decoded from a
        // recovered file, hence -1; the other albums keep their placeholders.
        Ui.waitUntil(() -> cover(main, 1) != R.mipmap.place_picture);
        assertEquals(-1, cover(main, 1));
        assertEquals(Arrays.asList(R.mipmap.place_picture, R.mipmap.place_video, R.mipmap.place_emphasis, R.mipmap.place_recycle),
                Arrays.asList(cover(main, 0), cover(main, 2), cover(main, 3), cover(main, 4)));

        // Photos opens FolderActivity, while the recycle bin row at position 4 opens
        // RecycleActivity.
        row(main, 1).performClick();
        assertEquals(".FolderActivity", Ui.started(main));
        row(main, 4).performClick();
        assertEquals(".RecycleActivity", Ui.started(main));
    }

    @Test
    public void createdAlbumOutlivesARestart() throws Exception {
        MainActivity main = open();
        assertEquals("Photos 0;Videos 0;Important 0;Recycle bin 0;", albums(main));
        // Creates "Trip", then tries an empty name, then "Trip" again. Only the duplicate toasts
        // alumExist, and the single toast shows that neither the empty name nor the first creation
        // toasted.
        for (String name : new String[]{"Trip", "", "Trip"}) {
            floatingMenu(main, R.id.layoutAlbum);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText)).setText(name);
            dialog.findViewById(R.id.ok).performClick();
        }
        assertEquals(main.getString(R.string.alumExist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // After a fresh start the album is still listed, between Important and Recycle bin.
        Ui.fresh();
        assertEquals("Photos 0;Videos 0;Important 0;Trip 0;Recycle bin 0;", albums(open()));
    }

    @Test
    public void deletedAlbumGoesBackToItsPathsAndTheBin() throws Exception {
        AppUtils.saveSharedValue(RuntimeEnvironment.getApplication(), "recovery", 2);
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        File hidden = image(new File(safeBox, "!!!Calculator_file!!!_c3"));
        App.getDbHelper(RuntimeEnvironment.getApplication()).addMediaItem(App.getDatabase(RuntimeEnvironment.getApplication()), "table_vault",
                new VaultItem(original.getPath(), original.getParent(), 1, 1, hidden.getPath(), "picture", 1, "0", "trip"));
        MainActivity main = open();
        assertEquals("trip 1;Photos 0;Videos 0;Important 0;Recycle bin 0;", albums(main));

        // Deleting an album needs a confirmation, then runs in the background until the
        // deletedGallery toast.
        row(main, 0).findViewById(R.id.albumDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil(() -> main.getString(R.string.deletedGallery).equals(ShadowToast.getTextOfLatestToast()));
        // The deletion removes the hidden file and its row, and puts an item in the recycle bin
        // that restores to the original DCIM path. It also removes "trip" from the album keys and
        // drops its stored entry.
        assertFalse(hidden.exists());
        assertEquals(0, rows(main).size());
        assertEquals(original.getPath(), RecycleBinManager.getInstance(main).getItems().get(0).restoreFilePath);
        assertFalse(((ArrayList<?>) PreferenceStore.getInstance(main).get("keys")).contains("trip"));
        assertNull(PreferenceStore.getInstance(main).get("trip"));
        assertEquals("Photos 0;Videos 0;Important 0;Recycle bin 1;", albums(main));
    }

    @Test
    public void leavingDuringAnAlbumDeletionEndsIt() throws Exception {
        AppUtils.saveSharedValue(RuntimeEnvironment.getApplication(), "recovery", 2);
        File hidden = image(new File(safeBox, "!!!Calculator_file!!!_c3"));
        App.getDbHelper(RuntimeEnvironment.getApplication()).addMediaItem(App.getDatabase(RuntimeEnvironment.getApplication()), "table_vault",
                new VaultItem(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg").getPath(), "DCIM", 1, 1, hidden.getPath(), "picture", 1, "0", "trip"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        albums(main);
        row(main, 0).findViewById(R.id.albumDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 100 × 50 ms = 5 s for the bin item, which shows the deletion is under way
        // when the screen is torn down.
        for (int i = 0; i < 100 && RecycleBinManager.getInstance(main).getItems().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300); // the deletion's finish message is queued, one second ahead
        // The screen is destroyed before its queued finish message runs; idling two seconds then
        // lets any remaining work run.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The deletion still completes after the screen is gone, with no rows and no hidden file
        // left.
        assertEquals(0, rows(main).size());
        assertFalse(hidden.exists());
    }

    @Test
    public void hidesChosenMediaAndDeletesTheOriginals() throws Exception {
        String first = MediaListActivityTest.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Trip", "a.jpg", "image/jpeg", 2);
        String second = MediaListActivityTest.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Trip", "b.jpg", "image/jpeg", 1);
        MainActivity main = open();
        albums(main);
        // The photo action starts MediaListActivity for result; each picker screen is then built
        // from the intent it was started with.
        floatingMenu(main, R.id.layoutPhoto);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class, pick).setup().get();
        RecyclerView folders = list.findViewById(R.id.recycleView);
        MediaListActivityTest.waitFor(folders, 1);
        // Opening the "Trip" folder starts MediaGridActivity; both cells are selected and the lock
        // button returns them.
        MediaListActivityTest.rowWithText(folders, "Trip").performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        MediaGridActivity grid = Robolectric.buildActivity(MediaGridActivity.class, open).setup().get();
        RecyclerView cells = grid.findViewById(R.id.recycleView);
        MediaListActivityTest.layout(cells);
        cells.getChildAt(0).findViewById(R.id.imageView).performClick();
        cells.getChildAt(1).findViewById(R.id.imageView).performClick();
        grid.findViewById(R.id.lockBtn).performClick();
        // Results are handed back by hand, grid to list and then list to home, each with the code
        // and intent the finishing screen set.
        shadowOf(list).receiveResult(open, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(main).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        Dialog importing = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.shareImporting), ((TextView) importing.findViewById(R.id.import_titlt)).getText().toString());
        // Tapping outside the importing dialog moves the progress into the top bar of the home
        // screen.
        importing.findViewById(R.id.import_cancel_background).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_top_lin).getVisibility());
        // The import is done when both rows exist and the top bar reads 100%; the copies land in
        // safeBox under album "main".
        Ui.waitUntil(() -> rows(main).size() == 2 && "100%".equals(Ui.text(main, R.id.main_top_statue)));
        assertEquals(2, safeBox.list().length);
        assertEquals("main", rows(main).get(0).folder);
        assertEquals(main.getString(R.string.shareImported), ((TextView) importing.findViewById(R.id.import_titlt)).getText().toString());
        assertEquals("Photos 2;Videos 0;Important 0;Recycle bin 0;", albums(main));

        // Ending the import asks whether to delete the originals; the right-hand button allows it,
        // and both source files disappear.
        importing.findViewById(R.id.import_cancel_end).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.allow_right_text).performClick();
        Ui.waitUntil(() -> !new File(first).exists() && !new File(second).exists());
        assertFalse(new File(first).exists() || new File(second).exists());
    }

    @Test
    public void cancelStopsTheImport() throws Exception {
        String path = MediaListActivityTest.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Trip", "a.jpg", "image/jpeg", 2);
        MainActivity main = open();
        albums(main);
        floatingMenu(main, R.id.layoutPhoto);
        ArrayList<MediaItem> chosen = new ArrayList<>();
        chosen.add(new MediaItem());
        chosen.get(0).path = path;
        // A hand-built result with code 3003 carries one chosen item in both lists for album
        // "main", skipping the picker screens.
        Intent result = new Intent().putExtra("imPagerKey", "main").putExtra("imList", chosen).putExtra("imSelectList", chosen);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 3003, result);
        // Cancelling toasts AlreadCancelOperation at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.import_cancel_destory).performClick();
        assertEquals(main.getString(R.string.AlreadCancelOperation), ShadowToast.getTextOfLatestToast());
        // the import stops after the file it is copying and tells so
        Ui.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(main.getString(R.string.AlreadCancelOperation), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // No row was added and the source file is untouched.
        assertEquals(0, rows(main).size());
        assertTrue(new File(path).exists());
    }

    @Test
    public void aClosedVaultHomeHearsNoMoreOfTheImport() throws Exception {
        // An earlier home screen is built and destroyed first; the exact count of two toasts in
        // the rerun shows it reacted to nothing.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        cancelStopsTheImport();
    }

    @Test
    public void drawerTogglesAndResetPassword() throws Exception {
        MainActivity main = open();
        ImageView mute = main.findViewById(R.id.setting_mute);
        ImageView delete = main.findViewById(R.id.setting_delete);
        // Both drawer switches start on; clicking a switch's parent row flips the stored
        // preference and the icon together.
        assertEquals(R.mipmap.switch_open, shadowOf(mute.getDrawable()).getCreatedFromResId());
        ((View) mute.getParent()).performClick();
        assertEquals(false, PreferenceUtils.getPreference(main, "video_mute", true));
        assertEquals(R.mipmap.switch_close, shadowOf(mute.getDrawable()).getCreatedFromResId());
        ((View) mute.getParent()).performClick();
        assertEquals(true, PreferenceUtils.getPreference(main, "video_mute", false));
        assertEquals(R.mipmap.switch_open, shadowOf(mute.getDrawable()).getCreatedFromResId());
        ((View) delete.getParent()).performClick();
        assertEquals(false, PreferenceUtils.getPreference(main, "delete_origin", true));
        assertEquals(R.mipmap.switch_close, shadowOf(delete.getDrawable()).getCreatedFromResId());

        // Reset password from the side menu starts the calculator with reset=true.
        main.findViewById(R.id.mSideIcon).performClick();
        Ui.withText(main.getWindow().getDecorView(), main.getString(R.string.resetPwd)).performClick();
        Intent reset = shadowOf(main).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("reset", false));
    }

    @Test
    public void purchaseHidesTheMarksAndUnlocksThePremiumScreen() throws Exception {
        MainActivity main = open();
        View markOne = main.findViewById(R.id.tag_one);
        View markTwo = main.findViewById(R.id.tag_two);
        Ui.withText(main.getWindow().getDecorView(), main.getString(R.string.premium)).performClick();
        Intent premium = shadowOf(main).getNextStartedActivity();
        AdvancedActivity screen = Robolectric.buildActivity(AdvancedActivity.class, premium).setup().get();
        // With billing answering false, pressing pay leaves the user unpaid, the title unchanged
        // and the marks visible.
        screen.findViewById(R.id.payBtn).performClick();
        assertFalse(PayHelper.isPaid(main));
        assertEquals(screen.getString(R.string.premiumTitle), Ui.text(screen, R.id.title));
        assertEquals(View.VISIBLE, markOne.getVisibility());

        // Billing is forced to succeed for one click and restored in finally, so later tests see
        // failing billing again.
        Analytics.billing = billId -> true;
        try {
            screen.findViewById(R.id.payBtn).performClick();
        } finally {
            Analytics.billing = billId -> false;
        }
        assertTrue(PayHelper.isPaid(main));
        assertEquals(View.INVISIBLE, markOne.getVisibility());
        assertEquals(View.INVISIBLE, markTwo.getVisibility());
        // A premium screen rebuilt from the same intent now shows the bought title.
        screen = Robolectric.buildActivity(AdvancedActivity.class, premium).setup().get();
        assertEquals(screen.getString(R.string.boughtTitle), Ui.text(screen, R.id.title));
    }

    @Test
    public void drawerRedeemsRatesSharesMailsAndShowsTheGuideCard() throws Exception {
        MainActivity main = open();
        View drawer = main.getWindow().getDecorView();
        Ui.withText(drawer, main.getString(R.string.redeemCode)).performClick();
        Dialog redeem = ShadowDialog.getLatestDialog();
        ((EditText) redeem.findViewById(R.id.editText)).setText("WRONG-CODE");
        redeem.findViewById(R.id.play).performClick();
        assertEquals(main.getString(R.string.errorRedemptionCode), ShadowToast.getTextOfLatestToast());
        assertFalse(PayHelper.isPaid(main));

        // The first rate-us tap shows a dialog, and pressing praise records it. After idling, the
        // next tap goes straight to the market link.
        Ui.withText(drawer, main.getString(R.string.rateUs)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.praise).performClick();
        MediaListActivityTest.idle();
        Ui.withText(drawer, main.getString(R.string.rateUs)).performClick();
        String store = "details?id=" + main.getPackageName();
        assertEquals("market://" + store, Ui.started(main, Intent.ACTION_VIEW).getDataString());
        Ui.withText(drawer, main.getString(R.string.share)).performClick();
        // Share wraps an ACTION_SEND intent in a chooser whose text is shareTip followed by the
        // store web link.
        Intent share = Ui.started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.shareTip) + "https://play.google.com/store/apps/" + store,
                share.getStringExtra(Intent.EXTRA_TEXT));
        Ui.withText(drawer, main.getString(R.string.contactUs)).performClick();
        assertEquals("mailto", Ui.started(main, Intent.ACTION_SENDTO).getData().getScheme());
        // The gdpr entry is only clicked; the test asserts nothing about what it opens.
        main.findViewById(R.id.gdpr).performClick();

        // Paid users without a Google account get the Google guide card at every third start.
        AppUtils.saveSharedValue(main, "pay", true);
        AppUtils.saveSharedValue(main, "guidePay", 3);
        ViewGroup cards = open().findViewById(R.id.guideCardContainer);
        assertEquals(main.getString(R.string.guideGoogleTitle), ((TextView) cards.findViewById(R.id.title)).getText().toString());
        // Cancelling removes the card from its container.
        cards.findViewById(R.id.cancel).performClick();
        assertEquals(0, cards.getChildCount());
    }

    @Test
    public void backAsksBeforeQuittingAndHomeCloses() throws Exception {
        MainActivity main = open();
        // Back does not finish the home screen; it starts ExitActivity to ask first.
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        ExitActivity notNow = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        // "Not now" closes only the exit screen, while "quit" also finishes the home screen.
        notNow.findViewById(R.id.notNow).performClick();
        assertTrue(notNow.isFinishing());
        assertFalse(main.isFinishing());

        ExitActivity quit = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        quit.findViewById(R.id.quit).performClick();
        assertTrue(quit.isFinishing() && main.isFinishing());

        MainActivity again = open();
        // A close-system-dialogs broadcast, as sent when Home is pressed, finishes the home
        // screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Ui.waitUntil(again::isFinishing);
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeDropsTheAlbumListsHeldInMemory() throws Exception {
        AppUtils.saveSharedValue(RuntimeEnvironment.getApplication(), "recovery", 2);
        App.getDbHelper(RuntimeEnvironment.getApplication()).addMediaItem(App.getDatabase(RuntimeEnvironment.getApplication()), "table_vault",
                new VaultItem("/a.jpg", "/", 1, 1, image(new File(safeBox, "a")).getPath(), "picture", 1, "0", "trip"));
        MainActivity main = open();
        assertEquals("trip 1;Photos 0;Videos 0;Important 0;Recycle bin 0;", albums(main));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Ui.waitUntil(main::isFinishing);
        // After Home, the "trip" album list that was loaded is no longer in PreferenceStore.
        assertNull(PreferenceStore.getInstance(main).get("trip"));
    }
}
