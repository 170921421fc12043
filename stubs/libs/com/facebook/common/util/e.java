// Stand-in for the image library's URI helper (com.facebook.common), written from this app's calls.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    /** The URI of an app resource: res:///<id>. */
    public static Uri a(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
