// Stand-in for the card library's card header (it.gmariotti.cardslib), written from this app's calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The header's title. */
    public String A;
    private final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(String title) {
        this.A = title;
    }

    /** Fills the header's view, inflated from its layout; subclasses bind their views here. */
    public void a(View view) {
    }

    public int getLayout() {
        return this.layout;
    }
}
