/*
 * A WebView shadow, active only in test classes that name it in @Config, whose postUrl stores the
 * URL and body instead of loading anything; each call overwrites the previous pair, so only the
 * last post can be read.
 */
package com.ixtador.ocs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** WebView shadow that records what a screen posts (Robolectric's own doesn't). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public String postedUrl;
    public byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        postedData = data;
    }

    public String postedText() {
        // Null when nothing was posted; otherwise the bytes are decoded with the platform default
        // charset.
        return postedData == null ? null : new String(postedData);
    }
}
