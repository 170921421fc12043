// Stand-in for the image library's entry point (com.facebook.drawee), written from this app's calls.
package com.facebook.drawee.a.a;

public final class a_2 {
    private a_2() {
    }

    /** A new controller builder. */
    public static c a() {
        return new c();
    }
}
