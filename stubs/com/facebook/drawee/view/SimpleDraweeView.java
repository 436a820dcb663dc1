/*
 * Stand-in for the image library's image view (SimpleDraweeView), written for this app: the members that the app
 * calls. Setting a controller shows its image plainly: a resource from the app, or the Uri as ImageView opens it
 * (images are not loaded over the network).
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2;

public class SimpleDraweeView extends ImageView {
    private a_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2 getController() {
        return controller;
    }

    public void setController(a_2 controller) {
        this.controller = controller;
        // A null controller throws here, unlike Fresco's DraweeView, which accepts null.
        if ("res".equals(controller.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
        } else {
            setImageURI(controller.uri);
        }
    }
}
