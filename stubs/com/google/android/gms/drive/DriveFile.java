// Stands in for Google's Drive file: a file in the local Drive folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile extends DriveResource {

    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /**
     * The mode is ignored, so read-only contents can still be written.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode) {
        if (!file.isFile()) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.ERROR, null));
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(Status.SUCCESS, new DriveContents(file)));
    }
}
