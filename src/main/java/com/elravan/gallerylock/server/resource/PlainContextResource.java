/*
 * Lists the vault's stored items as JSON for an HTTP request: it opens the app database through
 * App, reads every row of table_vault, and returns the array with status 200.
 */
package com.elravan.gallerylock.server.resource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.elravan.gallerylock.App;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.model.VaultItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import fi.iki.elonen.NanoHTTPD;

/**
 * 基于上下文的资源。
 */
public class PlainContextResource extends ContextResourceBase {

    /**
     * Answers /data: the vault's items as a JSON array.
     */
    public PlainContextResource(Context context) {
        super(context);
    }

    /**
     * Each item gives its album, original name, type, and the path at which SafeBoxPathMapper
     * serves its vault file.
     */
    @Override
    public NanoHTTPD.Response a(NanoHTTPD.IHTTPSession session) throws Exception {
        JSONArray array = new JSONArray();
        VaultDatabaseHelper dbHelper = App.getDbHelper(context);
        SQLiteDatabase database = App.getDatabase(context);
        // Without the table the response is an empty array, "[]", rather than an error.
        if (dbHelper.tableExists(database, "table_vault")) {
            // Stripping this prefix turns an encrypted path such as
            // <storage>/picture/.safeBox/main/x into /main/x; paths outside it are left whole.
            String safeBox = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture/.safeBox";
            for (VaultItem item : dbHelper.getMediaItems(database, "table_vault")) {
                array.put(new JSONObject().put("album", item.folder).put("name", new File(item.path).getName())
                        .put("type", item.type).put("path", item.encryptPath.replace(safeBox, "")));
            }
        }
        // The whole array is built as one string before sending, so its length is known up front.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", array.toString());
    }

}
