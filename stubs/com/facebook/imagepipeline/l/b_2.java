/*
 * Stand-in for the image library's request builder (b_2), written for this app: the members that the app calls.
 * A request is the image's Uri; a resource image is asked for as res:///<resource id>.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resourceId) {
        return new b_2(Uri.parse("res:///" + resourceId));
    }

    /** Builds the request. */
    public Uri a() {
        return uri;
    }
}
