/*
 * Covers the Google sign-in and Drive flows by driving the real screens under Robolectric, with
 * one Google-type account registered before each test. signIn answers the pending sign-in request
 * with an email, or with no data to make it fail, and chooseAccount picks the first entry of the
 * latest account dialog. Backup tests seed hidden vault files and table_vault rows, then press the
 * upload button of the first row in GoogleDriveDataListActivity. They check the Drive subfolder
 * named after the album. Restore goes through a picker requested from MainActivity and reads the
 * outcome from the last alert dialog.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.googleDrive.GoogleDriveDataListActivity;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.view.CircleProgress;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/** Google sign-in (the host answers request 9001), Drive backup and restore (the Drive is the app's files/drive). */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInDriveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Drive folders are subfolders named after the album, so album "main" backs up into
     * drive/main; one test replaces this path with a plain file.
     */
    private final File drive = new File(app.getFilesDir(), "drive");

    @Before
    public void fresh() throws Exception {
        Ui.fresh();
        // One account of type com.google, so every account chooser lists exactly one entry and
        // chooseAccount can always take child 0.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
    }

    /**
     * Consumes the next activity started for result, which must be the sign-in request, and
     * returns RESULT_OK to it; a null email sends a null data intent, which the app reports as a
     * failed login.
     */
    private static void signIn(Activity activity, String email) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        Intent result = email == null ? null : new Intent().putExtra("email", email).putExtra("photoUrl", "file:///head.png");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /**
     * Clicks the first account row inside R.id.container of whatever dialog was shown last, so it
     * must run right after the action that opens the account chooser.
     */
    private static void chooseAccount() {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(0).performClick();
    }

    /**
     * A sign-in from the drawer head saves the email and photo URL as shared values, shows the
     * email in R.id.account and toasts loginSuccess.
     */
    @Test
    public void drawerSignInStoresTheAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.head).performClick();
        signIn(main, "me@example.com");
        assertEquals("me@example.com", AppUtils.getSharedValue(main, "accountEmail", null));
        assertEquals("file:///head.png", AppUtils.getSharedValue(main, "accountPhotoUrl", null));
        assertEquals("me@example.com", Ui.text(main, R.id.account));
        assertEquals(main.getString(R.string.loginSuccess), ShadowToast.getTextOfLatestToast());

        // A second attempt whose result carries no data must toast loginFailed.
        main.findViewById(R.id.head).performClick();
        signIn(main, null);
        assertEquals(main.getString(R.string.loginFailed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With password 2580 saved and the account stored, a long press on the percent key starts
     * sign-in; a different email opens nothing, while the stored email starts the splash screen
     * and finishes the calculator.
     */
    @Test
    public void forgottenPasswordOpensTheVaultForTheStoredAccount() {
        Ui.savePassword("2580");
        AppUtils.saveSharedValue(app, "accountEmail", "me@example.com");
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        calculator.findViewById(R.id.percent_btn).performLongClick();
        signIn(calculator, "other@example.com");
        assertNull(Ui.started(calculator));

        calculator.findViewById(R.id.percent_btn).performLongClick();
        signIn(calculator, "me@example.com");
        assertEquals(".SplashActivity", Ui.started(calculator));
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void backupPutsTheAlbumsFilesInItsDriveFolderOnce() throws Exception {
        // the trial is over, but this user has paid
        AppUtils.saveSharedValue(app, "driveTryTime", System.currentTimeMillis() - 9 * 86400000L);
        // The paid flag must win over the ended trial, or the upload would not start.
        PayHelper.setPaid(app, true);
        String storage = AppUtils.getStoragePath();
        // Two hidden files "a" and "b" under picture/.safeBox, each with a table_vault row in
        // album "main" whose original path is DCIM/<name>.jpg; the file contents ("a", "b") let
        // the uploaded copy be checked byte for byte.
        for (String name : new String[]{"a", "b"}) {
            File hidden = new File(storage + "picture/.safeBox/" + name);
            hidden.getParentFile().mkdirs();
            Files.write(hidden.toPath(), name.getBytes());
            App.getDbHelper(app).addMediaItem(App.getDatabase(app), "table_vault", new VaultItem(storage + "DCIM/" + name + ".jpg",
                    storage + "DCIM", 1, 1, hidden.getPath(), "picture", 1, "0", "main"));
        }
        // The list is measured at 1080 px wide with an unspecified height and laid out, because
        // rows only exist as children after layout and the test reaches into child 0.
        RecyclerView list = Robolectric.buildActivity(GoogleDriveDataListActivity.class).setup().get().findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
        CircleProgress progress = list.getChildAt(0).findViewById(R.id.circleProgress);
        // Uploading twice checks that the second pass does not duplicate files; only the first
        // pass shows the account chooser.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(0).findViewById(R.id.upload).performClick();
            if (i == 0) {
                chooseAccount();
            }
            // The progress view is read by reflection; each pass waits until it reaches 2, one
            // step per vault file.
            Ui.waitUntil(() -> (int) ReflectionHelpers.getField(progress, "progress") == 2);
        }
        assertEquals(2, (int) ReflectionHelpers.getField(progress, "maxProgress"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        File folder = new File(drive, "main");
        // The listing is put in a TreeSet so the assertion does not depend on the order File.list
        // returns; exactly three names means each photo is stored once.
        assertEquals("[.metadata.properties, a.jpg, b.jpg]", new TreeSet<>(Arrays.asList(folder.list())).toString());
        assertEquals("a", new String(Files.readAllBytes(new File(folder, "a.jpg").toPath())));
        Properties metadata = new Properties();
        metadata.load(new FileReader(new File(folder, ".metadata.properties")));
        // The metadata properties key "<drive name>.description" holds the file's original path on
        // the device.
        assertEquals(storage + "DCIM/a.jpg", metadata.getProperty("a.jpg.description"));
    }

    @Test
    public void aBackupWhoseFolderCannotBeMadeUploadsNothing() throws Exception {
        // Writing a plain file where the drive directory belongs makes creating any album folder
        // beneath it fail.
        Files.write(drive.toPath(), "no folders here".getBytes());
        PayHelper.setPaid(app, true);
        File hidden = new File(AppUtils.getStoragePath() + "picture/.safeBox/a");
        hidden.getParentFile().mkdirs();
        Files.write(hidden.toPath(), "a".getBytes());
        App.getDbHelper(app).addMediaItem(App.getDatabase(app), "table_vault", new VaultItem("/sdcard/DCIM/a.jpg",
                "/sdcard/DCIM", 1, 1, hidden.getPath(), "picture", 1, "0", "main"));
        RecyclerView list = Robolectric.buildActivity(GoogleDriveDataListActivity.class).setup().get().findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.upload).performClick();
        chooseAccount();
        // Runs the queued main-thread work so the progress view reflects the failed upload before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        CircleProgress progress = list.getChildAt(0).findViewById(R.id.circleProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Progress stays at 0 while the view is shown, and the drive path is still the plain file,
        // so nothing was written.
        assertEquals(0, (int) ReflectionHelpers.getField(progress, "progress"));
        assertTrue(drive.isFile());
    }

    /** Restore from the backup screen: account, picker (request 1500), file; answers what the vault shows. */
    private String restore(MainActivity main, GoogleDriveDataListActivity screen, int position, String gone) throws Exception {
        // The restore button hands off to MainActivity, which runs the rest of the flow, so the
        // caller's MainActivity instance receives the picker result.
        screen.findViewById(R.id.restore).performClick();
        assertEquals(".MainActivity", Ui.started(screen));
        chooseAccount();
        // peekNext... leaves the request queued until it is the picker request 1500; the following
        // get then consumes exactly that request.
        Ui.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult().requestCode == 1500);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the request intent and its content's first child is a ListView;
        // clicking an item at position chooses that Drive file, with a.jpg at 0 and b.jpg at 1 in
        // this setup.
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, pick.intent).setup().get();
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, position, 0);
        // Deletes a Drive file after it was picked but before the result is delivered, to make the
        // download fail; passing "none" names no existing file, so nothing is removed.
        new File(drive, gone).delete();
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The progress dialog stays up while the file is fetched; once a non-progress alert
        // replaces it, its message is the outcome.
        Ui.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void restorePutsTheChosenDriveFileInTheMainAlbum() throws Exception {
        drive.mkdirs();
        Files.write(new File(drive, "a.jpg").toPath(), "photo".getBytes());
        Files.write(new File(drive, "b.jpg").toPath(), "other".getBytes());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleDriveDataListActivity screen = Robolectric.buildActivity(GoogleDriveDataListActivity.class).setup().get();

        // The first restore of a.jpg succeeds, the same file again reports loadExist, and b.jpg
        // deleted after picking reports loadFailed.
        assertEquals(main.getString(R.string.loadSuccess), restore(main, screen, 0, "none"));
        assertEquals(main.getString(R.string.loadExist), restore(main, screen, 0, "none"));
        assertEquals(main.getString(R.string.loadFailed), restore(main, screen, 1, "b.jpg"));
        // Only the successful restore adds a row: album "main", path Restore/a.jpg under storage,
        // and an encrypted copy holding the original bytes "photo".
        List<VaultItem> rows = App.getDbHelper(main).getMediaItems(App.getDatabase(main), "table_vault");
        assertEquals(1, rows.size());
        assertEquals("main", rows.get(0).folder);
        assertEquals(AppUtils.getStoragePath() + "Restore/a.jpg", rows.get(0).path);
        assertEquals("photo", new String(Files.readAllBytes(new File(rows.get(0).encryptPath).toPath())));
    }
}
