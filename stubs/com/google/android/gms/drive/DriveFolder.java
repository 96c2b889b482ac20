// Stands in for Google's Drive folder: a directory in the local Drive folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class DriveFolder extends DriveResource {

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    /**
     * Reads the directory at once, sorted by path. Names starting with "." are skipped, which
     * hides contents that createFile has not yet placed.
     */
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        File[] children = file.listFiles();
        if (children == null) {
            return new PendingResult<>(new DriveApi.MetadataBufferResult(Status.ERROR,
                    new MetadataBuffer(new ArrayList<Metadata>())));
        }
        Arrays.sort(children);
        Properties sidecar = Metadata.load(file);
        List<Metadata> list = new ArrayList<>();
        for (File child : children) {
            if (!child.getName().startsWith(".")) {
                list.add(new Metadata(child, sidecar));
            }
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(Status.SUCCESS, new MetadataBuffer(list)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changes) {
        File dir = Metadata.newChild(file, changes);
        if (!dir.mkdir() || !Metadata.save(dir, changes)) {
            return new PendingResult<>(new DriveFolderResult(Status.ERROR, null));
        }
        return new PendingResult<>(new DriveFolderResult(Status.SUCCESS, new DriveFolder(new DriveId(dir.getPath()))));
    }

    /**
     * The contents' file moves into this folder under the title.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changes,
                                                     DriveContents contents) {
        File target = Metadata.newChild(file, changes);
        if (!contents.file.renameTo(target) || !Metadata.save(target, changes)) {
            return new PendingResult<>(new DriveFileResult(Status.ERROR, null));
        }
        return new PendingResult<>(new DriveFileResult(Status.SUCCESS, new DriveFile(new DriveId(target.getPath()))));
    }

    public static class DriveFolderResult implements Result {

        private final Status status;
        private final DriveFolder driveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            this.status = status;
            this.driveFolder = driveFolder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return driveFolder;
        }
    }

    public static class DriveFileResult implements Result {

        private final Status status;
        private final DriveFile driveFile;

        DriveFileResult(Status status, DriveFile driveFile) {
            this.status = status;
            this.driveFile = driveFile;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return driveFile;
        }
    }
}
