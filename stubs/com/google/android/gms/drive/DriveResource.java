// Stands in for Google's Drive resource, the common part of a Drive file and folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public abstract class DriveResource {

    final File file;
    private final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
        this.file = new File(driveId.path);
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        if (!file.exists()) {
            return new PendingResult<>(new MetadataResult(Status.ERROR, null));
        }
        return new PendingResult<>(new MetadataResult(Status.SUCCESS,
                new Metadata(file, Metadata.load(file.getParentFile()))));
    }

    public static class MetadataResult implements Result {

        private final Status status;
        private final Metadata metadata;

        MetadataResult(Status status, Metadata metadata) {
            this.status = status;
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }
}
