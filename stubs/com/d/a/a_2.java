// Stands in for AndServer 1.x's server setup (obfuscated name a_2, with its
// builder a_3): a small working replacement that hands HTTP to NanoHTTPD.
package com.d.a;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private final a_3 settings;

    private a_2(a_3 settings) {
        this.settings = settings;
    }

    /**
     * Creates the server, not yet started.
     */
    public g a() {
        return new g(settings.port, settings.timeout, settings.handlers, settings.website, settings.listener);
    }

    public static class a_3 {

        private int port;
        private int timeout;
        private final Map<String, f> handlers = new HashMap<>();
        private com.d.a.c.a_2 website;
        private g.a_2 listener;

        /** Port. */
        public a_3 a(int port) {
            this.port = port;
            return this;
        }

        /** Socket read timeout in ms. */
        public a_3 b(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /** A handler served at "/" + name. */
        public a_3 a(String name, f handler) {
            handlers.put(name, handler);
            return this;
        }

        public a_3 a(com.d.a.c.a_2 website) {
            this.website = website;
            return this;
        }

        public a_3 a(g.a_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
