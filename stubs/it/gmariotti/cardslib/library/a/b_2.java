/*
 * Stand-in for the card library's card (b_2), written for this app: the members that the app calls.
 * It keeps the context that the card's header is built with and whether the card shows a shadow.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;
    public boolean shadow = true;

    public b_2(Context context) {
        v = context;
    }

    /** Sets whether the card shows a shadow. */
    public void a(boolean shadow) {
        this.shadow = shadow;
    }
}
