// Stands in for the maker's SDK full-screen ad callback (obfuscated name b). The stand-in shows
// no ads and calls only f(): no ad was shown.
package com.android.client;

public class b {

    public void a() {
    }

    public void b() {
    }

    public void d() {
    }

    public void f() {
    }
}
