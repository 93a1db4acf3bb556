/*
 * Base fragment that wraps subclass content in a StatePageView and keeps that view across view
 * recreation. onCreateView registers a receiver on the host activity for "cyplan_action", then
 * builds the StatePageView once. Its state and success view come from createHolder and
 * createContentView. Later onCreateView calls detach the cached view from its old parent before
 * returning it. onActivityCreated installs a result listener on the host, which must be a
 * HostActivity, and starts loading through refreshContent; onDestroy unregisters the receiver.
 */
package com.ixtador.ocs.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ixtador.ocs.activity.HostActivity;
import com.ixtador.ocs.fragment.StatePageView;
import com.ixtador.ocs.util.AppUtil;

public abstract class BaseFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the loaded page survives view recreation.
     */
    public StatePageView contentView;
    public FragmentActivity hostActivity;
    private BroadcastReceiver      receiver;
    private IntentFilter           filter;

    protected abstract StatePageView.PageState createHolder();

    protected abstract View createContentView();

    //刷新页面内容
    public void refreshContent() {
        if (contentView != null) {
            // Does nothing until onCreateView has built the view.
            contentView.load();
        }
    }

    //初始化filter 拦截广播
    protected void initFilter() {
        filter = new IntentFilter ();
        filter.addAction ( "cyplan_action" );
    }

    protected void registerReceiver() {
        initFilter ();  //初始化报文过滤器
        receiver = new BroadcastReceiver () {//定义广播接收者

            @Override
            public void onReceive ( Context context, Intent intent ) {
                onBroadcast ( context, intent );
            }
        };
        getActivity ().registerReceiver ( receiver, filter ); //注册广播
    }



    /**
     * 获得视图
     */
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState ) {
        hostActivity = getActivity ();
        registerReceiver();
        if(contentView == null) {
            // Built with the application context from AppUtil, not the host activity.
            contentView = new StatePageView ( AppUtil.getAppContext() ) {
                @Override
                public PageState getState() {
                    return createHolder();
                }

                @Override
                public View createSuccessView() {
                    return createContentView();
                }
            };
        }else{
            // A view can have only one parent, so the cached view is removed from its previous
            // container before being returned again.
            ViewParent parent = contentView.getParent();
            if(parent instanceof ViewGroup) {
                ( ( ViewGroup ) parent ).removeView ( contentView );
            }
        }

        return contentView;
    }

    //空实现，子类按需重写
    protected void onBroadcast ( Context context, Intent intent ) {

    }

    //空实现，子类按需重写
    public void onHostResult ( int requestCode, int resultCode, Intent data ) {

    }

    @Override
    public void onActivityCreated ( Bundle savedInstanceState ) {
        super.onActivityCreated ( savedInstanceState );
        ( ( HostActivity ) hostActivity ).setResultListener ( new HostActivity.ResultListener () {
            @Override
            public void handleResult ( int requestCode, int resultCode, Intent data ) {
                onHostResult ( requestCode, resultCode, data );
            }
        } );
        // Loading starts only after the host activity exists and the result listener is in place.
        refreshContent();
    }


    @Override
    public void onDestroy () {
        // Unregisters from getActivity(), so the fragment must still be attached here.
        getActivity ().unregisterReceiver ( receiver );
        super.onDestroy ();
    }

}
