/*
 * A card query page that posts a query to a URL and opens FinalDetailActivity for items clicked in
 * the page. When the intent supplies no URL or params, initVariables falls back to the BoxTicket
 * page and builds params from the current user. Tapping the title reopens the search screen with
 * the same params. The first full page load sets the inherited loadState and refreshes once.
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
import com.ixtador.ocs.util.ToastUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * 功能：卡类查询界面
 */
public class TicketActivity extends WebActivity {

    private String title;
    /**
     * Either taken from the intent or built from the current user; every detail query starts with
     * it.
     */
    String params;
    private String url;
    private String searchTitle;
    private WebView webPage;

    /**
     * 功能：跳转到搜索界面
     */

    @Override
    protected void onTitleBackClick() {
        // Unlike PayCheckActivity, no tab state is added; the search screen receives params
        // unchanged.
        Bundle bundle = new Bundle();
        bundle.putString(AppUtil.getString(R.string.intent_title_search), searchTitle);
        bundle.putString(getString(R.string.intent_params), params);
        ActivityLauncher.start(TicketActivity.this, NoHostWebSearchActivty.class, bundle);
    }

    /**
     * 功能：初始化变量数据
     */

    @Override
    protected void initVariables() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString(getString(R.string.intent_title));
        url = bundle.getString(getString(R.string.intent_url));
        params = bundle.getString(getString(R.string.intent_params));
        searchTitle = bundle.getString(getString(R.string.intent_title_search));
        // Default page used when the screen is opened without a URL, for example straight from a
        // menu.
        if (TextUtils.isEmpty(url)) {
            url = OCSApplication.getBaseUrl() + "html/BoxTicket.php";
        }
        // LinkedHashMap keeps insertion order, so the default query lists userid, username and
        // then userenter. This path needs a current user to have been set at login.
        if (TextUtils.isEmpty(params)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("userid", OCSApplication.getCurrentUser().getUserid());
            map.put("username", OCSApplication.getCurrentUser().getUsername());
            map.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
            params = HttpUtils.buildQueryString(map);
        }
        // An empty or missing search title turns the search hint on.
        if (TextUtils.isEmpty(searchTitle)) {
            titleView.setSearchHint(true);
        } else {
            titleView.setSearchHint(false);
        }
        titleView.setTitle(title);
    }

    /**
     * 功能：构造WebView
     */

    @Override
    protected View createWebView() {
        webPage = (WebView) super.createWebView();
        webPage.addJavascriptInterface(new JsBridge() {
            @Override
            @JavascriptInterface
            public void onItemClick(String jsonData) {
                LogUtil.log(jsonData);
                try {
                    LinkedHashMap<String, String> map = HttpUtils.parseJsonToMap(jsonData);
                    String url = map.get("url");
                    // The whole item map, url and title included, becomes the detail query
                    // appended after params.
                    String param = HttpUtils.buildQueryString(map);
                    String title = map.get("title");
                    Bundle params2 = new Bundle();
                    params2.putString(getString(R.string.intent_url), url);
                    params2.putString(getString(R.string.intent_params), params + "&" + param);
                    params2.putString(getString(R.string.intent_title), title);
                    ActivityLauncher.start(TicketActivity.this, FinalDetailActivity.class, params2);
                } catch (JSONException e) {
                    // Unparseable item JSON only shows an error toast, so no detail screen opens.
                    ToastUtil.showShort(TicketActivity.this, getString(R.string.intent_error_params_error));
                    e.printStackTrace();
                }
            }
        }, "android");
        return webPage;
    }

    /**
     * 功能：获取网页数据
     */

    @Override
    protected void fetchData() {
        // params is non-null by now because initVariables fills it in when it is empty.
        webPage.postUrl(url, params.getBytes());
        webPage.setWebChromeClient(new WebChromeClient() {

            // Ensures loadState is set to 4 and refreshState runs only once, at the first 100%
            // progress.
            boolean loaded = false;
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (!loaded){
                    LogUtil.log(newProgress);
                    if (newProgress >= 100) {
                        loaded = true;
                        loadState = 4;
                        refreshState();
                    }
                }

            }
        });
    }
}
