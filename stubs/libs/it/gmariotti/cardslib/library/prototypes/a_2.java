// Stand-in for the card library's card with a list (it.gmariotti.cardslib), written from this app's calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;
    private boolean flag;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: its header from a(), then b(), then its rows from c(). */
    public void A() {
        this.header = this.a();
        this.b();
        this.rows = this.c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** The layout of one row. */
    public abstract int d();

    /** Binds one row to its view. */
    public abstract View a(c row, View view);

    /** Keeps the card's flag that b() sets. */
    public void a(boolean flag) {
        this.flag = flag;
    }

    public i getHeader() {
        return this.header;
    }

    public List<c> getRows() {
        return this.rows;
    }

    /** A row of the card. */
    public interface c {
    }

    /** A row of a parent card, with a tap listener. */
    public static class a_3 implements c {
        private d listener;

        public a_3(b_2 parent) {
        }

        public void a(d listener) {
            this.listener = listener;
        }

        public d getListener() {
            return this.listener;
        }
    }

    /** Called with the row that was tapped. */
    public interface d {
        void a(c row);
    }
}
