// Stands in for AndServer 1.x's request handler (obfuscated name f); the
// replacement hands HTTP to NanoHTTPD.
package com.d.a;

import fi.iki.elonen.NanoHTTPD;

/**
 * Handles one request and answers it. The session gives the method, URI, headers and parameters;
 * session.parseBody(files) reads a form or multipart body (each uploaded file then lies at the
 * temporary path that files maps its field name to). Answer with NanoHTTPD.newFixedLengthResponse
 * or NanoHTTPD.newChunkedResponse. A thrown exception answers 500.
 */
public interface f {
    NanoHTTPD.Response a(NanoHTTPD.IHTTPSession session) throws Exception;
}
