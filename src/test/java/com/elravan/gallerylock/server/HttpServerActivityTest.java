/*
 * Robolectric tests driving HttpServerActivity and CoreService together over a real HTTP
 * connection on port 8880. The screen's switch sends service intents that Robolectric only
 * records; deliver() replays them into one ServiceController. That controller is kept in a field
 * so tearDown can destroy it and stop the server between tests. Helpers fake the Wi-Fi state,
 * write vault files with database rows, and talk to the server with GET and multipart POST. The
 * tests cover serving the vault, hiding uploads, stopping and restarting through the switch, and
 * refusing to start without Wi-Fi or an active trial.
 */
package com.elravan.gallerylock.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravan.gallerylock.AdvancedActivity;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.MediaStoreByPath;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.Ui;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.d.ChangeListenerRegistry;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HttpServerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CoreService> service;

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        // The registry's listener list is static, so listeners left by an earlier test in the same
        // JVM are cleared before this one.
        ChangeListenerRegistry.listeners.clear();
        MediaStoreByPath.install();
    }

    @After
    public void tearDown() {
        // service stays null when a test delivered no intent, as in the no-Wi-Fi case.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The last argument of ShadowNetworkInfo.newInstance is isConnected. So wifi(false) reports a
     * Wi-Fi network that is available but not connected.
     */
    private void wifi(boolean connected) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Hands the commands the screen sent to CoreService, as the system would. */
    private void deliver() {
        // Drains every recorded start intent. The first one also creates the service, so later
        // commands, such as stop and restart, reach the same instance as they would for a single
        // running service.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(CoreService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
        // Runs whatever the service and screen posted to the main thread, so the views are up to
        // date before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HttpURLConnection open(String path) throws IOException {
        // Connects over loopback to the port the server listens on in these tests.
        return (HttpURLConnection) new URL("http://127.0.0.1:8880" + path).openConnection();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns -1 at end of stream; a count of 0 would also end the loop.
        for (int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        // ISO-8859-1 maps each byte to exactly one char, so bodies such as "DOG" or the JSON come
        // back byte for byte.
        return out.toString("ISO-8859-1");
    }

    /**
     * files holds name and body pairs: files[0] is a file name, files[1] is its content, and so
     * on, so the count must be even. Each pair becomes one "file" part of the multipart body.
     */
    private static String post(String... files) throws IOException {
        HttpURLConnection connection = open("/upload");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = connection.getOutputStream()) {
            for (int i = 0; i < files.length; i += 2) {
                out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + files[i]
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + files[i + 1] + "\r\n").getBytes());
            }
            // The closing boundary "--XyZ--" ends the body. The server's reply text is returned,
            // for example "2" after two files.
            out.write("--XyZ--\r\n".getBytes());
        }
        return read(connection.getInputStream());
    }

    private void hide(String name, String content, String album) throws IOException {
        // The file name ends in name.hashCode(), so each vault name maps to one fixed file under
        // picture/.safeBox; the row keeps the readable name in its original path.
        File file = new File(AppUtils.getStoragePath() + "picture/.safeBox/!!!Calculator_file!!!_" + name.hashCode());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        // The table is created before every insert, so the first hide already finds it.
        App.getDbHelper(app).createMediaTable(App.getDatabase(app), "table_vault");
        App.getDbHelper(app).addMediaItem(App.getDatabase(app), "table_vault", new VaultItem("/sdcard/DCIM/" + name,
                "/sdcard/DCIM", 1, 1, file.getPath(), "picture", 1, "0", album));
    }

    @Test
    public void transferServesTheVaultAndHidesUploads() throws Exception {
        hide("cat.jpg", "CAT", "main");
        hide("dog.jpg", "DOG", "trip");
        wifi(true);
        ActivityController<HttpServerActivity> controller = Robolectric.buildActivity(HttpServerActivity.class).setup();
        HttpServerActivity screen = controller.get();
        screen.findViewById(R.id.operateSwitch).performClick();
        deliver();
        String ip = com.d.b.a.a_2.a();
        assertEquals(ip == null ? "" : "http://" + ip + ":8880/", ((TextView) screen.findViewById(R.id.path)).getText().toString());
        // Starting the server leaves an index.html file in the vault folder.
        assertTrue(new File(AppUtils.getStoragePath() + "picture/.safeBox/index.html").isFile());

        assertTrue(read(open("/").getInputStream()).contains("/upload"));
        // /data lists one JSON object per vault row. Entry 1 is the second row inserted,
        // "trip"/dog.jpg, whose "path" serves the stored bytes "DOG".
        JSONArray items = new JSONArray(read(open("/data").getInputStream()));
        assertEquals(2, items.length());
        assertEquals("trip", items.getJSONObject(1).getString("album"));
        assertEquals("dog.jpg", items.getJSONObject(1).getString("name"));
        assertEquals("picture", items.getJSONObject(1).getString("type"));
        assertEquals("DOG", read(open(items.getJSONObject(1).getString("path")).getInputStream()));

        // Posting two files returns "2". The table grows from 2 to 4 rows, and the "main"
        // preference list holds 2 entries, one per upload.
        assertEquals("2", post("a.jpg", "AAAA", "b.mp4", "BB"));
        List<VaultItem> rows = App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault");
        assertEquals(4, rows.size());
        assertEquals(2, ((List<?>) PreferenceStore.getInstance(app).get("main")).size());
        Set<String> hidden = new HashSet<>();
        // The two uploads come back as the first two rows, ahead of cat and dog, and both land in
        // album "main". Their type follows the extension: a.jpg becomes picture and b.mp4 becomes
        // video.
        for (VaultItem row : rows.subList(0, 2)) {
            assertEquals("main", row.folder);
            hidden.add(new File(row.path).getName() + " " + row.type);
        }
        assertEquals(new HashSet<>(Arrays.asList("a.jpg picture", "b.mp4 video")), hidden);
        // Idling lets the progress and toast that the upload posted to the main thread reach the
        // screen: the progress layout is visible at 100 and the uploadResult toast is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.my_progress)).getProgress());
        assertEquals(screen.getString(R.string.uploadResult), ShadowToast.getTextOfLatestToast());
        // Commands the upload sent to the service are delivered before /data is read again with
        // four items.
        deliver();
        items = new JSONArray(read(open("/data").getInputStream()));
        assertEquals(4, items.length());
        // The index depends on which upload the database lists first: index 0 when rows.get(0) is
        // the picture, otherwise 1. Either way the a.jpg entry must serve "AAAA".
        assertEquals("AAAA", read(open(items.getJSONObject(rows.get(0).type.equals("picture") ? 0 : 1)
                .getString("path")).getInputStream()));

        // A part with an empty name and an empty body hides nothing: the reply is "0" and the row
        // count stays at 4.
        assertEquals("0", post("", ""));
        assertEquals(4, App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").size());

        // Tearing down the activity sends a stop command. Once it is delivered the port refuses
        // connections, so getResponseCode throws IOException.
        controller.pause().stop().destroy();
        deliver();
        try {
            open("/").getResponseCode();
            fail("the server still answers");
        } catch (IOException expected) {
        }
    }

    @Test
    public void theSwitchStopsAndRestartsTheServer() throws Exception {
        wifi(true);
        HttpServerActivity screen = Robolectric.buildActivity(HttpServerActivity.class).setup().get();
        View operate = screen.findViewById(R.id.operateSwitch);
        operate.performClick();
        deliver();
        // The switch stays visible in both the running and the stopped states.
        assertEquals(View.VISIBLE, operate.getVisibility());
        assertEquals(200, open("/").getResponseCode());

        // The second click stops the server: the address label is cleared and connections are
        // refused.
        operate.performClick();
        deliver();
        assertEquals(View.VISIBLE, operate.getVisibility());
        assertEquals("", ((TextView) screen.findViewById(R.id.path)).getText().toString());
        try {
            open("/").getResponseCode();
            fail("the server still answers");
        } catch (IOException expected) {
        }

        // The third click shows the same service instance can start the server again after a stop.
        operate.performClick();
        deliver();
        assertEquals(200, open("/").getResponseCode());
    }

    @Test
    public void withoutWifiOrTrialTheServerDoesNotStart() {
        // Without a connected Wi-Fi network the click shows the noWifiConnected alert and starts
        // no service.
        wifi(false);
        HttpServerActivity screen = Robolectric.buildActivity(HttpServerActivity.class).setup().get();
        screen.findViewById(R.id.operateSwitch).performClick();
        assertEquals(screen.getString(R.string.noWifiConnected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedService());

        wifi(true);
        // A "countDown" nine days back ends the trial. A click then starts no service and shows
        // the pay dialog, whose pay button opens AdvancedActivity with a "TAG" extra.
        AppUtils.saveSharedValue(app, "countDown", System.currentTimeMillis() - 9 * 86400000L);
        // A new activity is built so setup runs again with Wi-Fi connected and the trial ended.
        screen = Robolectric.buildActivity(HttpServerActivity.class).setup().get();
        screen.findViewById(R.id.operateSwitch).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowDialog.getLatestDialog().findViewById(R.id.pay).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("TAG"));
    }
}
