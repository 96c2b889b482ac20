// Stands in for AndServer 1.x's website base (obfuscated name com.d.a.c.a_2):
// a site rooted in a folder that maps request paths to handlers.
package com.d.a.c;

import com.d.a.f;

import java.io.File;
import java.util.Map;

public abstract class a_2 {

    /**
     * The path of the root's index file, index.html.
     */
    protected final String a;

    public a_2(String root) {
        this.a = new File(root, "index.html").getPath();
    }

    /**
     * The path without trailing separators.
     */
    protected String a(String path) {
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * The directory path with one trailing separator.
     */
    protected String b(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * Puts each request path (as the server sees it, e.g. "/index.html", and "" for "/") with its
     * handler into map. The server calls it when it starts and when a path is not found.
     */
    public abstract void a(Map<String, f> map);
}
