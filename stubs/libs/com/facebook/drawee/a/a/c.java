// Stand-in for the image library's controller builder (com.facebook.drawee), written from this app's calls.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.view.ImageController;

public final class c {
    /** A builder flag that the app sets; this stand-in keeps it. */
    public boolean d;
    private Uri request;

    /** The image to show. */
    public c a(Uri request) {
        this.request = request;
        return this;
    }

    /** The view's controller before; the view drops its late image itself, so nothing is kept. */
    public c a(ImageController oldController) {
        return this;
    }

    /** Builds the controller. */
    public ImageController c() {
        return new ImageController(this.request);
    }
}
