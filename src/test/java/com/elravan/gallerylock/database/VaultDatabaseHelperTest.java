/*
 * Tests VaultDatabaseHelper against the app's SQLite database under Robolectric. One test covers
 * the password row being stored, replaced and deleted. The other covers media rows: newest-first
 * order, the "main" default for a missing or "null" folder, folder update, and deletion of every
 * row sharing an original path.
 */
package com.elravan.gallerylock.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.elravan.gallerylock.App;
import com.elravan.gallerylock.model.VaultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VaultDatabaseHelperTest {

    @Test
    public void passwordRowIsStoredReplacedAndDeleted() {
        App app = (App) RuntimeEnvironment.getApplication();
        VaultDatabaseHelper helper = App.getDbHelper(app);
        SQLiteDatabase db = App.getDatabase(app);
        helper.createPasswordTable(db, "table_password");
        // An empty password table reads as "", and so does the table after its row is deleted.
        assertEquals("", helper.getPassword(db, "table_password"));
        helper.insertPassword(db, "table_password", "1234");
        helper.updatePassword(db, "table_password", "5678");
        assertEquals("5678", helper.getPassword(db, "table_password"));
        helper.deletePassword(db, "table_password", "5678");
        assertEquals("", helper.getPassword(db, "table_password"));
    }

    @Test
    public void mediaRowsAreListedNewestFirstAndDeletedByPath() {
        App app = (App) RuntimeEnvironment.getApplication();
        // A helper of its own instead of App's shared one, with its own writable database.
        VaultDatabaseHelper helper = new VaultDatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The same original hidden twice, in two albums; a row from before version 3 has no folder.
        helper.addMediaItem(db, "table_vault", item("/a.jpg", "/vault/1", 1, "album"));
        // The text "null" as folder is read back as "main".
        helper.addMediaItem(db, "table_vault", item("/a.jpg", "/vault/2", 3, "null"));
        // A raw insert without the folder column, as an old row would be; it also reads as "main".
        db.execSQL("insert into table_vault(path,nowName,date) values(?,?,?)", new Object[]{"/b.jpg", "/vault/3", 2});
        ArrayList<VaultItem> items = helper.getMediaItems(db, "table_vault");
        assertEquals(3, items.size());
        // Dates 3, 2, 1 give the order /vault/2, /vault/3, /vault/1.
        assertEquals("/vault/2", items.get(0).encryptPath);
        assertEquals("main", items.get(0).folder);
        assertEquals("main", items.get(1).folder);
        assertEquals("album", items.get(2).folder);

        helper.updateFolder(db, "table_vault", "/vault/2", "trip");
        assertEquals("trip", helper.getMediaItems(db, "table_vault").get(0).folder);
        // Deleting one copy removes every row with its original path.
        helper.deleteMediaItem(db, "table_vault", items.get(2));
        items = helper.getMediaItems(db, "table_vault");
        assertEquals(1, items.size());
        assertEquals("/vault/3", items.get(0).encryptPath);
        assertFalse(helper.containsPath(db, "table_vault", "/a.jpg"));
        assertTrue(helper.containsPath(db, "table_vault", "/b.jpg"));
    }

    private static VaultItem item(String path, String encryptPath, long date, String folder) {
        // Only path, encryptPath, date and folder vary between rows; the other fields are fixed
        // for every item.
        return new VaultItem(path, "/", 10, 20, encryptPath, "picture", date, "0", folder);
    }
}
