// Stand-in for the image library's image view (com.facebook.drawee), written from this app's calls:
// shows what its controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class SimpleDraweeView extends ImageView {
    private ImageController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageController getController() {
        return this.controller;
    }

    public void setController(ImageController controller) {
        this.controller = controller;
        controller.show(this);
    }
}
