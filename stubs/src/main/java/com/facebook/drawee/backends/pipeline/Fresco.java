package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fresco image library's entry point. SimpleDraweeView loads through
 * BitmapUtils, so there is nothing to set up.
 */
public class Fresco {

    /**
     * Only logs here, whereas Fresco's initialize sets up its image pipeline.
     */
    public static void initialize(Context context) {
        Log.i("Fresco", "initialize");
    }
}
