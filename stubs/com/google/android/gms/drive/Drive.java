// Stands in for Google's Drive Android API, which is not served: a small working replacement that
// keeps its files and folders in a local folder (see DriveApi).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {

    public static final Api<Void> API = new Api<>();

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final DriveApi DriveApi = new DriveApi();
}
