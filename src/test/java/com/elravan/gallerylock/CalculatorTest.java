/*
 * Tests the calculator that fronts the vault: arithmetic typed through Ui.type, setting or
 * resetting a four-digit password, unlocking to the splash screen, an update dialog driven by a
 * config file's version, and the new-photo scan service with its notification. The arithmetic
 * tests chain each result into the next keys, so later expectations depend on earlier ones. The
 * notification test follows the whole path: tap, password, splash, main screen, then a background
 * import that hides the photo in the main album.
 */
package com.elravan.gallerylock;

import static com.elravan.gallerylock.Ui.text;
import static com.elravan.gallerylock.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.server.FindNewPhotosService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Before
    public void fresh() throws Exception {
        Ui.fresh();
    }

    private Calculator open(Intent intent) {
        return Robolectric.buildActivity(Calculator.class, intent).setup().get();
    }

    private Calculator open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), Calculator.class));
    }

    /** Types the keys after a fresh start (the sign of the last result carries on) and reads the result. */
    private String result(Calculator calculator, String keys) {
        type(calculator, keys);
        return text(calculator, R.id.result_text);
    }

    @Test
    public void calculates() {
        // With a password already saved, the calculator opens in plain mode with the password
        // layout hidden.
        Ui.savePassword("9999");
        Calculator calculator = open();
        assertEquals(View.GONE, calculator.findViewById(R.id.layoutPassword).getVisibility());
        assertEquals("42", result(calculator, "12+30="));
        assertEquals("3.5", result(calculator, "7/2="));
        // Division by zero shows the text "error" rather than a number.
        assertEquals("error", result(calculator, "5/0="));
        // The percent key divides by 100, so 50% gives 0.5.
        assertEquals("0.5", result(calculator, "50%="));
        assertEquals("2.5", result(calculator, "1.5+1="));
        assertEquals("-5", result(calculator, "2-7="));
        // Keys typed after a result carry on from it: the previous -5 plus 3 gives -2.
        assertEquals("-2", result(calculator, "+3="));
        // "<" deletes the last typed digit, so 123 becomes 12.
        type(calculator, "123<");
        assertEquals("12", text(calculator, R.id.content_text));
    }

    @Test
    public void negativeOperandsKeepTheirSign() {
        Ui.savePassword("9999");
        Calculator calculator = open();
        // "0-5=" gives -5, then "-5=" continues from it: -5 - 5 = -10.
        assertEquals("-10", result(calculator, "0-5=-5="));
        // -10 * 3 = -30.
        assertEquals("-30", result(calculator, "*3="));
        // the operator changed after "-" replaces only that "-"
        assertEquals("-27", result(calculator, "-+3="));
        // Same replacement with division: -27 / 3 = -9.
        assertEquals("-9", result(calculator, "-/3="));
        // the second operand after a leading minus takes its own dot
        assertEquals("-5.5", result(calculator, "0-5.5="));
        // Continuing from -5.5: -5.5 - 2.5 = -8.
        assertEquals("-8", result(calculator, "-2.5="));
    }

    @Test
    public void signKeyChangesTheSign() {
        Ui.savePassword("9999");
        Calculator calculator = open();
        // The sign key wraps a negated operand in brackets, as "(-5)".
        type(calculator, "5s");
        assertEquals("(-5)", text(calculator, R.id.content_text));
        type(calculator, "s");
        assertEquals("5", text(calculator, R.id.content_text));
        assertEquals("-5", result(calculator, "=0-5="));
        type(calculator, "s");
        assertEquals("5", text(calculator, R.id.content_text));
        assertEquals("-2", result(calculator, "5-3s="));
        // Continuing from -2, the sign key makes it 2.
        assertEquals("2", result(calculator, "s="));
    }

    @Test
    public void firstRunSetsThePasswordTwice() {
        Calculator calculator = open();
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.layoutPassword).getVisibility());
        // The first four digits ask for the password again rather than saving it.
        type(calculator, "1234");
        assertEquals(calculator.getString(R.string.enterPwdAgain), text(calculator, R.id.guide));
        // A mismatch shows a toast, returns to the first prompt and starts nothing.
        type(calculator, "5678");
        assertEquals(calculator.getString(R.string.wrongPwdTwoTimes), ShadowToast.getTextOfLatestToast());
        assertEquals(calculator.getString(R.string.enterPwd), text(calculator, R.id.guide));
        assertNull(Ui.started(calculator));

        // Eight digits are two matching entries of 2468: saved to table_password, then the splash
        // screen starts and the calculator finishes.
        type(calculator, "24682468");
        assertEquals("2468", App.getDbHelper(calculator).getPassword(App.getDatabase(calculator), "table_password"));
        assertEquals(".SplashActivity", Ui.started(calculator));
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void passwordUnlocks() {
        Ui.savePassword("2580");
        Calculator calculator = open();
        // A wrong code starts nothing.
        type(calculator, "1111");
        assertNull(Ui.started(calculator));
        // The keys start with "="; the correct code after it opens the splash screen.
        type(calculator, "=2580");
        assertEquals(".SplashActivity", Ui.started(calculator));
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void resetReplacesThePassword() {
        Ui.savePassword("2580");
        // The reset extra shows the password layout even though a password exists.
        Calculator calculator = open(new Intent(RuntimeEnvironment.getApplication(), Calculator.class).putExtra("reset", true));
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.layoutPassword).getVisibility());
        // After the two matching entries the new code replaces the old, and the calculator
        // finishes without opening anything.
        type(calculator, "13571357");
        assertEquals("1357", App.getDbHelper(calculator).getPassword(App.getDatabase(calculator), "table_password"));
        assertNull(Ui.started(calculator));
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void updatePromptOnlyForANewerVersion() throws Exception {
        File config = File.createTempFile("config", ".json");
        System.setProperty("gallerylock.config", config.getPath());
        try {
            Calculator calculator = null;
            for (String json : new String[]{"{}", "{\"version\":11}", "not json", "{\"version\":12}"}) {
                Files.write(config.toPath(), json.getBytes());
                calculator = open();
                // Only version 12 raises the dialog: 11, an empty object and invalid JSON do not.
                assertEquals(json, json.contains("12"), ShadowDialog.getLatestDialog() != null);
            }
            // The praise button opens the app's market page through an ACTION_VIEW intent.
            ShadowDialog.getLatestDialog().findViewById(R.id.praise).performClick();
            assertEquals("market://details?id=" + calculator.getPackageName(),
                    Ui.started(calculator, Intent.ACTION_VIEW).getDataString());
        } finally {
            System.clearProperty("gallerylock.config");
        }
    }

    @Test
    public void photosTakenSinceTheLastStartAreNotified() throws Exception {
        // Wraps the provider already serving the image URI and registers the wrapper under
        // "media", so the addMedia rows below are what the app queries.
        ShadowContentResolver.registerProviderInternal("media", new MediaListActivityTest.TypedMediaStore(
                ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        // Timestamp 1 lies long before the first start, so this photo never counts as new.
        MediaListActivityTest.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "old.jpg", "image/jpeg", 1);
        // Each start queues the scan service; with nothing new it stops itself.
        Intent scan = shadowOf(open()).getNextStartedService();
        assertTrue(shadowOf(Robolectric.buildService(FindNewPhotosService.class, scan).create().get()).isStoppedBySelf());

        // Dated just before now, so it falls after the previous start and counts as new.
        String photo = MediaListActivityTest.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "new.jpg", "image/jpeg",
                System.currentTimeMillis() - 1);
        Calculator calculator = open();
        Robolectric.buildService(FindNewPhotosService.class, shadowOf(calculator).getNextStartedService()).create();
        NotificationManager manager = (NotificationManager) calculator.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The service posts its notification off the test thread, so the test polls instead of
        // asserting at once.
        Ui.waitUntil(() -> notifications.size() > 0);
        Notification notification = notifications.getNotification(1);
        // The title is formatted with the count of new photos, here 1.
        assertEquals(String.format(calculator.getString(R.string.Scannewphoto), 1), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(calculator.getString(R.string.Clicktoimportnewphoto), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Calculator.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 8 and later show it only with a channel or for a target below 26.
        assertTrue(calculator.getApplicationInfo().targetSdkVersion < 26
                || notification.getChannelId() != null && manager.getNotificationChannel(notification.getChannelId()) != null);

        // The tap, then the password: the new photo is hidden in the vault's main album.
        Ui.savePassword("2580");
        // Opening the saved intent replays the notification tap.
        Calculator tapped = open(shadowOf(notification.contentIntent).getSavedIntent());
        type(tapped, "2580");
        // The intent started by the unlocked calculator builds the splash screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, Ui.started(tapped, null)).create().get();
        splash.findViewById(R.id.layoutCancel).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Supplier<List<VaultItem>> rows = () -> App.getDbHelper(main).getMediaItems(App.getDatabase(main), "table_vault");
        // The import runs in the background, so the test polls until the vault row appears.
        Ui.waitUntil(() -> rows.get().size() == 1);
        assertEquals(photo, rows.get().get(0).path);
        assertEquals("main", rows.get().get(0).folder);
        File hidden = new File(rows.get().get(0).encryptPath);
        // Hidden copies sit in picture/.safeBox under the storage root.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "picture/.safeBox"), hidden.getParentFile());
        // The hidden copy reads back as the plain "new.jpg" text addMedia gave the source.
        assertEquals("new.jpg", Ui.read(hidden));
    }

    @Test
    public void aLaterNotificationCarriesItsOwnNewPhotos() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", new MediaListActivityTest.TypedMediaStore(
                ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        open();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        Notification earlier = null;
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            // The pause keeps each photo's time later than the start before it, so every round
            // finds exactly one new photo.
            Thread.sleep(5);
            String photo = MediaListActivityTest.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", name,
                    "image/jpeg", System.currentTimeMillis() - 1);
            // Each open queues a scan, and building the service runs it.
            Robolectric.buildService(FindNewPhotosService.class, shadowOf(open()).getNextStartedService()).create();
            // Copied into a final local so the lambda can compare against it.
            Notification before = earlier;
            // The same id 1 is reused, so the test waits until the posted notification object
            // changes.
            Ui.waitUntil(() -> notifications.getNotification(1) != before);
            earlier = notifications.getNotification(1);
            // The earlier notification is still shown, so its pending intent exists when the later one is made.
            List<MediaItem> photos = (List<MediaItem>) shadowOf(earlier.contentIntent).getSavedIntent()
                    .getSerializableExtra("new_image_list");
            // The extra carries only this round's photo, not the ones found earlier.
            assertEquals(1, photos.size());
            assertEquals(photo, photos.get(0).path);
        }
    }
}
