// Stands in for Google's Drive file picker: lists the files of the local Drive folder and answers
// with the chosen file's DriveId in the extra "response_drive_id".
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Lists every file in the local Drive folder in one flat list, with folder titles as prefixes such
 * as "Docs/Notes", and returns the tapped file's DriveId, unlike Google's picker, which browses
 * the user's online Drive.
 */
public class OpenFileActivity extends Activity {

    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private final List<DriveId> driveIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> titles = new ArrayList<>();
        collect(DriveApi.root(this), "", titles);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE_DRIVE_ID, driveIds.get(position)));
            finish();
        });
        setContentView(listView);
    }

    /**
     * Every file under dir, titled with its folders' titles before it.
     */
    private void collect(File dir, String prefix, List<String> titles) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        Properties sidecar = Metadata.load(dir);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            Metadata metadata = new Metadata(child, sidecar);
            if (metadata.isFolder()) {
                collect(child, prefix + metadata.getTitle() + "/", titles);
            } else {
                titles.add(prefix + metadata.getTitle());
                driveIds.add(metadata.getDriveId());
            }
        }
    }
}
