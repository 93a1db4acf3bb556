/*
 * Shows a focus-plan page in a WebView: onCreateView builds the view and web view, and
 * onActivityCreated posts the current user's parameters to the page URL. Until loading finishes a
 * progress bar is shown; when progress first reaches 100, status becomes 4 and the web content is
 * made visible on the main thread. The page reports its selected tab through a JavaScript bridge
 * registered as "android", and the title bar's search action appends that tab's fields to the user
 * parameters before opening the search screen. The host activity must be a HostActivity, because
 * its title view is fetched by a cast.
 */
package com.ixtador.ocs.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.HostActivity;
import com.ixtador.ocs.activity.NoHostWebSearchActivty;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.view.TitleView;

import java.util.LinkedHashMap;

import org.json.JSONException;

public class FocusPlanFragment extends Fragment {
    private WebView webView;
    /**
     * Built once per instance, when the fragment is constructed, from the application base URL.
     */
    private String planUrl = OCSApplication.getBaseUrl() + "html/focusPlan.php";
    /**
     * Form-encoded user parameters; null until onActivityCreated builds them, then reused as the
     * prefix of every search query.
     */
    private String postParams;


    protected View contentView;
    private Button retryButton;
    private RelativeLayout containerLayout;
    private ProgressBar loadingBar;
    private String planTitle = "foucsPlan";
    /**
     * Raw JSON last sent by the page through TabBridge.tabSelect; null or empty means no tab
     * fields are added to a search.
     */
    String selectedTab;
    /**
     * Read by refreshVisibility: 1 shows the progress bar, 2 the retry button and 4 the web
     * content; starting at 1 makes the first layout show loading.
     */
    public int status = 1;

    private void refreshVisibility() {
        loadingBar.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        // contentView is assigned from createWebView only after the other views are looked up, so
        // it is checked before use.
        if (contentView != null) {
            contentView.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 创建webview
     */
    @SuppressLint("JavascriptInterface")
    private View createWebView() {
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated link inside this same WebView; returning true stops the
                // system from handing the URL elsewhere.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Consuming the long press keeps the WebView's own long-press handling from running.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page calls the bridge as window.android; its tabSelect writes into selectedTab on
        // this fragment.
        webView.addJavascriptInterface(new TabBridge(this), "android");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Throws ClassCastException if the fragment is hosted by anything other than a
        // HostActivity.
        TitleView titleView = ((HostActivity) getActivity()).getTitleView();
        titleView.setSearchHint(false);
        titleView.setBackHint(false);
        titleView.setOnTitleBtnClick(new TitleView.OnTitleBtnClickListener() {
            @Override
            public void onBack(Context context) {
                Intent intent = new Intent("cyplan_back_action");
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onSearch() {
                try {
                    // The tab JSON becomes a query string appended after the user parameters built in
                    // onActivityCreated; searchParams holds the result, so postParams stays as built.
                    String searchParams = postParams;
                    if (!TextUtils.isEmpty(selectedTab)) {
                        String s = HttpUtils.buildQueryString(HttpUtils.parseJsonToMap(selectedTab));
                        searchParams += "&" + s;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(AppUtil.getString(R.string.intent_title_search), planTitle);
                    bundle.putString(getString(R.string.intent_params),searchParams);
                    ActivityLauncher.start(getActivity(),NoHostWebSearchActivty.class,bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_cyplan, null);
        containerLayout = (RelativeLayout) view.findViewById(R.id.rlayout_container);
        loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        retryButton = (Button) view.findViewById(R.id.btn_retry);

        // The web view is created here, before onActivityCreated, which needs webView to exist
        // when it posts the request.
        contentView = createWebView();
        containerLayout.addView(contentView);
        refreshVisibility();
        return view;

    }

    /**
     * 更新状态
     */
    public void updateStatus() {
        // Posted to the main thread because onProgressChanged may call this while views must only
        // be touched on that thread.
        AppUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                refreshVisibility();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", OCSApplication.getCurrentUser().getUserid());
        params.put("username", OCSApplication.getCurrentUser().getUsername());
        params.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
        params.put("o", "android");
        params.put("v", Build.VERSION.RELEASE);
        params.put("h", AppUtil.getScreenHeight() + "");
        params.put("w", AppUtil.getScreenWidth() + "");
        postParams = HttpUtils.buildQueryString(params);

        // Sends the parameters as the POST body rather than as a URL query.
        webView.postUrl(planUrl, postParams.getBytes());
        // Replaces the WebChromeClient set in createWebView, so this client receives the page's
        // callbacks from here on.
        webView.setWebChromeClient(new WebChromeClient() {
            boolean finished = false;
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The flag makes the switch to status 4 happen once, even if progress reports 100
                // again later.
                if (!finished) {
                    LogUtil.log(newProgress);
                    if (newProgress >= 100) {
                        finished = true;
                        FocusPlanFragment.this.status = 4;
                        updateStatus();
                    }
                }
            }
        });
    }


    /**
     * Base class for the JavaScript bridge; its tabSelect does nothing here, and TabBridge
     * overrides it.
     */
    public class JsBridge {
        @JavascriptInterface
        public void tabSelect(String params) {

        }
    }

}
