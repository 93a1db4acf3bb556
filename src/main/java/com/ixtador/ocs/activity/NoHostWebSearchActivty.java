/*
 * A WebView search form that posts the search type to a server page and, when the page submits
 * through the "android" bridge, opens a result screen chosen by that type. initVariables reads the
 * type and extra query parameters from the intent. createWebView installs the bridge, and
 * fetchData posts the form request and watches progress until the first full load. The submitted
 * JSON, extraParams and the page-supplied url and title are all passed on to the result screen.
 */
package com.ixtador.ocs.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.base.WebActivity;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.ToastUtil;

import org.json.JSONException;

import java.util.LinkedHashMap;

/**
 * 功能：无主界面搜索界面（预约信息查询、卡类查询等）
 */
public class NoHostWebSearchActivty extends WebActivity {

    private String searchUrl;
    /**
     * Appended after "&" to every query forwarded from the page, so callers can pass context such
     * as user fields along.
     */
    String extraParams;
    String searchType;
    private WebView webPage;

    @Override
    protected void onTitleBackClick() {
    }

    /**
     * 功能：初始化变量数据
     */

    @Override
    protected void initVariables() {
        Bundle bundle = getIntent().getExtras();
        // searchType picks the result screen in search() and is also posted to the page as the
        // "search" parameter.
        searchType = bundle.getString(getString(R.string.intent_title_search));
        extraParams = bundle.getString(getString(R.string.intent_params));
        // The search page always comes from the application's base URL, whatever screen launched
        // this one.
        searchUrl = OCSApplication.getBaseUrl() + "html/search_1.php";

        titleView.setTitle(getString(R.string.title_search));
    }

    /**
     * 功能：构造WebView
     */

    @Override
    @SuppressLint("JavascriptInterface")
    protected View createWebView() {
        // The cast relies on the base class building a WebView; the bridge is then exposed to page
        // script as the object "android".
        webPage = (WebView) super.createWebView();
        webPage.addJavascriptInterface(new JsBridge() {
            @Override
            @JavascriptInterface
            public void search(String jsonStr) {
                LogUtil.log(jsonStr);
                try {
                    // The query built from the page's JSON goes first and extraParams follow; for
                    // example "no=5" with "userid=7" gives "no=5&userid=7".
                    String query = HttpUtils.jsonToQuery(jsonStr);
                    String params = query + "&" + extraParams;
                    Bundle params2 = new Bundle();
                    // url and title come from the same page JSON, which is parsed once for each
                    // key.
                    params2.putString(getString(R.string.intent_url), HttpUtils.parseJsonToMap(jsonStr).get("url"));
                    params2.putString(getString(R.string.intent_params), params);
                    params2.putString(getString(R.string.intent_title), HttpUtils.parseJsonToMap(jsonStr).get("title"));
                    // "foucsPlan" and any unrecognised type open AppointmentActivity, just as
                    // "Appointment" does.
                    if ("Appointment".equals(searchType)) {
                        ActivityLauncher.start(NoHostWebSearchActivty.this, AppointmentActivity.class, params2);
                    } else if ("BoxTicket".equals(searchType)) { //卡类查询
                        ActivityLauncher.start(NoHostWebSearchActivty.this, TicketActivity.class, params2);
                    } else if ("Track".equals(searchType)) { //货物跟踪信息查询
                        ActivityLauncher.start(NoHostWebSearchActivty.this, TrackingActivity.class, params2);
                    } else if ("carBind".equals(searchType)) {
                        ActivityLauncher.start(NoHostWebSearchActivty.this, CarBindActivity.class, params2);
                    } else if ("PayCheck".equals(searchType)) {
                        ActivityLauncher.start(NoHostWebSearchActivty.this, PayCheckActivity.class, params2);
                    } else if ("foucsPlan".equals(searchType)) {
                        ActivityLauncher.start(NoHostWebSearchActivty.this, AppointmentActivity.class, params2);
                    } else {
                        ActivityLauncher.start(NoHostWebSearchActivty.this, AppointmentActivity.class, params2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(NoHostWebSearchActivty.this, getString(R.string.intent_error_params_error));
                }
            }


            @Override
            @JavascriptInterface
            public void showErrorInfo(String info) {
                // Lets the page show its own validation messages as native toasts.
                ToastUtil.showShort(NoHostWebSearchActivty.this, info);
            }
        }, "android");
        return webPage;
    }

    /**
     * 功能：获取网页数据
     */

    @Override
    protected void fetchData() {
        //加载网页
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Only the search type is posted; the page works out its form from that value.
        params.put("search", searchType);
        String parmaStr = HttpUtils.buildQueryString(params);
        webPage.postUrl(searchUrl, parmaStr.getBytes());

        //监听加载状态
        webPage.setWebChromeClient(new WebChromeClient() {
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
