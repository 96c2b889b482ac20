// Stands in for Google's Drive Android API entry points. The Drive is a local folder: the system
// property "gallerylock.drive" names it, else it is "drive" in the app's files folder. Folders are
// directories, files are files; titles and descriptions live beside them (see Metadata).
package com.google.android.gms.drive;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveApi {

    static File root(Context context) {
        String path = System.getProperty("gallerylock.drive");
        File root = path != null ? new File(path) : new File(context.getFilesDir(), "drive");
        root.mkdirs();
        return root;
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId(root(client.getContext()).getPath()));
    }

    /**
     * New contents are a hidden file in the Drive folder until DriveFolder.createFile names them.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            File file = File.createTempFile(".contents", null, root(client.getContext()));
            return new PendingResult<>(new DriveContentsResult(Status.SUCCESS, new DriveContents(file)));
        } catch (IOException e) {
            return new PendingResult<>(new DriveContentsResult(Status.ERROR, null));
        }
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public static class OpenFileActivityBuilder {

        /**
         * The picker answers with RESULT_OK and the chosen file's DriveId in the extra
         * "response_drive_id".
         */
        public Intent build(GoogleApiClient client) {
            return new Intent(client.getContext(), OpenFileActivity.class);
        }
    }

    public static class MetadataBufferResult implements Result {

        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    public static class DriveContentsResult implements Result {

        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }
}
