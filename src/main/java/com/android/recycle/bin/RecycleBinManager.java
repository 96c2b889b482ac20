/*
 * Keeps a recycle bin for deleted files: moveToBackup copies a file into a dated folder under
 * external storage, deletes the original and records both paths in an SQLite table, and later
 * calls list, restore or permanently remove those entries. Each backup copy is named "img_" plus
 * the row's rowid, so getItems rebuilds the copy's path from backup_dic and rowid alone. getItems
 * first deletes date folders older than seven days, then drops any row whose copy is gone, so
 * expiry happens when the bin is listed. One shared instance from getInstance owns the database.
 */
package com.android.recycle.bin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 回收站
 */
public class RecycleBinManager extends SQLiteOpenHelper {

    /**
     * 表名recycler
     */
    private static final String TABLE_NAME = "recycler";

    /**
     * 原始文件路径
     */
    private static final String COLUMN_NAME_FILE_PATH = "file_path";

    /**
     * 备份文件夹路径
     */
    private static final String COLUMN_NAME_BACKUP_DIR = "backup_dic";

    /**
     * 文件类型
     */
    private static final String COLUMN_NAME_FILE_TYPE = "file_type";

    /**
     * 版本号
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * 升级版本1
     */
    private static final int UPDATE_VERSION_1 = 1;

    /**
     * Application context, kept for file deletion, the content resolver and media scanning.
     */
    private Context context;

    private static RecycleBinManager instance;

    /**
     * Only the application context is passed on and stored, so the singleton does not keep the
     * caller's context.
     */
    private RecycleBinManager(Context context) {
        super(context.getApplicationContext(), "recycler.db", null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls cannot build two helpers over the same database file.
     */
    public static synchronized RecycleBinManager getInstance(Context context) {
        if (null == instance) {
            instance = new RecycleBinManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        // A new database is created in the version 1 layout and then run through the same
        // migration as an upgrade, so fresh and upgraded installs end with the same columns.
        onUpgrade(db, UPDATE_VERSION_1, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each step from oldVersion up to newVersion - 1; going from 1 to 2 runs only case
        // 1, which adds file_type.
        for (int update = oldVersion; update < newVersion; update++) {
            switch (update) {
                case UPDATE_VERSION_1:
                    addFileTypeColumn(db);
                default:
                    break;
            }
        }

    }

    private void addFileTypeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NAME_FILE_TYPE + " TEXT");
    }

    /**
     * Empty on purpose: SQLiteOpenHelper's default downgrade throws, whereas this keeps the table
     * as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 创建表
     * backup_dic  备份文件夹的具体路径
     * file_path   原始的图片地址
     *
     * @param db
     */
    private void createTable(SQLiteDatabase db) {
        // file_path is the primary key, so an original path can be in the bin only once; rows are
        // still addressed by SQLite's implicit rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_NAME_BACKUP_DIR + " TEXT NOT NULL, "
                + COLUMN_NAME_FILE_PATH + " TEXT NOT NULL, "
                + "PRIMARY KEY (" + COLUMN_NAME_FILE_PATH + ") );");
    }

    public int deleteItem(ImageInfo imageInfo) {
        // The rowid is a long from the caller's ImageInfo, concatenated into the SQL rather than
        // bound.
        String sql = "delete from " + TABLE_NAME + "  where rowid=" + imageInfo.rowId;

        try (SQLiteStatement statement = getWritableDatabase().compileStatement(sql)) {
            // Returns the number of rows deleted, 0 when the rowid no longer exists, and -1 only
            // when an exception is thrown.
            return statement.executeUpdateDelete();
        } catch (Exception exception) {
            Log.e("RecyclerDbHelper", "deleteItemFromFavor Error tableName=" + TABLE_NAME + imageInfo);
            return -1;
        }
    }

    public long addItem(String filePath, String dateString, String fileType) {
        // Inserting a path already in the table breaks the primary key, which lands in the catch
        // and returns -1.
        try (SQLiteStatement statement = getWritableDatabase().compileStatement("insert into " + TABLE_NAME + "(" + COLUMN_NAME_FILE_PATH + "," + COLUMN_NAME_BACKUP_DIR + "," + COLUMN_NAME_FILE_TYPE + ")values(?,?,?)")) {
            statement.bindString(1, filePath);
            statement.bindString(2, getBackupDir(dateString));
            statement.bindString(3, fileType);
            // executeInsert returns the new rowid, which callers use as the backup file name.
            return statement.executeInsert();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e("RecyclerDbHelper", "addItemToFavor Error tableName=" + TABLE_NAME + filePath);
            return -1L;
        }
    }

    /**
     * Local date in the same yyyy-MM-dd form that removeExpiredBackups parses back from folder
     * names.
     */
    public String getDateString() {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date());
    }

    public String getBackupDir(String dateString) {
        return Environment.getExternalStorageDirectory() + "/froubackup/" + dateString + "/";
    }

    public ArrayList<ImageInfo> getItems() {
        // Runs before the query so rows whose folder was just removed are pruned by the existence
        // check below.
        removeExpiredBackups();
        ArrayList<ImageInfo> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = getWritableDatabase().rawQuery("select rowid," + COLUMN_NAME_FILE_PATH + "," + COLUMN_NAME_BACKUP_DIR + "," + COLUMN_NAME_FILE_TYPE + " from " + TABLE_NAME, null);

            // An empty table skips the loop and returns an empty list.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                do {
                    long rowId = cursor.getLong(0);
                    String path = cursor.getString(1);
                    // Same name that moveToBackup gives the copy: the stored folder plus "img_"
                    // and the rowid.
                    String backPath = cursor.getString(2) + "img_" + rowId;
                    String fileType = cursor.getString(3);

                    ImageInfo imageInfo = new ImageInfo(rowId, path, backPath, fileType);
                    File file = new File(backPath);
                    if (file != null && file.exists() && !file.isDirectory()) {
                        result.add(imageInfo);
                    } else {
                        // A row whose copy is missing or is a directory is deleted from the table
                        // while the cursor is still being read.
                        deleteItem(imageInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            // On any error the rows gathered so far are returned.
            exception.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 清除过期数据
     */
    private void removeExpiredBackups() {
        // Same root that getBackupDir puts in front of each date folder.
        String backupRoot = Environment.getExternalStorageDirectory() + "/froubackup";
        File file = new File(backupRoot);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                String datePath = files[i].getName();
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                try {
                    // Folder names that are not yyyy-MM-dd dates throw and are skipped by the
                    // empty catch.
                    Date date = format.parse(datePath);
                    // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int; the parsed
                    // date is local midnight of the folder's day, so a folder expires seven days
                    // after the start of that day.
                    if (System.currentTimeMillis() > date.getTime() +
                            7 * 24 * 60 * 60 * 1000) {
                        FileUtils.deleteFile(context, files[i].getAbsolutePath());
                    }
                } catch (Exception e) {

                }

            }

        }
    }

    /**
     * Order matters: the row is inserted first to get the rowid that names the copy, then the file
     * is copied, then the original is deleted; each failed step deletes the row and returns false.
     */
    public boolean moveToBackup(ImageInfo imageInfo) {
        if (null == imageInfo) {
            return false;
        }
        File file = new File(imageInfo.path);
        if (file == null || !file.exists() || file.isDirectory()) {
            return false;
        }

        String dateString = RecycleBinManager.getInstance(context).getDateString();
        long id = RecycleBinManager.getInstance(context).addItem(imageInfo.path, dateString, imageInfo.fileType);
        if (id < 0) {
            return false;
        }

        // The new rowid is written back so the deleteItem calls below can address this row.
        imageInfo.rowId = id;
        String backupDir = RecycleBinManager.getInstance(context).getBackupDir(dateString);
        // copyFile's result is treated as failed only when it is null.
        String resultPath = FileUtils.copyFile(imageInfo.path, backupDir, "img_" + id);
        if (resultPath == null) {
            RecycleBinManager.getInstance(context).deleteItem(imageInfo);
            return false;
        }

        boolean deleteFile = FileUtils.deleteFile(context, imageInfo.path);
        if (deleteFile) {
            // Removes the gallery's media entry whose DATA column equals the deleted path.
            context.getContentResolver().delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{imageInfo.path});
        } else {
            RecycleBinManager.getInstance(context).deleteItem(imageInfo);
        }
        return deleteFile;
    }

    /**
     * 获取内置sd卡根路径
     *
     * @return 内置sd卡根路径
     */
    private String getStorageRoot() {
        // Returns null when external storage is not mounted, which restoreItem treats as failure.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 有sd卡
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath(); // 获取sd卡路径
            // Ensures a trailing separator so "Recover/" can be appended directly.
            if (!path.endsWith(File.separator)) { // 不以/结尾时补上
                path = path + File.separator;
            }
            return path;
        }
        return null;
    }

    /**
     * Restores into a Recover folder under the storage root rather than the original directory;
     * only the original file name is kept.
     */
    public boolean restoreItem(ImageInfo imageInfo) {
        if (imageInfo == null || imageInfo.backFilePath == null) {
            return false;
        }

        // A path without "/" gives -1 and the restore is refused.
        int index = imageInfo.restoreFilePath.lastIndexOf("/");
        if (index == -1) {
            return false;
        }

        String storageRoot = getStorageRoot();
        if (TextUtils.isEmpty(storageRoot)) {
            return false;
        }

        String restoreDir = storageRoot + "Recover/";
        File dir = new File(restoreDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // For "/sdcard/DCIM/a.jpg" this gives "a.jpg"; a name already in Recover/ gets a "1_", "2_"...
        // prefix, so a file restored earlier is not replaced.
        String fileName = imageInfo.restoreFilePath.substring(index + 1, imageInfo.restoreFilePath.length());
        String originalName = fileName;
        for (int i = 1; new File(restoreDir + fileName).exists(); i++) {
            fileName = i + "_" + originalName;
        }
        // A null result means the copy failed; the row and backup are then left untouched.
        String newFile = FileUtils.copyFile(imageInfo.backFilePath, restoreDir, fileName);
        if (newFile == null) {
            return false;
        }

        // "picture" entries are scanned as JPEG, others with a wildcard MIME type.
        if (TextUtils.equals(imageInfo.fileType, "picture")) {
            new MediaScanner(context).scanFile(restoreDir + fileName, "image/jpeg");
        } else {
            new MediaScanner(context).scanFile(restoreDir + fileName, "*/*");
        }

        // The row and the backup copy are removed only after a successful copy and scan request.
        this.deleteItem(imageInfo);
        FileUtils.deleteFile(context, imageInfo.backFilePath);
        return true;
    }

    /**
     * Deletes the backup copy for good; false when the copy is missing, is a directory or cannot
     * be deleted.
     */
    public boolean removeItem(ImageInfo imageInfo) {
        if (null == imageInfo || imageInfo.backFilePath == null) {
            return false;
        }
        File file = new File(imageInfo.backFilePath);
        if (file == null || !file.exists() || file.isDirectory()) {
            return false;
        }
        if (file.delete()) {
            int result = this.deleteItem(imageInfo);
            // 0 rows deleted still counts as success, since the file itself is gone; only -1 from
            // an exception fails.
            if (result >= 0) {
                return true;
            }
        }
        return false;
    }
}
