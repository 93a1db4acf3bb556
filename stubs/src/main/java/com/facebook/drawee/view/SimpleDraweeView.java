package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * Stand-in for the Fresco image library's SimpleDraweeView: an ImageView whose setImageURI fetches
 * http(s) pictures through BitmapUtils; other URIs go to ImageView's own setImageURI.
 */
public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Fresco loads every URI scheme through its pipeline; here only http(s) is fetched, and
        // other schemes fall back to ImageView.
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            new BitmapUtils(getContext()).display(this, uri.toString());
        } else {
            super.setImageURI(uri);
        }
    }
}
