// Stands in for AndServer 1.x's server (obfuscated name g): a small working
// replacement that hands HTTP to NanoHTTPD. The only AndServer served, 1.0.2, has no website
// setter (a(website)) and no LAN IP helper, and its handlers take Apache's legacy HTTP types.
package com.d.a;

import fi.iki.elonen.NanoHTTPD;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves each registered handler at "/" + its name, and every other path through the website's
 * map (a path with a trailing "/" also finds the entry without it, so "/" finds "").
 */
public class g {

    private final int port;
    private final int timeout;
    private final Map<String, f> handlers;
    private final a_2 listener;
    private com.d.a.c.a_2 website;
    private volatile Map<String, f> paths = new HashMap<>();
    private NanoHTTPD server;

    g(int port, int timeout, Map<String, f> handlers, com.d.a.c.a_2 website, a_2 listener) {
        this.port = port;
        this.timeout = timeout;
        this.handlers = handlers;
        this.website = website;
        this.listener = listener;
    }

    /**
     * Starts; the listener hears a() once the port is open, or a(Exception).
     */
    public void a() {
        if (c()) {
            return;
        }
        mapWebsite();
        server = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return g.this.serve(session);
            }
        };
        try {
            server.start(timeout, true);
        } catch (Exception e) {
            server = null;
            listener.a(e);
            return;
        }
        listener.a();
    }

    /**
     * Stops; the listener hears b().
     */
    public void b() {
        if (server != null) {
            server.stop();
            server = null;
        }
        listener.b();
    }

    /**
     * Whether it is running.
     */
    public boolean c() {
        return server != null && server.isAlive();
    }

    /**
     * Replaces the website.
     */
    public void a(com.d.a.c.a_2 website) {
        this.website = website;
        mapWebsite();
    }

    private void mapWebsite() {
        Map<String, f> map = new HashMap<>();
        if (website != null) {
            website.a(map);
        }
        paths = map;
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        f handler = uri.startsWith("/") ? handlers.get(uri.substring(1)) : null;
        if (handler == null) {
            handler = find(uri);
        }
        if (handler == null) {
            // The website's files may have changed since it was mapped.
            mapWebsite();
            handler = find(uri);
        }
        if (handler == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                    "Not Found");
        }
        try {
            return handler.a(session);
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private f find(String uri) {
        Map<String, f> map = paths;
        f handler = map.get(uri);
        if (handler == null && uri.endsWith("/")) {
            handler = map.get(uri.substring(0, uri.length() - 1));
        }
        return handler;
    }

    /**
     * Hears the server start, stop, or fail.
     */
    public interface a_2 {
        void a();

        void b();

        void a(Exception e);
    }
}
