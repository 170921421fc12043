// Stand-in for the card library's card (it.gmariotti.cardslib), written from this app's calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context m() {
        return this.context;
    }
}
