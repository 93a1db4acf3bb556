/*
 * Shows one message's detail page in a web view and, when opened for an unread message, tells the
 * server it was read. initVariables pulls the title, URL, POST body, job number and list position
 * from the intent extras, and may start markRead. createWebView keeps the web view so that
 * fetchData can POST the body to the URL and end the loading state the first time progress reaches
 * 100. When the mark succeeds, the activity's result carries the position back to its caller.
 */
package com.ixtador.ocs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.api.MessageApi;
import com.ixtador.ocs.base.WebActivity;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.task.ResponseTask;
import com.ixtador.ocs.task.TaskExecutor;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.ToastUtil;

/**
 * 功能：最终详情界面，从消息中心打开时显示消息详情并标记为已读
 */
public class FinalDetailActivity extends WebActivity {

    private String title;
    private String url;
    String params;
    private String jobno;
    /**
     * Index of the message in the caller's list, returned unchanged in the result so that the
     * caller can update that row.
     */
    private int position;
    private WebView webPage;

    @Override
    protected void onTitleBackClick() {
        finish();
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
        jobno = bundle.getString(getString(R.string.intent_jobno));
        position = bundle.getInt(getString(R.string.intent_position));
        if (TextUtils.isEmpty(url)) {
            url = OCSApplication.getBaseUrl() + "html/messageDetail.php";
        }
        titleView.setSearchHint(true);
        titleView.setTitle(title);
        // 未读消息：标记为已读
        if (!TextUtils.isEmpty(jobno) && !"1".equals(bundle.getString(getString(R.string.intent_read)))) {
            markRead();
        }
    }

    /**
     * 功能：标记已读，成功后返回RESULT_OK和消息的索引
     */
    private void markRead() {
        TaskExecutor.execute(new ResponseTask() {
            @Override
            public ResponseBean request() {
                return MessageApi.updateMessage(jobno);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.log(result);
                Intent data = new Intent();
                // The result is set but the activity stays open; it is delivered only when the
                // activity finishes, for example through onTitleBackClick.
                data.putExtra(getString(R.string.intent_position), position);
                setResult(RESULT_OK, data);
            }

            @Override
            public void onError(ResponseBean response) {
                ToastUtil.showShort(FinalDetailActivity.this, response.getInfo());
            }
        });
    }

    @Override
    protected View createWebView() {
        webPage = (WebView) super.createWebView();
        return webPage;
    }

    /**
     * 功能：获取网页数据
     */

    @Override
    protected void fetchData() {
        // Relies on createWebView having run first, since webPage is only assigned there.
        webPage.postUrl(url, params.getBytes());
        webPage.setWebChromeClient(new WebChromeClient() {

            // Progress can report 100 more than once, so this flag lets the load-state update run
            // only on the first report.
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
