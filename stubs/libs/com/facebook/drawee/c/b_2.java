// Stand-in for the image library's controller builder base (com.facebook.drawee), written from this app's calls.
package com.facebook.drawee.c;

public abstract class b_2 {
    /** A builder flag that the app sets; this stand-in keeps it. */
    public boolean d;
}
