/*
 * Shows a tracking page in a WebView and passes taps in that page on to other screens.
 * initVariables reads the title, URL, query string and search title from the launching Intent, and
 * fills in a default page and the current user's fields when these are absent. fetchData then
 * POSTs the query string to the URL. The page calls back through a JavaScript bridge named
 * android: a tapped item opens TrackingDetailActivity with the inherited query plus the item's
 * fields, and a chosen tab is kept so the title bar's search action can add it to the search
 * screen's query.
 */
package com.ixtador.ocs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.base.WebActivity;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;

public class TrackingActivity extends WebActivity {
    private String title;
    private String url;
    /**
     * Set by createWebView and used by fetchData, so createWebView must run before fetchData.
     */
    private WebView webPage;
    String params;
    /**
     * Raw JSON text from the page's last tabSelect call, or null until the page sends one; it is
     * parsed only when the search action runs.
     */
    String selectedTab;
    private String searchTitle;

    @Override
    protected View createWebView() {
        webPage = (WebView) super.createWebView();
        // Page scripts see this bridge under the name android, so its annotated methods are all
        // the page can call.
        webPage.addJavascriptInterface(new JsBridge() {
            @JavascriptInterface
            @Override
            public void onItemClick(String args) {
                LogUtil.log(args);
                try {
                    LinkedHashMap<String, String> map = HttpUtils.parseJsonToMap(args);
                    String url = map.get("url");
                    // The query is built from the whole map, so the url and title keys go into it
                    // along with the item's other fields.
                    String params = HttpUtils.buildQueryString(map);
                    String title = map.get("title");
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.intent_url), url);
                    // The item's fields are appended after this screen's query, so the detail
                    // screen gets the user fields first and then the item's.
                    bundle.putString(getString(R.string.intent_params), TrackingActivity.this.params + "&" + params);
                    bundle.putString(getString(R.string.intent_title), title);
                    ActivityLauncher.start(TrackingActivity.this, TrackingDetailActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            @Override
            public void tabSelect(String args) {
                // Stored unparsed; bad JSON here shows up later in onTitleBackClick, which then
                // opens nothing.
                selectedTab = args;
            }
        }, "android");
        return webPage;
    }

    @Override
    protected void fetchData() {
        // The query string is sent as the POST body, encoded with the platform default charset by
        // getBytes.
        webPage.postUrl(url, params.getBytes());
        webPage.setWebChromeClient(new WebChromeClient() {
            // Progress can report 100 more than once; done makes sure only the first 100 updates
            // the load state, so a sequence of 40, 100, 100 calls refreshState a single time.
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

    @Override
    protected void onTitleBackClick() {
        // Opens the search screen instead of going back, with the selected tab's query merged into
        // a copy of params; this.params itself stays as it came.
        try {
            String searchParams = this.params;
            if (!TextUtils.isEmpty(selectedTab)) {
                LinkedHashMap<String, String> map = HttpUtils.parseJsonToMap(selectedTab);
                String params = HttpUtils.buildQueryString(map);
                searchParams += "&" + params;
            }
            Bundle bundle = new Bundle();
            bundle.putString(AppUtil.getString(R.string.intent_title_search), searchTitle);
            bundle.putString(getString(R.string.intent_params), searchParams);
            ActivityLauncher.start(this, NoHostWebSearchActivty.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initVariables() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString(getString(R.string.intent_title));
        url = bundle.getString(getString(R.string.intent_url));
        params = bundle.getString(getString(R.string.intent_params));
        searchTitle = bundle.getString(getString(R.string.intent_title_search));
        // With no URL in the extras, the default tracking page under the base URL is used.
        if (TextUtils.isEmpty(url)) {
            url = OCSApplication.getBaseUrl() + "html/Track.php";
        }
        // Without params, the query is built from the current user's id, name and company name, so
        // getCurrentUser must be non-null at this point.
        if (TextUtils.isEmpty(params)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("userid", OCSApplication.getCurrentUser().getUserid());
            map.put("username", OCSApplication.getCurrentUser().getUsername());
            map.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
            params = HttpUtils.buildQueryString(map);
        }
        // The search hint flag is true exactly when no search title was passed.
        titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
        titleView.setTitle(title);
    }

}
