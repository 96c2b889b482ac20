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
        assertEquals("", helper.getPassword(db, "table_password"));
        helper.insertPassword(db, "table_password", "1234");
        helper.updatePassword(db, "table_password", "5678");
        assertEquals("5678", helper.getPassword(db, "table_password"));
        helper.deletePassword(db, "table_password", "5678");
        assertEquals("", helper.getPassword(db, "table_password"));
    }
}
