/*
 * Frame layout that switches between loading, error, empty and success child views according to an
 * integer state. load moves the state to LOADING, then runs the abstract getState on a pool
 * thread, stores the resulting code and posts a visibility update to the main thread. The success
 * view comes from the abstract createSuccessView and is built lazily the first time the state is
 * SUCCESS. The error view's retry button calls load again.
 */
package com.ixtador.ocs.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixtador.ocs.R;
import com.ixtador.ocs.thread.ThreadPoolHolder;
import com.ixtador.ocs.util.AppUtil;

public abstract class StatePageView extends FrameLayout implements View.OnClickListener {

    private View loadingView;
    private View errorView;
    private View emptyView;
    private View successView;
    // 初始状态，尚未加载
    private int state = 0;
    private Button retryBtn;

    public StatePageView(Context context) {
        this(context, null);
    }

    public StatePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All children except the success view are inflated and added while the view is
        // constructed.
        initViews();
    }

    /**
     * 初始化所有view
     */
    private void initViews() {
        if (loadingView == null) {
            loadingView = View.inflate(getContext(), R.layout.pager_loading,null);
            addView(loadingView);
        }
        if (errorView == null) {
            errorView = View.inflate(getContext(),R.layout.pager_error, null);
            addView(errorView);
            retryBtn = (Button) errorView.findViewById(R.id.error_btn_retry);
            retryBtn.setOnClickListener(this);
        }
        if (emptyView == null) {
            emptyView = View.inflate(getContext(), R.layout.pager_empty, null);
            addView(emptyView);
        }
        updateVisibility();
    }

    private void refreshOnUiThread() {
        AppUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        });
    }

    /**
     * 根据不同状态就更新相关View的可见性
     */
    private void updateVisibility() {
        // The initial state 0 is treated like LOADING, so the spinner shows before load is first
        // called.
        loadingView.setVisibility((state == 0 || state == PageState.LOADING.getCode()) ? VISIBLE: GONE);
        errorView.setVisibility(state == PageState.ERROR.getCode() ? VISIBLE : GONE);
        emptyView.setVisibility(state == PageState.EMPTY.getCode() ? VISIBLE : GONE);
        // Built only once; later updates just toggle its visibility.
        if(successView == null && state == PageState.SUCCESS.getCode()){
            successView = createSuccessView();
            addView(successView);
        }
        if(successView !=null ){
            successView.setVisibility(state == PageState.SUCCESS.getCode() ? VISIBLE: GONE);
        }
    }

    /**
     * 创建成功展示中的view
     */
    public abstract View createSuccessView();

    /**
     * 加载状态
     */
    public enum PageState {

        EMPTY(3), ERROR(2), SUCCESS(4), LOADING(1);

        private int code;

        PageState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    };

    /**
     * 加载数据 检查状态
     */
    public void load() {
        // Calls during an active load, or after success, are ignored; only the initial, ERROR or
        // EMPTY states start a new load.
        if (state == PageState.LOADING.getCode() || state == PageState.SUCCESS.getCode()) {
            return;
        }
        state = PageState.LOADING.getCode();
        refreshOnUiThread();
        // getState runs on the pool thread, so subclasses may block in it; the resulting view
        // changes are posted to the main thread.
        ThreadPoolHolder.getInstance().execute(new StateUpdater());
    }

    /**
     * 更新page状态
     */
    private class StateUpdater implements Runnable {

        @Override
        public void run() {
            PageState loadedPageState = getState();
            state = loadedPageState.getCode();
            refreshOnUiThread();
        }
    }

    /**
     * 获取page装载状态
     */
    public abstract PageState getState();


    @Override
    public void onClick(View v) {
        if (v == retryBtn) {
            load();
        }
    }
}
