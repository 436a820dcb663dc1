/*
 * Stand-in for the image library's controller builder (a_2), written for this app: the members that the app calls.
 * a_2.a.b() starts a controller, a(Uri) sets the image that it shows and c() builds it. The other settings of the
 * real library (tap to retry, the old controller to reuse) change nothing here.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class a_2 {
    public static final class a {
        public static a_2 b() {
            return new a_2();
        }
    }

    public Uri uri;

    public a_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    public a_2 a(boolean tapToRetry) {
        return this;
    }

    public a_2 a(a_2 oldController) {
        return this;
    }

    public a_2 c() {
        return this;
    }
}
