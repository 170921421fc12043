// Stand-in for the image library's controller (com.facebook.drawee), written from this app's calls:
// shows an app resource's drawable, or fetches an http(s) image off the UI thread and shows it.
package com.facebook.drawee.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.wellaren.helper.ErrorReporter;

import java.io.InputStream;
import java.net.URL;

public final class ImageController {
    private final Uri uri;

    public ImageController(Uri uri) {
        this.uri = uri;
    }

    void show(final SimpleDraweeView view) {
        if ("res".equals(this.uri.getScheme())) {
            view.setImageResource(Integer.parseInt(this.uri.getLastPathSegment()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(ImageController.this.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer controller's image wins over a late one.
                            if (view.getController() == ImageController.this)
                                view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }).start();
    }
}
