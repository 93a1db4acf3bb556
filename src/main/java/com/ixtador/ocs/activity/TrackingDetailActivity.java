/*
 * Shows one tracking detail page in a WebView and opens FinalDetailActivity when the page reports
 * a button press. initVariables takes the title, URL, query string and search title from the
 * launching Intent, with no defaults. fetchData POSTs the query to the URL. The JavaScript bridge
 * then extends that query with the pressed button's fields for the next screen.
 */
package com.ixtador.ocs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.ocs.R;
import com.ixtador.ocs.base.WebActivity;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.ToastUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;

public class TrackingDetailActivity extends WebActivity {
    private String title;
    /**
     * The query chain received from the previous screen; it must be non-null when fetchData calls
     * getBytes on it.
     */
    String params;
    private String url;
    private String searchTitle;
    private WebView webPage;

    @Override
    protected View createWebView() {
        webPage = (WebView) super.createWebView();
        webPage.addJavascriptInterface(new JsBridge() {
            @JavascriptInterface
            @Override
            public void onButtonClick(String args) {
                try {
                    // The whole JSON object, url and title included, becomes the query that is
                    // appended.
                    LinkedHashMap<String, String> map = HttpUtils.parseJsonToMap(args);
                    String params = HttpUtils.buildQueryString(map);
                    String url = map.get("url");
                    String title = map.get("title");
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.intent_title), title);
                    // The button's fields go after the inherited query, so each screen further
                    // along receives a longer chain.
                    bundle.putString(getString(R.string.intent_params), TrackingDetailActivity.this.params + "&" + params);
                    bundle.putString(getString(R.string.intent_url), url);
                    ActivityLauncher.start(TrackingDetailActivity.this, FinalDetailActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(TrackingDetailActivity.this, getString(R.string.intent_error_params_error));
                }
            }
        }, "android");
        return webPage;
    }

    @Override
    protected void fetchData() {
        webPage.postUrl(url, params.getBytes());
        webPage.setWebChromeClient(new WebChromeClient() {
            // Limits the load-state update to the first time progress reaches 100.
            boolean done = false;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!done) {
                    LogUtil.log(newProgress);
                    if (newProgress >= 100) {
                        done = true;
                        loadState = 4;
                        refreshState();
                    }
                }
            }
        });
    }

    /**
     * The title bar action does nothing on this screen.
     */
    @Override
    protected void onTitleBackClick() {

    }

    @Override
    protected void initVariables() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString(getString(R.string.intent_title));
        params = bundle.getString(getString(R.string.intent_params));
        url = bundle.getString(getString(R.string.intent_url));
        searchTitle = bundle.getString(getString(R.string.intent_title_search));
        titleView.setTitle(title);
        // The hint flag is true exactly when no search title came with the Intent; searchTitle is
        // used for nothing else here.
        titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
    }
}
