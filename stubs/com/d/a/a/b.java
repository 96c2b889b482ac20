// Stands in for AndServer 1.x's file handler (obfuscated name com.d.a.a.b):
// serves one file's bytes, typed by its name.
package com.d.a.a;

import com.d.a.f;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class b implements f {

    private final String path;

    public b(String path) {
        this.path = path;
    }

    @Override
    public NanoHTTPD.Response a(NanoHTTPD.IHTTPSession session) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                    "Not Found");
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.getMimeTypeForFile(path),
                new FileInputStream(file), file.length());
    }
}
