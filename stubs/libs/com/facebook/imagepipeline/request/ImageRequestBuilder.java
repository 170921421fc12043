// Stand-in for the image library's request builder (com.facebook.imagepipeline), written from this app's calls:
// the request is the image's URI.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public Uri a() {
        return this.uri;
    }
}
