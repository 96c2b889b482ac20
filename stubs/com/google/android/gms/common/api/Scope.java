// Stands in for Google Play services' OAuth scope. Nothing here reads the scope, so it is not kept.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String uri) {
    }
}
