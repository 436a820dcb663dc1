/*
 * Stand-in for the card library's card with a list (a_2), written for this app: the members that the app calls.
 * w() builds the card: its header from a(), then b(), then its rows from c(); d() is the row layout and
 * a(c_2, View) binds a row. CardViewNative draws it.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** A row of the card. */
    public interface c_2 {
    }

    /** Called with the row that was tapped. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that passes a tap to its listener. */
    public static class a_3 implements c_2 {
        public d_2 onTap;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            onTap = listener;
        }
    }

    public i cardHeader;
    public List<c_2> cardRows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    public void w() {
        cardHeader = a();
        b();
        cardRows = c();
    }
}
