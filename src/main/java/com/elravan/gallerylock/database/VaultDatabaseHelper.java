/*
 * Stores the vault's media records in an SQLite database named SafeBox at schema version 3, behind
 * a lazily created shared instance. Table creation and migrations run through onCreate and
 * onUpgrade. The public query and update helpers take the open database and a table name from the
 * caller and run one statement each. Media rows map VaultItem fields to columns, and getMediaItems
 * rebuilds the items newest first. A single-column password table is handled by separate methods
 * and is created only by createPasswordTable, never by onCreate.
 */
package com.elravan.gallerylock.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.elravan.gallerylock.model.VaultItem;

import java.util.ArrayList;

public class VaultDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Filled by getInstance, whose synchronized check-then-create makes concurrent first calls
     * share one helper.
     */
    public static VaultDatabaseHelper instance;

    public static synchronized VaultDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VaultDatabaseHelper(context);
        }
        return instance;
    }

    public VaultDatabaseHelper(Context context) {
        // Version 3 is the target that onUpgrade migrates to; raising it needs a matching case in
        // the migration switch.
        super(context, "SafeBox", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createMediaTable(sqLiteDatabase, "table_vault");
        // A fresh install builds the base columns, then replays steps 1 to 2 and 2 to 3, so star
        // and folder are added the same way an upgraded database gets them.
        onUpgrade(sqLiteDatabase, 1, 3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Recreates the media table if it is missing, so the ALTER statements below have a table
        // to alter.
        if (!tableExists(sqLiteDatabase, "table_vault")) {
            createMediaTable(sqLiteDatabase, "table_vault");
        }
        // Each step i migrates from version i to i+1. For example, oldVersion 2 and newVersion 3
        // run only case 2, adding folder, while 1 to 3 runs both cases.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                /* update to version 2 */
                case 1:
                    addStarColumn(sqLiteDatabase);
                    break;
                /* update version to version 3 */
                case 2:
                    addFolderColumn(sqLiteDatabase);
                    break;
            }
        }

    }

    private void addStarColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE table_vault ADD COLUMN star TEXT";
        db.execSQL(sql);
    }

    private void addFolderColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE table_vault ADD COLUMN folder TEXT";
        db.execSQL(sql);
    }

    /**
     * Counts sqlite_master rows of type table with the trimmed name; a null name or any query
     * error gives false.
     */
    public boolean tableExists(SQLiteDatabase database, String name) {
        boolean result = false;
        if (name == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as KeepOnLineService from sqlite_master where type ='table' and name =?";
            cursor = database.rawQuery(sql, new String[]{name.trim()});
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    // Vault password.
    public void createPasswordTable(SQLiteDatabase database, String name) {
        String sql = "create table if not exists " + name + "("
                + "password" + " TEXT NOT NULL " + ");";
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a row without removing older ones; getPassword reads only the first row the query
     * returns.
     */
    public void insertPassword(SQLiteDatabase database, String name, String password) {
        String sql = "insert into " + name + "(" + "password" + ")values(?)";
        SQLiteStatement statement = database.compileStatement(sql);
        statement.bindString(1, password);
        try {
            statement.executeInsert();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            statement.close();
        }
    }

    /**
     * Removes every row whose password equals the argument.
     */
    public void deletePassword(SQLiteDatabase database, String name, String password) {
        String sql = "delete from " + name + " where " + "password" + "=?";
        try {
            database.execSQL(sql, new String[]{password});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no WHERE clause, so every row gets the new password, and on an empty table nothing
     * is stored.
     */
    public void updatePassword(SQLiteDatabase database, String name, String password) {
        String sql = "update " + name + " set " + "password" + "=?";
        try {
            database.execSQL(sql, new String[]{password});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the table has no rows, the cursor is unusable or the query
     * fails, e.g. because the table was never created.
     */
    public String getPassword(SQLiteDatabase database, String name) {
        String password = "";
        Cursor cursor = null;
        try {
            String sql = "select " + "password" + " from " + name;
            cursor = database.rawQuery(sql, null);
            if (cursor == null || cursor.isClosed()) {
                return "";
            }
            if (cursor.moveToFirst()) {
                password = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return password;
    }

    /**
     * Only the base columns are created here; star and folder come from the migrations, which must
     * run before addMediaItem can bind them.
     */
    public void createMediaTable(SQLiteDatabase database, String name) {
        String sql = "create table if not exists " + name + "("
                + "path" + " TEXT"
                + ", " + "usedName" + " TEXT"
                + ", " + "width" + " INTEGER"
                + ", " + "height" + " INTEGER"
                + ", " + "nowName" + " TEXT"
                + ", " + "type" + " TEXT"
                + ", " + "date" + " INTEGER"
                + " );";
        database.execSQL(sql);
    }

    public void addMediaItem(SQLiteDatabase database, String name, VaultItem item) {
        // usedName is filled from item.parent and nowName from item.encryptPath; updateFolder
        // later finds rows by that nowName value.
        String sql = "insert OR IGNORE into " + name + "("
                + "path" + "," + "usedName" + "," + "width"
                + "," + "height" + "," + "nowName"
                + "," + "type" + "," + "date"
                + "," + "star" + "," + "folder" + ")values(?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            // bindString rejects null, so a null field throws here; the catch logs it and the item
            // is not stored.
            statement.bindString(1, item.path);
            statement.bindString(2, item.parent);
            statement.bindLong(3, item.width);
            statement.bindLong(4, item.height);
            statement.bindString(5, item.encryptPath);
            statement.bindString(6, item.type);
            statement.bindLong(7, item.date);
            statement.bindString(8, item.star);
            statement.bindString(9, item.folder);
            statement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    // Use for getMedia items.
    public ArrayList<VaultItem> getMediaItems(SQLiteDatabase database, String name) {
        ArrayList<VaultItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select " + "path" + "," + "usedName" + "," + "width"
                    + "," + "height" + "," + "nowName"
                    + "," + "type" + "," + "date"
                    + "," + "star" + "," + "folder" + " from " + name + " order by " + "date" + " DESC";
            cursor = database.rawQuery(sql, null);
            if (cursor == null || cursor.isClosed()) {
                return items;
            }
            while (cursor.moveToNext()) {
                // Column indices follow the select list: 0 path, 1 usedName, 2 width, 3 height, 4
                // nowName, 5 type, 6 date, 7 star, 8 folder.
                VaultItem item = new VaultItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)
                        , cursor.getString(4), cursor.getString(5), cursor.getLong(6), cursor.getString(7), cursor.getString(8));
                // Rows stored before the folder column existed read as null; those, empty values
                // and the literal text "null" are all placed in the main folder.
                if (TextUtils.isEmpty(item.folder) || TextUtils.equals(item.folder, "null")) {
                    item.setFolder("main");
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Deletes every row with that path; unlike the password methods it has no catch, so SQL errors
     * reach the caller.
     */
    public void deleteMediaItem(SQLiteDatabase database, String name, VaultItem item) {
        String sql = "delete from " + name + " where " + "path" + " = ?";
        database.execSQL(sql, new String[]{item.path});
    }

    public void updateFolder(SQLiteDatabase database, String name, String encryptPath, String folderName) {
        // Rows are matched on nowName, which holds the encryptPath stored by addMediaItem, not on
        // path.
        String sql = "update " + name + " set " + "folder" + "=? where " + "nowName" + "=?";
        database.execSQL(sql, new String[]{folderName, encryptPath});
    }

    public boolean containsPath(SQLiteDatabase database, String name, String path) {
        boolean bResult = false;
        String sql = "select * from " + name + " where " + "path" + "=?";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, new String[]{path});
            if (cursor == null) {
                return false;
            }
            // Any matching row counts; e.g. two rows with the same path still give true.
            bResult = (cursor.getCount() != 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bResult;
    }
}
