/*
 * Base screen that hosts one WebView in a container and switches between a progress bar, a retry
 * button and the web view according to loadState. Subclasses supply fetchData, which runs from
 * loadData and again from the retry button, and onTitleBackClick. The WebViewClient sets the error
 * state on main-frame failures. refreshState posts updateVisibility to the main thread so it can
 * be called from any thread, including JsBridge methods, which WebView invokes off the UI thread.
 */
package com.ixtador.ocs.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixtador.ocs.R;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.ToastUtil;
import com.ixtador.ocs.view.TitleView;

public abstract class WebActivity extends BaseActivity {
    /**
     * Only the values 1, 2 and 4 are checked; any other value hides all three views. This class
     * never sets 4, so a subclass must set it and call refreshState for the web view to appear.
     */
    public int loadState = 1;             // 页面加载状态：1加载中，2出错，4加载完成

    protected TitleView titleView;
    private   ProgressBar   progressBar;
    private   Button        retryButton;
    private   RelativeLayout container;
    protected View          webView;

    public void refreshState () {
        AppUtil.postToMainThread ( new Runnable () {
            @Override
            public void run () {
                updateVisibility ();
            }
        } );
    }

    //刷新
    private void updateVisibility () {
        progressBar.setVisibility ( loadState == 1 ? View.VISIBLE : View.GONE );
        retryButton.setVisibility ( loadState == 2 ? View.VISIBLE : View.GONE );
        if (webView != null) {
            webView.setVisibility ( loadState == 4 ? View.VISIBLE : View.GONE );
        }
    }

    //初始化webView
    @SuppressLint( { "AddJavascriptInterface", "SetJavaScriptEnabled" } )
    protected View createWebView () {

        WebView webView = new WebView ( this );
        webView.getSettings ().setLoadsImagesAutomatically ( true );
        webView.setLayoutParams ( new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT ) );
        webView.setWebViewClient ( new WebViewClient () {

            @Override
            public void onReceivedError ( WebView view, WebResourceRequest request, WebResourceError error ) {
                super.onReceivedError ( view, request, error );
                if (request.isForMainFrame ()) { //图片等子资源出错时页面照常显示
                    loadState = 2;
                    refreshState ();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading ( WebView view, String url ) {
                try {
                    if (url.startsWith ( "tel:" )) {
                        Intent intent = new Intent ( Intent.ACTION_DIAL, Uri.parse ( url ) );
                        intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity ( intent );
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                    return true;
                }
                view.loadUrl ( url );
                return true;
            }
        } );
        webView.setWebChromeClient ( new WebChromeClient () {

            @Override
            public boolean onJsAlert ( WebView view, String url, String message, JsResult result ) {
                return super.onJsAlert ( view, url, message, result );
            }
        } );
        // Consuming every long press stops the WebView's default long-press handling.
        webView.setOnLongClickListener ( new View.OnLongClickListener () {
            @Override
            public boolean onLongClick ( View v ) {
                return true;
            }
        } );
        //设置软件使用的WebView内置的js
        WebSettings setting = webView.getSettings ();
        setting.setJavaScriptEnabled ( true );
        setting.setUseWideViewPort ( true );
        setting.setLoadWithOverviewMode ( true );
        // Page scripts reach the bridge as the global object android; only the methods annotated
        // with @JavascriptInterface are callable.
        webView.addJavascriptInterface ( new JsBridge (), "android" );
        return webView;
    }

    abstract protected void fetchData ();

    abstract protected void onTitleBackClick ();

    @Override
    protected int getLayoutId () {
        return R.layout.acitivity_no_host_base;
    }

    @Override
    protected void initViews () {
        titleView = ( TitleView ) findViewById ( R.id.tv_title );
        progressBar = ( ProgressBar ) findViewById ( R.id.pb_loading );
        retryButton = ( Button ) findViewById ( R.id.btn_retry );
        container = ( RelativeLayout ) findViewById ( R.id.rlayout_container );

        webView = createWebView ();
        // Runs from initViews, before initVariables and loadData, so the WebView exists before
        // fetchData is first called.
        container.addView ( webView );
        // With the initial loadState of 1, only the progress bar is visible.
        updateVisibility ();
    }

    @Override
    protected void loadData () {
        fetchData ();
    }

    @Override
    protected void setListeners () {
        titleView.setOnTitleBtnClick ( new TitleView.OnTitleBtnClickListener () {
            @Override
            public void onBack () {
                onTitleBackClick ();
            }
        } );
        //刷新按钮点击
        retryButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                // Resets to the loading state before fetching again, so the retry button hides and
                // the progress bar shows.
                loadState = 1;
                refreshState ();
                fetchData ();
            }
        } );
    }

    //js 交互
    public class JsBridge {

        @JavascriptInterface
        public void tabSelect ( String position ) {
        }

        @JavascriptInterface
        public void onButtonClick ( String id ) {
        }

        @JavascriptInterface
        public void onItemClick ( String id ) {
        }

        @JavascriptInterface
        public int screenWidth () {


            // Returns the value from AppUtil.getScreenWidth to the page script.
            return AppUtil.getScreenWidth ();
        }

        @JavascriptInterface
        public void onAppointment ( String info ) {
        }

        @JavascriptInterface
        public void checkTime ( String time ) {
        }

        @JavascriptInterface
        public void search ( String translation ) {
        }

        @JavascriptInterface
        public void showErrorInfo ( String translation ) {
            LogUtil.log ( "没有更多数据====>" + translation );
            ToastUtil.showShort ( WebActivity.this, translation );
        }

        @JavascriptInterface
        public void onNoMoreMeg ( String translation ) {
            LogUtil.log ( "没有更多数据====>" + translation );
            ToastUtil.showShort ( WebActivity.this, translation );
        }

        @JavascriptInterface
        public void onResult ( String translation ) {
            ToastUtil.showShort ( WebActivity.this, translation );
        }

    }

    //回退键
    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
        // Back finishes the screen with the exit animation; other keys return false without
        // calling super.onKeyDown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish ();
            overridePendingTransition ( R.anim.exit_enter, R.anim.exit_exit );// 创建退出动画
            return true;
        }
        return false;
    }
}
