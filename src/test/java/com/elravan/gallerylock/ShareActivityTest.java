/*
 * Robolectric tests that send files to ShareActivity with ACTION_SEND or ACTION_SEND_MULTIPLE
 * intents and check either that the files were moved into the vault's "main" album or that the
 * unsupportedFormat alert appeared. Each test starts from Ui.fresh with MediaStoreProvider
 * registered under the "media" authority. The start helper clears old dialogs, launches the
 * activity and polls until the event view is visible or an alert exists. That way every assertion
 * runs only after the background import has finished or failed.
 */
package com.elravan.gallerylock;

import static com.elravan.gallerylock.Ui.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.android.recycle.bin.MediaStoreProvider;
import com.elravan.gallerylock.model.VaultItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * External storage root, the base under which the encrypted copies are looked for in
     * picture/.safeBox.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        // Registered before any activity starts, so the activity's queries to the "media"
        // authority reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void sharedFilesMoveIntoTheMainAlbum() throws Exception {
        File photo = write("DCIM/a.jpg");
        Activity share = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        // A single shared stream reports success through the progress view; the multiple-stream
        // case below reports through the title view with a different string.
        assertEquals(share.getString(R.string.shareImportResult), Ui.text(share, R.id.progress));
        // The source file is gone, so the import moves the file instead of copying it.
        assertFalse(photo.exists());

        File picture = write("DCIM/b.png");
        File clip = write("Movies/c.mp4");
        // The wildcard MIME type gives no hint of the kind, so the activity has to tell the image
        // and the video apart file by file.
        share = start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(Uri.fromFile(picture), Uri.fromFile(clip)))));
        assertEquals(share.getString(R.string.shareImported), Ui.text(share, R.id.title));
        assertFalse(picture.exists() || clip.exists());

        ArrayList<VaultItem> rows = App.getDbHelper(share).getMediaItems(App.getDatabase(share), "table_vault");
        // Three rows: one from the first share and two from the second, because the vault table is
        // not reset between the two launches.
        assertEquals(3, rows.size());
        String types = "";
        for (VaultItem row : rows) {
            assertEquals("main", row.folder);
            // The copy sits under picture/.safeBox whether the row is a picture or a video.
            assertTrue(new File(root, "picture/.safeBox/" + new File(row.encryptPath).getName()).exists());
            // The types are gathered into one string, so the check after the loop does not depend
            // on row order.
            types += row.type + " ";
        }
        assertTrue(types.contains("video") && types.contains("picture"));
    }

    @Test
    public void aDownloadWithoutANumberOrAShareWithoutAStreamImportsNothing() throws Exception {
        // A documents provider under the downloads authority is registered so that
        // DocumentsContract treats the URI below as a document URI; its id "msf:12" has a prefix
        // instead of being only a number.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        Activity share = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));
        assertEquals(share.getString(R.string.unsupportedFormat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // No EXTRA_STREAM at all.
        share = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        assertEquals(share.getString(R.string.unsupportedFormat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void anUnsupportedTypeOrNothingImportedShowsUnsupportedFormat() throws Exception {
        // A real file, but shared with a text MIME type.
        Activity share = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(write("a.txt"))));
        assertEquals(share.getString(R.string.unsupportedFormat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // An image the resolver cannot turn into a path imports nothing.
        share = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("http://127.0.0.1/a.jpg")));
        assertEquals(share.getString(R.string.unsupportedFormat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The success title must not have been shown next to the alert.
        assertFalse(share.getString(R.string.shareImported).equals(Ui.text(share, R.id.title)));
    }

    private Activity start(Intent intent) throws Exception {
        // Without this reset, an alert left by an earlier launch would satisfy the wait and the
        // assertion at once.
        ShadowAlertDialog.reset();
        intent.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        final Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Either outcome ends the wait: the event view shows after an import, and an alert shows
        // after a rejection.
        Ui.waitUntil(() -> share.findViewById(R.id.event).getVisibility() == android.view.View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return share;
    }
}
