/*
 * JavaScript bridge that stores the JSON sent by the page's tabSelect call on the owning
 * FocusPlanFragment.
 */
package com.ixtador.ocs.fragment;

import android.webkit.JavascriptInterface;

class TabBridge extends FocusPlanFragment.JsBridge {
    final FocusPlanFragment fragment;
    TabBridge(FocusPlanFragment outer) {
        // Qualified superclass constructor call, required because JsBridge is an inner class of
        // FocusPlanFragment.
        outer.super();
        fragment = outer;
    }

    @Override
    @JavascriptInterface
    public void tabSelect(String json){
        fragment.selectedTab = json;
    }
}
