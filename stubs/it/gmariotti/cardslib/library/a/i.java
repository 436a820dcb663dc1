/*
 * Stand-in for the card library's card header (i), written for this app: the members that the app calls.
 * The header is inflated from the layout given to its constructor, then a(View) binds it.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The header's title. */
    public String A;
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Binds the inflated header view. */
    public void a(View view) {
    }
}
