// Stand-in for the card library's card view (it.gmariotti.cardslib), written from this app's calls:
// shows the card's header and one row per child, and calls a row's listener when it is tapped.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public final class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return this.card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        this.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        i header = card.getHeader();
        if (header != null) {
            View view = inflater.inflate(header.getLayout(), this, false);
            header.a(view);
            this.addView(view);
        }
        for (final a_2.c row : card.getRows()) {
            View view = card.a(row, inflater.inflate(card.d(), this, false));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (row instanceof a_2.a_3 && ((a_2.a_3) row).getListener() != null)
                        ((a_2.a_3) row).getListener().a(row);
                }
            });
            this.addView(view);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        this.setCard(card);
    }
}
