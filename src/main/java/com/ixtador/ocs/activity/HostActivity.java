/*
 * Hosts the main tabs: the checked RadioGroup button picks a fragment from FragmentFactory, tabs
 * configure the shared title bar themselves, and the message tab label shows the unread count.
 * Broadcasts switch tabs or change the count, and activity results go to whichever tab registered
 * a ResultListener. The receiver is registered in setListeners and unregistered in onDestroy.
 */
package com.ixtador.ocs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.base.BaseActivity;
import com.ixtador.ocs.fragment.FragmentFactory;
import com.ixtador.ocs.view.TitleView;

/**
 * 功能：主界面，标题栏和四个标签页（首页、集港计划、我的、消息）
 */
public class HostActivity extends BaseActivity {

    /**
     * Indexed by tab position, which is the button's child index in the RadioGroup; index 3 is
     * also the bare label of the message tab.
     */
    private static final String[] TAB_NAMES = {"首页", "集港计划", "我的", "消息"};

    private TitleView titleView;
    private RadioGroup tabGroup;
    private RadioButton messageTab;
    private BroadcastReceiver tabReceiver;
    private ResultListener resultListener;
    /**
     * Last shown unread count, never negative; a new_message broadcast without a count decrements
     * from it.
     */
    private int messageCount;

    /**
     * 功能：把界面的onActivityResult交给当前标签页
     */
    public interface ResultListener {
        void handleResult(int requestCode, int resultCode, Intent data);
    }

    public TitleView getTitleView() {
        return titleView;
    }

    public RadioGroup getRadioGroup() {
        return tabGroup;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.tv_title);
        tabGroup = (RadioGroup) findViewById(R.id.rg_tabs);
        messageTab = (RadioButton) findViewById(R.id.rb_message);
    }

    /**
     * 功能：显示登录时取得的新消息数
     */
    @Override
    protected void initVariables() {
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so both show a zero count; messageTab must already be found by initViews.
        try {
            showMessageCount(Integer.parseInt(OCSApplication.getNewMessageNum()));
        } catch (NumberFormatException e) {
            showMessageCount(0);
        }
    }

    @Override
    protected void setListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's index is used as the tab position, so the order of the
                // buttons in the layout must match TAB_NAMES and FragmentFactory.
                showTab(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("cyplan_action");
        filter.addAction("cyplan_back_action");
        filter.addAction("new_message");
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("cyplan_action".equals(intent.getAction())) {
                    tabGroup.check(R.id.rb_plan);
                } else if ("cyplan_back_action".equals(intent.getAction())) {
                    tabGroup.check(R.id.rb_home);
                } else {
                    // 不带数量的广播：一条消息已读
                    showMessageCount(intent.getIntExtra(getString(R.string.intent_message), messageCount - 1));
                }
            }
        };
        registerReceiver(tabReceiver, filter);
    }

    @Override
    protected void loadData() {
        // The home tab is shown through the checked-change listener rather than by calling showTab
        // directly.
        tabGroup.check(R.id.rb_home);
    }

    /**
     * 功能：显示第position个标签页，标题按钮由标签页自己设置
     */
    private void showTab(int position) {
        // Tab 0 shows the app name instead of its label; search and back are hidden here, and a
        // tab that wants them turns them back on.
        titleView.setTitle(position == 0 ? getString(R.string.app_name) : TAB_NAMES[position]);
        titleView.setSearchHint(true);
        titleView.setBackHint(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, FragmentFactory.getFragment(position)).commit();
    }

    private void showMessageCount(int count) {
        // A decrement from 0 to -1 clamps to 0; a count of 3 shows the label with (3) appended,
        // and 0 shows the bare label.
        messageCount = Math.max(count, 0);
        messageTab.setText(messageCount > 0 ? TAB_NAMES[3] + "(" + messageCount + ")" : TAB_NAMES[3]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }
}
