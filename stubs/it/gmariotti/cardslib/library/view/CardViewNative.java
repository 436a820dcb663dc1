/*
 * Stand-in for the card library's card view (CardViewNative), written for this app: the members that the app calls.
 * It draws the card's header and one row for each of its rows, each inflated from the card's layouts and bound by
 * the card, and passes a tap on a row to that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * This stub extends LinearLayout and stacks the header and rows vertically, whereas the library's
 * CardViewNative extends the support library's CardView and builds its own inner layout.
 */
public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.cardHeader.layoutId, this, false);
        card.cardHeader.a(header);
        addView(header);
        for (final a_2.c_2 row : card.cardRows) {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row instanceof a_2.a_3 && ((a_2.a_3) row).onTap != null) {
                        ((a_2.a_3) row).onTap.a(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Shows a card in place of the one shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
